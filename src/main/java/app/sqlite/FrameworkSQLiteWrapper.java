/*
 * Thin Closeable adapter over either an SQLiteDatabase or an SQLiteProgram, chosen by type at
 * construction. Each method casts delegate to the class it needs, so calling a database method on
 * a program wrapper, or the reverse, throws ClassCastException. close dispatches on type to the
 * matching close.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import app.query.StringSqlQuery;

import e1.c_2;

import java.io.Closeable;

public class FrameworkSQLiteWrapper implements Closeable {
    public static final String[] NO_ARGS = new String[0];
    // 0 wraps an SQLiteDatabase, any other value an SQLiteProgram
    public final int type;
    public final SQLiteClosable delegate;

    public FrameworkSQLiteWrapper(SQLiteClosable delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    public void beginTransaction() {
        ((SQLiteDatabase) this.delegate).beginTransaction();
    }

    /**
     * Bind indexes follow SQLiteProgram and start at 1.
     */
    public void bindBlob(int i, byte[] value) {
        ((SQLiteProgram) this.delegate).bindBlob(i, value);
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        switch (this.type) {
            case 0:
                ((SQLiteDatabase) this.delegate).close();
                return;
            default:
                ((SQLiteProgram) this.delegate).close();
                return;
        }
    }

    public void bindLong(int i, long value) {
        ((SQLiteProgram) this.delegate).bindLong(i, value);
    }

    public void bindNull(int i) {
        ((SQLiteProgram) this.delegate).bindNull(i);
    }

    public void bindString(int i, String value) {
        ((SQLiteProgram) this.delegate).bindString(i, value);
    }

    /**
     * Commits only if setTransactionSuccessful was called after beginTransaction; otherwise the
     * transaction rolls back.
     */
    public void endTransaction() {
        ((SQLiteDatabase) this.delegate).endTransaction();
    }

    public void execSQL(String sql) {
        ((SQLiteDatabase) this.delegate).execSQL(sql);
    }

    public Cursor rawQuery(c_2 sqlQuery) {
        // The text returned by e() is used as the SQL and the selection args are empty;
        // QueryCursorFactory receives the query object itself and builds the cursor.
        return ((SQLiteDatabase) this.delegate).rawQueryWithFactory(new QueryCursorFactory(sqlQuery), sqlQuery.e(), NO_ARGS, null);
    }

    public Cursor rawQueryByString(String sql) {
        return rawQuery(new StringSqlQuery(sql, 2));
    }

    public void setTransactionSuccessful() {
        ((SQLiteDatabase) this.delegate).setTransactionSuccessful();
    }
}
