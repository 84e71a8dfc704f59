/*
 * Copies the micros value, currency code and precision from an h3.i into one flat JSObject,
 * together with the ad unit, network and response ids passed in. The values are read once, at
 * construction.
 */
package app.ads.event;

import com.getcapacitor.JSObject;

import h3.i;

// What one impression paid, for the JS side.
public class AdImpressionEvent extends JSObject {
    public AdImpressionEvent(i adValue, String adUnitId, String networkName, String responseId) {
        put("adUnitId", adUnitId);
        put("valueMicros", adValue.valueMicros);
        put("currencyCode", adValue.currencyCode);
        put("precision", adValue.precisionType);
        put("networkName", networkName);
        put("responseId", responseId);
    }
}
