/*
 * An immutable key for loading events. loadEvents matches it on name, priority ordinal and data.
 * builder() returns a new EventQueryBuilder on every call.
 */
package transport;

import builder.EventQueryBuilder;
import priority.EventPriority;

// Which events to load: those stored under name, priority and data.
public final class EventQuery {
    public final String name;
    public final EventPriority priority;
    public final String data;

    public EventQuery(String name, EventPriority priority, String data) {
        this.name = name;
        this.priority = priority;
        this.data = data;
    }

    public static EventQueryBuilder builder() {
        return new EventQueryBuilder();
    }
}
