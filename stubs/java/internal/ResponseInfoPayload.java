// Stand-in for the ads SDK's response info as the ad service sends it.
package internal;

public class ResponseInfoPayload {
    public final String sourceName;
    public final String responseId;

    public ResponseInfoPayload(String sourceName, String responseId) {
        this.sourceName = sourceName;
        this.responseId = responseId;
    }
}
