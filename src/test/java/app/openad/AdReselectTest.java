/*
 * Checks which app-open entry becomes current after an ad closes or fails to show. It runs
 * AdLifecycleAction (with 1, as showAppOpenAd passes) and AdShowFailureHandler on registries built
 * by hand. The registry helper adds entries in order, makes the last one current, and uses a "-"
 * prefix to leave an entry without an ad.
 */
package app.openad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.zi;

import app.analytics.AnalyticsLogger;
import h3.a_2;
import host.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdReselectTest {
    private final JsSide js = new JsSide(line -> { });

    // Entries in order, each "id" holding an ad or "-id" holding none; the last is current.
    private static AdRegistry registry(String... ids) {
        AdRegistry registry = new AdRegistry();
        for (String id : ids) {
            // The "-" is stripped, so "-B" is stored as B with no ad. The expectations below
            // depend on entries keeping insertion order.
            AdState state = new AdState(id.replace("-", ""));
            // Any non-null ad marks the entry as holding one.
            if (!id.startsWith("-")) state.ad = new zi(new hw(null));
            registry.entries.put(state.adUnitId, state);
            registry.currentKey = state.adUnitId;
        }
        return registry;
    }

    private PluginCall call() {
        return new PluginCall(js.bridge(), "NoturnoAds", "showAppOpenAd", new JSObject());
    }

    @Test
    public void closedOrFailedCurrentAdFallsBackToTheLastEntryWithAnAd() {
        // The bridge has to be started before the plugin can be looked up by its name.
        js.start();
        AnalyticsLogger ads = (AnalyticsLogger) js.bridge().getPlugin("NoturnoAds");

        AdRegistry closed = registry("A", "-B", "C");
        // A, -B and C, with C current: once C closes it is removed, B is passed over for lacking
        // an ad, and A becomes current.
        new AdLifecycleAction(closed, "C", ads, call(), 1).invoke();
        assertEquals("A", closed.currentKey);
        assertFalse(closed.entries.containsKey("C"));

        AdRegistry failed = registry("A", "B", "C");
        PluginCall failedCall = call();
        // A, B and C with C failing: B becomes current, and the call is rejected with the message
        // given to the failure.
        new AdShowFailureHandler(failed, "C", ads, failedCall).invoke(new a_2(3, "no fill"));
        assertEquals("B", failed.currentKey);
        assertEquals("no fill", failedCall.getErrorMessage());

        // a closed ad that is not current leaves current alone; with no ad left none is current
        AdRegistry other = registry("A", "B");
        new AdLifecycleAction(other, "A", ads, call(), 1).invoke();
        assertEquals("B", other.currentKey);
        AdRegistry none = registry("-A", "B");
        // Besides B, only A is left, and it has no ad, so currentKey ends up null. Here invoke is
        // given null as the failure.
        new AdShowFailureHandler(none, "B", ads, call()).invoke(null);
        assertNull(none.currentKey);
    }
}
