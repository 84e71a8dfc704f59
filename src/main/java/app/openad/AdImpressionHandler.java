/*
 * Kotlin three-argument callback that turns an ad impression into analytics. It casts its
 * arguments, requires the ad value and network name to be non-null, and logs an AdImpressionEvent
 * under "appOpenAdImpression" with the ad unit id fixed at construction.
 */
package app.openad;

import java.io.Serializable;

import app.ads.event.AdImpressionEvent;

import app.analytics.AnalyticsLogger;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

public final class AdImpressionHandler implements Function3 {
    public final String adUnitId;
    public final AnalyticsLogger callback;

    public AdImpressionHandler(String str, AnalyticsLogger analyticsLogger) {
        this.adUnitId = str;
        this.callback = analyticsLogger;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object adValue, Object networkName, Object responseId) {
        h3.i value = (h3.i) adValue;
        String network = (String) networkName;
        String response = (String) responseId;
        // Only the first two arguments are checked, so a null responseId goes into the event as
        // is.
        Intrinsics.checkNotNullParameter(value, "adValue");
        Intrinsics.checkNotNullParameter(network, "networkName");
        AdImpressionEvent impressionEvent = new AdImpressionEvent(value, this.adUnitId, network, response);
        this.callback.log("appOpenAdImpression", impressionEvent);
        return Unit.INSTANCE;
    }
}
