package app.openad;

import java.io.Serializable;

import app.ads.event.AdImpressionEvent;

import app.analytics.AnalyticsLogger;

import o5.h_2;

import y5.q_2;

import z5.j_2;

/**
 * Logs each impression with its value, ad unit id, network name and response id.
 */
public final class AdImpressionHandler implements q_2 {
    public final String adUnitId;
    public final AnalyticsLogger callback;

    public AdImpressionHandler(String str, AnalyticsLogger analyticsLogger) {
        this.adUnitId = str;
        this.callback = analyticsLogger;
    }

    @Override // y5.q_2
    public final Object a(Object adValue, Object networkName, Serializable responseId) {
        h3.i adValue2 = (h3.i) adValue;
        String str = (String) networkName;
        String str2 = (String) responseId;
        // adValue and networkName must be non-null; responseId is not checked and may be null.
        j_2.e(adValue2, "adValue");
        j_2.e(str, "networkName");
        AdImpressionEvent impressionEvent = new AdImpressionEvent(adValue2, this.adUnitId, str, str2);
        this.callback.log("appOpenAdImpression", impressionEvent);
        return h_2.a;
    }
}
