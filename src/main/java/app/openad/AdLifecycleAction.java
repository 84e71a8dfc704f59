package app.openad;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import app.analytics.AnalyticsLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import o5.h_2;

import y5.a_2;

import z5.j_2;
import z5.q_2;

/**
 * Kind 0 marks a loaded ad current and resolves the call; otherwise it removes a closed ad and
 * reselects current.
 */
public final class AdLifecycleAction implements a_2 {
    // 0 reports a loaded ad, any other value a closed one
    public final int kind;
    public final AdRegistry registry;
    public final String key;
    public final Object callback;
    public final PluginCall bridge;

    public AdLifecycleAction(AdRegistry adRegistry, String str, Object obj, PluginCall pluginCall, int i) {
        this.kind = i;
        this.registry = adRegistry;
        this.key = str;
        this.callback = obj;
        this.bridge = pluginCall;
    }

    @Override // y5.a_2
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AnalyticsLogger logger = (AnalyticsLogger) this.callback;
                AdRegistry registry = this.registry;
                String adUnitId = this.key;
                // This ad unit becomes current before the call is resolved.
                registry.currentKey = adUnitId;
                JSObject result = new JSObject();
                result.put("adUnitId", adUnitId);
                logger.log("appOpenAdLoaded", result);
                this.bridge.resolve(result);
                break;
            default:
                AnalyticsLogger logger2 = (AnalyticsLogger) this.callback;
                AdRegistry adRegistry = this.registry;
                LinkedHashMap entries = adRegistry.entries;
                q_2.a(entries);
                // A reused ad unit id needs a new load after this removal.
                entries.remove(this.key);
                // the closed ad was current: fall back to the last entry that still holds an ad
                if (j_2.a(adRegistry.currentKey, this.key)) {
                    Iterable iterable = adRegistry.entries.entrySet();
                    j_2.d(iterable, "<get-entries>(...)");
                    // Example: A with ad, B without, closed C current; C is removed, B is skipped
                    // and A becomes current. With no ad left, currentKey is null.
                    Map.Entry lastLoaded = null;
                    for (Object o : iterable) {
                        Map.Entry e = (Map.Entry) o;
                        if (((AdState) e.getValue()).ad != null) {
                            lastLoaded = e;
                        }
                    }
                    adRegistry.currentKey = lastLoaded != null ? (String) lastLoaded.getKey() : null;
                }
                logger2.log("appOpenAdClosed", new JSObject());
                this.bridge.i();
                break;
        }
        return h_2.a;
    }
}
