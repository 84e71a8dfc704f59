// Stand-in for the TikTok Business SDK's event: a name, an id for deduplication and properties.
package com.tiktok.appevents.base;

import org.json.JSONObject;

import java.util.Map;

public class TTBaseEvent {
    private final String name;
    private final String eventId;
    private final Map<String, Object> properties;

    protected TTBaseEvent(String name, String eventId, Map<String, Object> properties) {
        this.name = name;
        this.eventId = eventId == null ? "" : eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String name, String eventId) {
        return new Builder(name, eventId);
    }

    public static class Builder {
        private final String name;
        private final String eventId;

        Builder(String name, String eventId) {
            this.name = name;
            this.eventId = eventId;
        }

        public TTBaseEvent build() {
            // A base event always has no properties here, because this builder lacks the SDK's
            // addProperty.
            return new TTBaseEvent(name, eventId, Map.of());
        }
    }

    /** The event as the SDK logs it: name, " id=" and the id if any, then the properties if any. */
    @Override
    public String toString() {
        return name + (eventId.isEmpty() ? "" : " id=" + eventId)
                + (properties.isEmpty() ? "" : " " + new JSONObject(properties));
    }
}
