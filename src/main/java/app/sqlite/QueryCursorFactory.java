/*
 * A SQLiteDatabase cursor factory. For each query run with it, SQLite passes in the driver, the
 * edit table and the compiled program, and the factory returns a plain SQLiteCursor over them.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import e1.c_2;

/**
 * Builds the cursor of one c_2 query.
 */
public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
    public final c_2 query;

    public QueryCursorFactory(c_2 query) {
        this.query = query;
    }

    @Override // android.database.sqlite.SQLiteDatabase.CursorFactory
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery program) {
        // This is the same cursor type SQLite builds when no factory is given.
        return new SQLiteCursor(driver, editTable, program);
    }
}
