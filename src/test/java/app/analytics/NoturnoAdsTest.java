/*
 * Robolectric tests of the NoturnoAds plugin driven through JsSide. Each test calls a plugin
 * method with an adUnitId and checks the call's result or error, plus the events the plugin sent,
 * read back from js.lines. The events helper clears the lines it reads, so each check sees only
 * what the preceding calls sent.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import com.getcapacitor.PluginCall;

import host.JsSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoturnoAdsTest {
    private final JsSide js = new JsSide(line -> { });

    /**
     * JUnit makes a new instance for every test, so each test starts its own fresh JsSide.
     */
    @Before
    public void start() {
        js.start();
    }

    private PluginCall call(String method, String id) throws Exception {
        // A null id sends an empty object, and the plugin then uses its default. Otherwise the id
        // is inserted into the JSON text as it stands, so it must not contain quotes.
        return js.call("NoturnoAds." + method, id == null ? "{}" : "{\"adUnitId\":\"" + id + "\"}");
    }

    // The events sent since the last look, as name:adUnitId.
    private String events() throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : js.lines) {
            // The line is split into at most four parts, so the JSON in p[3] keeps its own spaces.
            // For example, a line whose second word is event, then appOpenAdLoaded, then
            // {"adUnitId":"u1"} gives appOpenAdLoaded:u1. Other lines are skipped.
            String[] p = line.split(" ", 4);
            if (!p[1].equals("event")) continue;
            JSONObject data = new JSONObject(p[3]);
            // Names are separated by spaces, and ":id" is added only when the event data has an
            // adUnitId.
            out.append(out.length() > 0 ? " " : "").append(p[2]).append(data.has("adUnitId") ? ":" + data.get("adUnitId") : "");
        }
        js.lines.clear();
        return out.toString();
    }

    @Test
    public void loadAppOpenAd() throws Exception {
        // A load resolves with its id and sends appOpenAdLoaded. An empty id is rejected and sends
        // appOpenAdFailedToLoad instead.
        assertEquals("{\"adUnitId\":\"u1\"}", call("loadAppOpenAd", "u1").getResult().toString());
        assertEquals("appOpenAdLoaded:u1", events());
        assertEquals("Invalid request: the ad unit id is empty", call("loadAppOpenAd", "").getErrorMessage());
        assertEquals("appOpenAdFailedToLoad", events());
    }

    @Test
    public void showAppOpenAd() throws Exception {
        call("loadAppOpenAd", "u1");
        call("loadAppOpenAd", "u2");
        events();
        // Two loads leave u2 current, so the first show plays u2. After it closes, the next show
        // falls back to u1, and a third show finds no ad.
        assertEquals("{}", call("showAppOpenAd", null).getResult().toString());
        assertEquals("appOpenAdOpened appOpenAdImpression:u2 appOpenAdClosed", events());
        call("showAppOpenAd", null);
        assertEquals("appOpenAdOpened appOpenAdImpression:u1 appOpenAdClosed", events());
        assertEquals("No App Open Ad loaded", call("showAppOpenAd", null).getErrorMessage());
    }

    @Test
    public void showBanner() throws Exception {
        // A banner load is expected to send only the paid event, tagged with its id.
        call("showBanner", "b1");
        assertEquals("bannerAdPaid:b1", events());
    }

    @Test
    public void showInterstitial() throws Exception {
        call("showInterstitial", "i1");
        assertEquals("interstitialAdImpression:i1", events());
    }

    @Test
    public void showRewardVideoAd() throws Exception {
        // The rewarded call resolves with the reward itself. The reward event carries no adUnitId;
        // only the impression does.
        assertEquals("{\"type\":\"reward\",\"amount\":1}", call("showRewardVideoAd", "r1").getResult().toString());
        assertEquals("onRewardedVideoAdImpression:r1 onRewardedVideoAdReward", events());
    }

    @Test
    public void showRewardInterstitialAd() throws Exception {
        // The same flow as rewarded video, but with its own event names.
        assertEquals("{\"type\":\"reward\",\"amount\":1}", call("showRewardInterstitialAd", "ri1").getResult().toString());
        assertEquals("onRewardedInterstitialAdImpression:ri1 onRewardedInterstitialAdReward", events());
    }

    @Test
    public void requestConsentInfo() throws Exception {
        // The result is compared as one string, so its key order is checked as well as the four
        // values.
        assertEquals("{\"status\":\"NOT_REQUIRED\",\"isConsentFormAvailable\":false,\"canRequestAds\":true,"
                + "\"privacyOptionsRequirementStatus\":\"NOT_REQUIRED\"}", call("requestConsentInfo", null).getResult().toString());
    }
}
