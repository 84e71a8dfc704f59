/*
 * Gathers the name, priority and data of an EventQuery. Only name has a setter; build passes all
 * three on unchecked.
 */
package builder;

import priority.EventPriority;
import transport.EventQuery;

public final class EventQueryBuilder {
    private String name;
    public EventPriority priority;
    public String data;

    public EventQueryBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public EventQuery build() {
        return new EventQuery(name, priority, data);
    }
}
