/*
 * An immutable result of loadEvents: id is the events row's _id, query is the one that selected
 * the row, and event carries the event name and payload.
 */
package persistence;

import transport.EventQuery;
import transport.EventSpec;

// A stored event: its row id, the query it belongs to and the event.
public final class EventRecord {
    public final long id;
    public final EventQuery query;
    public final EventSpec event;

    public EventRecord(long id, EventQuery query, EventSpec event) {
        this.id = id;
        this.query = query;
        this.event = event;
    }
}
