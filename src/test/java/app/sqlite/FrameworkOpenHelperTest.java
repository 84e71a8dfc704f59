/*
 * Robolectric tests of FrameworkOpenHelper and its wrappers on real SQLite files. They pin down
 * where a database opens: the no-backup folder when the last constructor argument is true, the
 * usual database folder when false, and memory when the name is null. They also check that a
 * write-ahead flag set before opening holds, that c() returns one wrapper per helper, that the
 * statement wrapper binds each value type, and what CorruptionHandler deletes for an open and for
 * a closed database.
 */
package app.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.internal.ads.xu;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkOpenHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static SQLiteDatabase db(FrameworkSQLiteWrapper w) {
        // The wrapper's delegate is the framework database, so the cast gives access to its path
        // and flags.
        return (SQLiteDatabase) w.delegate;
    }

    @Test
    public void opensWhereAskedRunsSqlAndKeepsWalFlag() {
        FrameworkOpenHelper helper = new FrameworkOpenHelper(context, "a.db", new xu(), true);
        // The flag is set before c() opens the database; the assertion below shows it took effect.
        helper.setWriteAheadLoggingEnabled(true);
        FrameworkSQLiteWrapper w = helper.c();
        w.execSQL("CREATE TABLE t (n INTEGER, s TEXT)");
        w.execSQL("INSERT INTO t VALUES (1, 'x'), (2, 'y')");
        // Rows come ordered by n: (1, 'x'), then (2, 'y'), then nothing more.
        try (Cursor c = w.rawQueryByString("SELECT n, s FROM t ORDER BY n")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertTrue(c.moveToNext());
            assertEquals("y", c.getString(1));
            assertFalse(c.moveToNext());
        }
        // With true, the file sits under getNoBackupFilesDir rather than getDatabasePath, and it
        // exists on disk.
        assertEquals(new File(context.getNoBackupFilesDir(), "a.db").getAbsolutePath(), db(w).getPath());
        assertTrue(new File(db(w).getPath()).isFile());
        assertTrue(db(w).isWriteAheadLoggingEnabled());
        // the same helper gives the same wrapper
        assertTrue(w == helper.c());
        helper.close();

        // With false, the file goes to getDatabasePath and write-ahead logging stays off, since
        // nothing turned it on.
        FrameworkSQLiteWrapper b = new FrameworkOpenHelper(context, "b.db", new xu(), false).c();
        assertEquals(context.getDatabasePath("b.db").getAbsolutePath(), db(b).getPath());
        assertTrue(context.getDatabasePath("b.db").isFile());
        assertFalse(db(b).isWriteAheadLoggingEnabled());

        // A null name gives an in-memory database, as with SQLiteOpenHelper.
        FrameworkSQLiteWrapper m = new FrameworkOpenHelper(context, null, new xu(), true).c();
        assertTrue(db(m).isInMemoryDatabase());
    }

    @Test
    public void statementWrapperBindsValues() {
        FrameworkSQLiteWrapper w = new FrameworkOpenHelper(context, null, new xu(), false).c();
        w.execSQL("CREATE TABLE t (a INTEGER, b TEXT, c TEXT, d BLOB)");
        // With 1 as the second argument, the wrapper takes a compiled statement instead of a
        // database; delegate then holds the SQLiteStatement.
        FrameworkSQLiteWrapper st = new FrameworkSQLiteWrapper(db(w).compileStatement("INSERT INTO t VALUES (?, ?, ?, ?)"), 1);
        // Indexes start at 1: a gets 7, b gets "s", c gets null and d gets two bytes; the query
        // below reads each back with its type.
        st.bindLong(1, 7L);
        st.bindString(2, "s");
        st.bindNull(3);
        st.bindBlob(4, new byte[] {1, 2});
        ((android.database.sqlite.SQLiteStatement) st.delegate).executeInsert();
        st.close();
        try (Cursor c = w.rawQueryByString("SELECT a, b, c, d FROM t")) {
            assertTrue(c.moveToFirst());
            assertEquals(7L, c.getLong(0));
            assertEquals("s", c.getString(1));
            assertTrue(c.isNull(2));
            assertArrayEquals(new byte[] {1, 2}, c.getBlob(3));
        }
    }

    @Test
    public void corruptionClosesAndDeletesFiles() {
        File side = context.getDatabasePath("side.db");
        FrameworkOpenHelper helper = new FrameworkOpenHelper(context, "main.db", new xu(), false);
        FrameworkSQLiteWrapper w = helper.c();
        // ATTACH adds side.db as a second file on the same connection, so the test can see whether
        // it is removed as well.
        w.execSQL("ATTACH DATABASE '" + side.getAbsolutePath() + "' AS side");
        w.execSQL("CREATE TABLE side.t (n INTEGER)");
        File main = new File(db(w).getPath());
        assertTrue(main.isFile() && side.isFile());
        // The handler is built on the helper's own ref slot. With the database open, the asserts
        // expect it closed and both the main and the attached files deleted.
        new CorruptionHandler(new xu(), helper.database.ref).onCorruption(db(w));
        assertFalse(db(w).isOpen());
        assertFalse(main.exists());
        assertFalse(side.exists());

        // closed: only its own path goes, the attached file stays
        FrameworkOpenHelper again = new FrameworkOpenHelper(context, "main.db", new xu(), false);
        FrameworkSQLiteWrapper w2 = again.c();
        // The new helper recreates main.db, ATTACH recreates side.db, and the table write makes
        // sure that file exists before the handler runs.
        w2.execSQL("ATTACH DATABASE '" + side.getAbsolutePath() + "' AS side");
        w2.execSQL("CREATE TABLE side.t (n INTEGER)");
        again.close();
        new CorruptionHandler(new xu(), again.database.ref).onCorruption(db(w2));
        assertFalse(main.exists());
        assertTrue(side.isFile());
    }
}
