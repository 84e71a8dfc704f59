// Stand-in for the SQLite support library's open-helper callback (shrunk name xu): only the member
// app/sqlite calls, the deletion of a database's files.
package com.google.android.gms.internal.ads;

import java.io.File;

public class xu {
    /** Deletes a database file and its -journal, -shm and -wal files; an in-memory one has none. */
    public static void j(String path) {
        if (path == null || path.isEmpty() || path.equals(":memory:")) {
            return;
        }
        for (String suffix : new String[] {"", "-journal", "-shm", "-wal"}) {
            new File(path + suffix).delete();
        }
    }
}
