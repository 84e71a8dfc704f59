// Stand-in for the SQLite support library's open helper interface (shrunk name e1.b_2): only the
// members app/sqlite calls.
package e1;

import app.sqlite.FrameworkSQLiteWrapper;

public interface b_2 {
    /** The writable database, opened on first use. */
    FrameworkSQLiteWrapper c();

    void close();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
