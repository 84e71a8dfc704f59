/*
 * Lazily creates and shares a single SQLiteCallbackHelper for one database name, guarded by a
 * private lock so concurrent callers get the same instance. The write-ahead logging flag is
 * remembered, so it takes effect whether it is set before or after the helper exists. c() and
 * close() both go through the same lazy creation.
 */
package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.internal.ads.xu;

import e1.b_2;

import java.io.File;

public final class FrameworkOpenHelper implements b_2 {
    public final Context context;
    public final String name;
    public final boolean noBackup;
    public final xu errorHandler;
    public final Object lock;
    public SQLiteCallbackHelper database;

    public boolean writeAheadLoggingEnabled;

    public FrameworkOpenHelper(Context context, String name, xu errorHandler, boolean noBackup) {
        this.context = context;
        this.name = name;
        this.errorHandler = errorHandler;
        this.noBackup = noBackup;
        this.lock = new Object();
    }

    public final SQLiteCallbackHelper getOrCreateDatabase() {
        SQLiteCallbackHelper database;
        synchronized (this.lock) {
            if (this.database == null) {
                FrameworkSQLiteWrapper[] ref = new FrameworkSQLiteWrapper[1];
                // A null name, or noBackup turned off, keeps the name as given; only a non-null
                // name with noBackup set is moved, so "app.db" becomes an absolute path under the
                // no-backup files directory.
                if (this.name == null || !this.noBackup) {
                    this.database = new SQLiteCallbackHelper(context, this.name, ref, this.errorHandler);
                } else {
                    // named databases may be kept out of backups
                    File file = new File(context.getNoBackupFilesDir(), this.name);
                    this.database = new SQLiteCallbackHelper(context, file.getAbsolutePath(), ref, this.errorHandler);
                }
                this.database.setWriteAheadLoggingEnabled(this.writeAheadLoggingEnabled);
            }
            database = this.database;
        }
        return database;
    }

    @Override // e1.b_2
    public final FrameworkSQLiteWrapper c() {
        return getOrCreateDatabase().getWritableWrapper();
    }

    @Override // e1.b_2
    public final void close() {
        // Closing before any open still creates the helper first, then closes it.
        getOrCreateDatabase().close();
    }

    @Override // e1.b_2
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        synchronized (this.lock) {
            SQLiteOpenHelper helper = this.database;
            if (helper != null) {
                helper.setWriteAheadLoggingEnabled(enabled);
            }
            // Stored even when no helper exists yet, so the first creation applies it.
            this.writeAheadLoggingEnabled = enabled;
        }
    }
}
