/*
 * Database error handler that, when sqlite reports corruption, logs the database path, closes the
 * connection and hands file paths to xu.j. It passes every attached database's path when that list
 * can be read, and otherwise only the main path. A database that is already closed skips the close
 * and passes just its own path.
 */
package app.sqlite;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.internal.ads.xu;

import java.util.List;

public final class CorruptionHandler implements DatabaseErrorHandler {
    public final xu deleter;
    public final FrameworkSQLiteWrapper[] connections;

    public CorruptionHandler(xu deleter, FrameworkSQLiteWrapper[] connections) {
        this.deleter = deleter;
        this.connections = connections;
    }

    @Override // android.database.DatabaseErrorHandler
    public final void onCorruption(SQLiteDatabase dbObj) {
        FrameworkSQLiteWrapper wrapper = SQLiteCallbackHelper.wrap(connections, dbObj);
        this.deleter.getClass();
        Log.e("SupportSQLite", "Corruption reported by sqlite on database: " + ((SQLiteDatabase) wrapper.delegate).getPath());
        SQLiteDatabase db = (SQLiteDatabase) wrapper.delegate;
        if (!db.isOpen()) {
            xu.j(db.getPath());
            return;
        }
        List<Pair<String, String>> list = null;
        try {
            try {
                // Read before the close below, while the connection is still open; the finally
                // block then passes the paths even if closing throws.
                list = db.getAttachedDbs();
            } catch (SQLiteException unused) {
                // without the attached list only the main file is deleted
            }
            wrapper.close();
        } finally {
            if (list != null) {
                for (Pair<String, String> pair : list) {
                    xu.j(pair.second);
                }
            } else {
                xu.j(db.getPath());
            }
        }
    }
}
