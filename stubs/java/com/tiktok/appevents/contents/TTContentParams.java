// Stand-in for the TikTok Business SDK's content of an event: one product, its quantity and price.
package com.tiktok.appevents.contents;

import java.util.LinkedHashMap;
import java.util.Map;

public class TTContentParams {
    final Map<String, Object> fields = new LinkedHashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only the content id, quantity and price can be set, while the SDK's builder has further
     * fields.
     */
    public static class Builder {
        private final TTContentParams params = new TTContentParams();

        public Builder setContentId(String contentId) {
            params.fields.put("content_id", contentId);
            return this;
        }

        public Builder setQuantity(int quantity) {
            params.fields.put("quantity", quantity);
            return this;
        }

        public Builder setPrice(float price) {
            params.fields.put("price", price);
            return this;
        }

        public TTContentParams build() {
            return params;
        }
    }
}
