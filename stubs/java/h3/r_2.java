// Stand-in for the ads SDK's ResponseInfo (shrunk name): the ad source name and the response id.
package h3;

import internal.ResponseInfoPayload;

public class r_2 {
    private final ResponseInfoPayload payload;

    public r_2(ResponseInfoPayload payload) {
        this.payload = payload;
    }

    public String a() {
        return payload == null ? null : payload.sourceName;
    }

    public String b() {
        return payload == null ? null : payload.responseId;
    }
}
