/*
 * Holds the code and message that JS listeners receive for a failed ad, under fixed keys.
 */
package app.ads.event;

import com.getcapacitor.JSObject;

// An ad's load or show failure, for the JS side.
public class AdErrorEvent extends JSObject {
    public AdErrorEvent(int code, String message) {
        put("code", code);
        put("message", message);
    }
}
