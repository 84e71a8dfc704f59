/*
 * An immutable holder of a name, a payload and a metadata map. The map is kept as given; toBuilder
 * copies it, so edits end in a new EventSpec.
 */
package transport;

import java.util.Map;

import internal.EventBuilder;

// An event: its name, payload and metadata.
public final class EventSpec {
    public final String name;
    public final String payload;
    public final Map<String, String> metadata;

    public EventSpec(String name, String payload, Map<String, String> metadata) {
        this.name = name;
        this.payload = payload;
        this.metadata = metadata;
    }

    public EventBuilder toBuilder() {
        return new EventBuilder(this);
    }
}
