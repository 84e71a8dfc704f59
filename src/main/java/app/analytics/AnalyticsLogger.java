/*
 * A Capacitor plugin that loads and shows ads and answers consent requests for JS. App-open ads
 * take two calls. loadAppOpenAd files an AdState in registry.entries under its ad unit id and
 * starts the load; showAppOpenAd later shows the entry that registry.currentKey names and hands
 * the call to the show callbacks. Banner, interstitial and both rewarded kinds load and show in
 * one call through the loaded helper, which rejects the call on any load error. Every ad event
 * reaches JS through log.
 */
package app.analytics;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.internal.ads.dr;
import com.google.android.gms.internal.ads.qw;
import com.google.android.gms.internal.ads.vw;
import com.google.android.gms.internal.ads.zi;

import java.util.function.Consumer;

import ads.BannerAdImpl;
import app.ads.callback.AdEventHandler;
import app.openad.AdImpressionHandler;
import app.openad.AdLifecycleAction;
import app.openad.AdLoadFailureHandler;
import app.openad.AdOpenedHandler;
import app.openad.AdRegistry;
import app.openad.AdShowFailureHandler;
import app.openad.AdState;
import app.openad.AppOpenAdLoadCallback;
import app.openad.AppOpenAdShowCallback;
import banner.BannerAdHolder;
import consent.ConsentManager;
import d4.b_2;
import h3.m_2;

// The ads plugin: loads and shows ads through the ads SDK, and reports consent.
@CapacitorPlugin(name = "NoturnoAds")
public class AnalyticsLogger extends Plugin {
    /**
     * Shared by both app-open methods and by the callbacks they create. Entries are keyed by ad
     * unit id, so loading the same id again replaces its state.
     */
    private final AdRegistry registry = new AdRegistry();
    /**
     * Built with this plugin so that banner events can go out through log.
     */
    private final BannerAdHolder banner = new BannerAdHolder(this);
    /**
     * Null until Capacitor calls load(), so requestConsentInfo depends on load having run first.
     */
    private ConsentManager consent;

    @Override
    public void load() {
        consent = new ConsentManager(getContext());
    }

    public void log(String event, Object data) {
        // data must be a JSObject, or the cast throws ClassCastException; AdErrorEvent and
        // AdImpressionEvent both are.
        notifyListeners(event, (JSObject) data);
    }

    // A load callback that rejects the call on failure.
    private static b_2 loaded(PluginCall call, Consumer<Object> onLoaded) {
        return new b_2() {
            @Override
            public void b(m_2 error) {
                // Only failure is settled here; on success, onLoaded decides whether and when the
                // call resolves.
                call.reject(error.b);
            }

            @Override
            public void d(Object ad) {
                onLoaded.accept(ad);
            }
        };
    }

    @PluginMethod
    public void loadAppOpenAd(PluginCall call) {
        String id = call.getString("adUnitId", "");
        AdState state = new AdState(id);
        // The state is marked loading and registered before the load starts, so the load
        // callbacks, which share this same state object, find it in the registry.
        state.loading = true;
        registry.entries.put(id, state);
        zi.load(id, new AppOpenAdLoadCallback(state, new AdLifecycleAction(registry, id, this, call, 0),
                new AdImpressionHandler(id, this), new AdLoadFailureHandler(call, this)));
    }

    @PluginMethod
    public void showAppOpenAd(PluginCall call) {
        String id = registry.currentKey;
        AdState state = id == null ? null : (AdState) registry.entries.get(id);
        // Any of three cases rejects the call: no current key, no entry for that key, or an entry
        // whose ad has not loaded. NoturnoAdsTest reaches this after both loaded ads have been
        // shown and closed.
        if (state == null || state.ad == null) {
            call.reject("No App Open Ad loaded");
            return;
        }
        // The state is marked before show. Afterwards, AdLifecycleAction (with 1) or
        // AdShowFailureHandler picks the next current entry, as AdReselectTest checks.
        state.showing = true;
        state.ad.show(new AppOpenAdShowCallback(new AdOpenedHandler(0, this), state,
                new AdLifecycleAction(registry, id, this, call, 1), new AdShowFailureHandler(registry, id, this, call)));
    }

    @PluginMethod
    public void showBanner(PluginCall call) {
        BannerAdImpl ad = new BannerAdImpl(call.getString("adUnitId", ""));
        // Each call replaces the held banner; the earlier one is not touched here.
        banner.bannerAd = ad;
        // The paid listener is attached before loadAd, so no paid event from this load is missed.
        ad.setOnPaidEventListener(new AdEventHandler(5, banner, ad));
        ad.loadAd(loaded(call, loadedAd -> call.resolve()));
    }

    @PluginMethod
    public void showInterstitial(PluginCall call) {
        // The call resolves right after show() returns, without waiting for the ad to close; the
        // paid listener is set before show.
        dr.load(call.getString("adUnitId", ""), loaded(call, loadedAd -> {
            dr ad = (dr) loadedAd;
            ad.setOnPaidEventListener(new AdEventHandler(7, ad, this));
            ad.show();
            call.resolve();
        }));
    }

    @PluginMethod
    public void showRewardVideoAd(PluginCall call) {
        qw.load(call.getString("adUnitId", ""), loaded(call, loadedAd -> {
            qw ad = (qw) loadedAd;
            ad.setOnPaidEventListener(new AdEventHandler(9, ad, this));
            // There is no resolve here: the call goes to the show callback, and the tests see it
            // resolve with the reward.
            ad.show(new AdEventHandler(8, this, call));
        }));
    }

    @PluginMethod
    public void showRewardInterstitialAd(PluginCall call) {
        // Kind 6 and kind 10 have no case of their own: both fall to the rewarded-interstitial default.
        vw.load(call.getString("adUnitId", ""), loaded(call, loadedAd -> {
            vw ad = (vw) loadedAd;
            ad.setOnPaidEventListener(new AdEventHandler(6, ad, this));
            ad.show(new AdEventHandler(10, this, call));
        }));
    }

    @PluginMethod
    public void requestConsentInfo(PluginCall call) {
        // The handler gets both the consent holder and the call; NoturnoAdsTest expects the result
        // to carry status, form availability, canRequestAds and the privacy-options requirement.
        consent.consentInformation.requestConsentInfoUpdate(new AdEventHandler(3, consent, call));
    }
}
