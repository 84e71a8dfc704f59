// Stand-in for the TikTok Business SDK's purchase event ("Purchase"): value, currency, content
// type and the products bought.
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TTPurchaseEvent extends TTBaseEvent {
    private TTPurchaseEvent(String eventId, Map<String, Object> properties) {
        super("Purchase", eventId, properties);
    }

    public static Builder newBuilder(String eventId) {
        return new Builder(eventId);
    }

    public static class Builder {
        private final String eventId;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        Builder(String eventId) {
            this.eventId = eventId;
        }

        public Builder setValue(double value) {
            properties.put("value", value);
            return this;
        }

        public Builder setContentType(String contentType) {
            properties.put("content_type", contentType);
            return this;
        }

        public Builder setContents(TTContentParams... contents) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (TTContentParams content : contents) list.add(content.fields);
            properties.put("contents", list);
            return this;
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) {
            properties.put("currency", currency.name());
            return this;
        }

        public TTPurchaseEvent build() {
            return new TTPurchaseEvent(eventId, properties);
        }
    }
}
