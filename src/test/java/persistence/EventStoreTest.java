/*
 * Tests the events database by inserting rows straight into its events and event_metadata tables
 * and reading them back through AdEventHandler. add() writes an event and its metadata pairs,
 * query() builds an EventQuery for a name and a priority, and load() renders each loaded record as
 * event name, priority and metadata. The store is built with EventQueryConfig(3), and the batch
 * test shows loads stopping at three records.
 */
package persistence;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.internal.consent_sdk.d_2;

import app.ads.callback.AdEventHandler;
import builder.EventQueryBuilder;
import priority.EventPriority;
import transport.EventQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private final EventDatabase store = new EventDatabase(RuntimeEnvironment.getApplication(), "events.db", new EventQueryConfig(3));
    private final SQLiteDatabase db = store.getDatabase();

    @After
    public void close() {
        store.close();
    }

    private long add(String name, EventPriority priority, String event, String... metadata) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        // priority is stored as the enum's ordinal, so the stored numbers follow EventPriority's
        // declaration order.
        row.put("priority", priority.ordinal());
        row.put("event_name", event);
        long id = db.insert("events", null, row);
        // metadata comes as alternating names and values; an odd count throws on metadata[i + 1].
        for (int i = 0; i < metadata.length; i += 2) {
            ContentValues meta = new ContentValues();
            meta.put("event_id", id);
            meta.put("name", metadata[i]);
            meta.put("value", metadata[i + 1]);
            db.insert("event_metadata", null, meta);
        }
        return id;
    }

    private static EventQuery query(String name, EventPriority priority) {
        EventQueryBuilder builder = EventQuery.builder().setName(name);
        // priority is set on the builder's field directly rather than through a setter.
        builder.priority = priority;
        return builder.build();
    }

    private String load(EventQuery query) {
        StringBuilder out = new StringBuilder();
        for (EventRecord r : (List<EventRecord>) new AdEventHandler(0, store, query).apply(db)) {
            // metadata prints in the map's own order, which puts j before k although k was
            // inserted first.
            out.append(r.event.name).append(r.query.priority).append(r.event.metadata).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void readmeExampleLoadsThenDeletesTheBatch() {
        long a = add("ads", EventPriority.DEFAULT, "a", "k", "v");
        long b = add("ads", EventPriority.DEFAULT, "b");
        assertEquals("aDEFAULT{k=v} bDEFAULT{}", load(query("ads", EventPriority.DEFAULT)));
        ArrayList<Long> ids = new ArrayList<>(List.of(a, b));
        // Deleting by id removes both events and their metadata rows, as the empty event_metadata
        // count confirms.
        new AdEventHandler(0, new d_2(store, store), ids).call();
        assertEquals("", load(query("ads", EventPriority.DEFAULT)));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "event_metadata"));
    }

    @Test
    public void batchTopsUpFromOtherPrioritiesAndDropsAreCounted() {
        add("ads", EventPriority.HIGH, "h", "k", "1", "j", "2");
        add("ads", EventPriority.DEFAULT, "d");
        add("other", EventPriority.LOW, "x");
        add("ads", EventPriority.LOW, "l1");
        add("ads", EventPriority.LOW, "l2");
        add("ads", EventPriority.LOW, "l3");
        // the asked priority first, then the others in enum order, up to loadBatchSize (3)
        assertEquals("hHIGH{j=2, k=1} l1LOW{} l2LOW{}", load(query("ads", EventPriority.HIGH)));
        // Loading does not remove rows: l1 and l2 come back here, and all six rows are still
        // counted at the end.
        assertEquals("dDEFAULT{} l1LOW{} l2LOW{}", load(query("ads", EventPriority.DEFAULT)));

        HashMap<String, Integer> dropped = new HashMap<>();
        dropped.put("ads", 2);
        dropped.put("other", 1);
        d_2 stores = new d_2(store, store);
        // Dropped counts add up per name: two reports of ads 2 and other 1 give 4 and 2.
        new AdEventHandler(1, stores, dropped).call();
        new AdEventHandler(1, stores, dropped).call();
        // An empty id list deletes nothing.
        new AdEventHandler(0, stores, new ArrayList<Long>()).call();
        assertEquals("ads INVALID_PAYLOD 4,other INVALID_PAYLOD 2", DatabaseUtils.stringForQuery(db,
                "SELECT group_concat(name || ' ' || reason || ' ' || count) FROM (SELECT * FROM dropped_events ORDER BY name)", null));
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "events"));
    }
}
