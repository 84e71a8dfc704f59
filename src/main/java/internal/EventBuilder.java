/*
 * Copies the event's metadata into a new HashMap, so addMetadata never changes the original event.
 * build then makes a fresh EventSpec with the original name and payload and the edited map.
 */
package internal;

import java.util.HashMap;
import java.util.Map;

import transport.EventSpec;

// A copy of an event to add metadata to.
public final class EventBuilder {
    private final EventSpec event;
    private final Map<String, String> metadata;

    public EventBuilder(EventSpec event) {
        this.event = event;
        this.metadata = new HashMap<>(event.metadata);
    }

    public EventBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventSpec build() {
        return new EventSpec(event.name, event.payload, metadata);
    }
}
