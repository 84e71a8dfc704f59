/*
 * Zero-argument callback that reports either a loaded or a closed app open ad and keeps the shared
 * AdRegistry's currentKey in step. A load makes its key current and resolves the plugin call with
 * that id. A close removes the key's entry, moves currentKey if needed and resolves with no data.
 * In both branches the callback field must hold an AnalyticsLogger.
 */
package app.openad;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import app.analytics.AnalyticsLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class AdLifecycleAction implements Function0 {
    // 0 reports a loaded ad, any other value a closed one
    public final int kind;
    public final AdRegistry registry;
    public final String key;
    public final Object callback;
    public final PluginCall call;

    public AdLifecycleAction(AdRegistry adRegistry, String str, Object obj, PluginCall pluginCall, int i) {
        this.kind = i;
        this.registry = adRegistry;
        this.key = str;
        this.callback = obj;
        this.call = pluginCall;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AnalyticsLogger logger = (AnalyticsLogger) this.callback;
                AdRegistry registry = this.registry;
                String adUnitId = this.key;
                // Set before resolving, so code that runs after the call resolves already sees
                // this ad unit as current.
                registry.currentKey = adUnitId;
                JSObject result = new JSObject();
                // The same object is logged and handed back to the caller, so both carry only the
                // ad unit id.
                result.put("adUnitId", adUnitId);
                logger.log("appOpenAdLoaded", result);
                this.call.resolve(result);
                break;
            default:
                AnalyticsLogger logger2 = (AnalyticsLogger) this.callback;
                AdRegistry adRegistry = this.registry;
                LinkedHashMap entries = adRegistry.entries;
                TypeIntrinsics.asMutableMap(entries);
                entries.remove(this.key);
                // the closed ad was current: fall back to the last entry that still holds an ad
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
                    // Entries keep insertion order: with A (ad), B (no ad) and C (ad), closing C
                    // leaves currentKey "A"; if no remaining entry holds an ad it becomes null.
                    adRegistry.currentKey = lastLoaded != null ? (String) lastLoaded.getKey() : null;
                }
                logger2.log("appOpenAdClosed", new JSObject());
                this.call.resolve();
                break;
        }
        return Unit.INSTANCE;
    }
}
