/*
 * An SQLiteOpenHelper at version 1 with three tables: events, per-event metadata rows that cascade
 * when their event is deleted, and drop counts keyed by name and reason. recordDropped upserts
 * into the counts. loadEvents reads one query's events, up to a limit, into EventRecords. It never
 * reads event_metadata back, so each record comes with an empty metadata map.
 */
package persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import metrics.EventDropReason;
import transport.EventQuery;
import transport.EventSpec;

// The event store on SQLite: events, their metadata, and counts of dropped events.
public class EventDatabase extends SQLiteOpenHelper implements EventStore, EventSink {
    public final EventQueryConfig config;

    public EventDatabase(Context context, String name, EventQueryConfig config) {
        // With version 1 and an empty onUpgrade, the schema is only ever created by onCreate on a
        // new file.
        super(context, name, null, 1);
        this.config = config;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // This runs on every open, before onCreate. SQLite starts each connection with foreign
        // keys off, and without them the ON DELETE CASCADE on event_metadata would do nothing.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, priority INTEGER NOT NULL,"
                + " data TEXT, event_name TEXT, payload TEXT)");
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL REFERENCES events (_id) ON DELETE CASCADE,"
                + " name TEXT NOT NULL, value TEXT)");
        // recordDropped's ON CONFLICT (name, reason) depends on this composite primary key.
        db.execSQL("CREATE TABLE dropped_events (name TEXT NOT NULL, reason TEXT NOT NULL, count INTEGER NOT NULL,"
                + " PRIMARY KEY (name, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // Opens or creates the file on first use; it throws SQLiteException if the file can't be
        // opened for writing.
        return getWritableDatabase();
    }

    // (1,2,3) for an SQL IN clause.
    public static String formatIds(Iterable ids) {
        StringBuilder out = new StringBuilder("(");
        for (Object id : ids) {
            // A comma goes before every id except the first; length 1 means only "(" has been
            // written. No ids give "()". Each id is appended through its toString.
            if (out.length() > 1) out.append(',');
            out.append(id);
        }
        return out.append(')').toString();
    }

    // Adds count to the events of this name dropped for this reason.
    public void recordDropped(int count, EventDropReason reason, String name) {
        // The first drop for a pair inserts count, and later drops add theirs through
        // excluded.count. For example, recording 2 and then 3 for ("a", INVALID_PAYLOD) leaves 5.
        getDatabase().execSQL("INSERT INTO dropped_events (name, reason, count) VALUES (?, ?, ?)"
                + " ON CONFLICT (name, reason) DO UPDATE SET count = count + excluded.count",
                new Object[]{name, reason.name(), count});
    }

    // Up to limit events of the query, oldest first; null and empty data are the same.
    public ArrayList<EventRecord> loadEvents(SQLiteDatabase db, EventQuery query, int limit) {
        ArrayList<EventRecord> records = new ArrayList<>();
        // Priority is matched by ordinal (LOW 0, DEFAULT 1, HIGH 2), so reordering EventPriority
        // would stop stored rows from matching.
        String[] args = {query.name, String.valueOf(query.priority.ordinal()), query.data == null ? "" : query.data};
        // _id is the rowid alias used for ordering. The limit is passed as text.
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = db.query("events", new String[]{"_id", "event_name", "payload"},
                "name = ? AND priority = ? AND ifnull(data, '') = ?", args, null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is _id, 1 is event_name, 2 is payload.
                // Every record shares the caller's query object.
                records.add(new EventRecord(cursor.getLong(0), query,
                        new EventSpec(cursor.getString(1), cursor.getString(2), new HashMap<>())));
            }
        }
        return records;
    }
}
