/*
 * Opens one SQLite database at version 1 and hands it out wrapped in a FrameworkSQLiteWrapper. The
 * one-slot ref array is given to both this helper and its CorruptionHandler, so both see the same
 * slot. getWritableWrapper opens the database through the framework, and wrap reuses or replaces
 * the wrapper held in the slot.
 */
package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.internal.ads.xu;

/**
 * The framework open helper behind FrameworkOpenHelper; a corrupt database goes to
 * CorruptionHandler, and each database gets one wrapper, kept in ref.
 */
public final class SQLiteCallbackHelper extends SQLiteOpenHelper {
    public final FrameworkSQLiteWrapper[] ref;

    public SQLiteCallbackHelper(Context context, String name, FrameworkSQLiteWrapper[] ref, xu callback) {
        // A null factory gives default cursors. The handler receives the ref array itself, so it
        // sees later changes to the slot.
        super(context, name, null, 1, new CorruptionHandler(callback, ref));
        this.ref = ref;
    }

    /** The wrapper of db, made once: a new one only when ref holds none or another database's. */
    public static FrameworkSQLiteWrapper wrap(FrameworkSQLiteWrapper[] ref, SQLiteDatabase db) {
        FrameworkSQLiteWrapper wrapper = ref[0];
        // The test is by identity. For example, if the slot holds a wrapper of db1 and a reopen
        // yields db2, a new wrapper replaces the old one; a second call with db2 returns the same
        // wrapper.
        if (wrapper == null || wrapper.delegate != db) {
            ref[0] = new FrameworkSQLiteWrapper(db, 0);
        }
        return ref[0];
    }

    public final FrameworkSQLiteWrapper getWritableWrapper() {
        return wrap(this.ref, getWritableDatabase());
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // tables are made by the caller through execSQL
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the version stays 1
    }
}
