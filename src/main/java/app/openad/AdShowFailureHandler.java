/*
 * One-argument callback for an ad that failed to show. It drops the ad unit's entry from the
 * shared AdRegistry, moves currentKey off it when it was current, logs an AdErrorEvent under
 * "appOpenAdFailedToShow" and rejects the pending plugin call. The registry changes happen before
 * the rejection, so the failed ad is already gone when the caller learns of the failure.
 */
package app.openad;

import com.getcapacitor.PluginCall;

import app.analytics.AnalyticsLogger;

import app.ads.event.AdErrorEvent;

import h3.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class AdShowFailureHandler implements Function1 {
    public final AdRegistry registry;
    public final String key;
    public final AnalyticsLogger callback;
    public final PluginCall call;

    public AdShowFailureHandler(AdRegistry adRegistry, String str, AnalyticsLogger analyticsLogger, PluginCall pluginCall) {
        this.registry = adRegistry;
        this.key = str;
        this.callback = analyticsLogger;
        this.call = pluginCall;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        a_2 adError = (a_2) obj;
        AdRegistry adRegistry = this.registry;
        LinkedHashMap entries = adRegistry.entries;
        TypeIntrinsics.asMutableMap(entries);
        // Removing an absent key changes nothing, and currentKey is then touched only if it
        // already equals that key.
        entries.remove(this.key);
        // the failed ad was current: fall back to the last entry that still holds an ad
        if (Intrinsics.areEqual(adRegistry.currentKey, this.key)) {
            Iterable iterable = adRegistry.entries.entrySet();
            Intrinsics.checkNotNullExpressionValue(iterable, "<get-entries>(...)");
            Map.Entry lastLoaded = null;
            for (Object o : iterable) {
                Map.Entry e = (Map.Entry) o;
                if (((AdState) e.getValue()).ad != null) {
                    lastLoaded = e;
                }
            }
            // With entries A (ad) and B (no ad) left after removal, currentKey becomes "A"; each
            // value is cast to AdState, so the map must hold only AdState values.
            adRegistry.currentKey = lastLoaded != null ? (String) lastLoaded.getKey() : null;
        }
        AnalyticsLogger logger = this.callback;
        String text = "Failed to show App Open Ad";
        if (adError != null) {
            String message = adError.b;
            if (message != null) {
                text = message;
            }
        }
        int code = -1;
        if (adError != null) {
            code = adError.a;
        }
        AdErrorEvent event = new AdErrorEvent(code, text);
        logger.log("appOpenAdFailedToShow", event);
        this.call.reject(text, null, null);
        return Unit.INSTANCE;
    }
}
