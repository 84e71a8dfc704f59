/*
 * Keeps the latest banner that showBanner created and forwards events to the plugin's log, which
 * sends them on to JS listeners.
 */
package banner;

import ads.BannerAd;

import app.analytics.AnalyticsLogger;

// The banner on screen now; its events go to the ads plugin.
public final class BannerAdHolder {
    public BannerAd bannerAd;
    private final AnalyticsLogger plugin;

    public BannerAdHolder(AnalyticsLogger plugin) {
        this.plugin = plugin;
    }

    public void emit(String event, Object data) {
        plugin.log(event, data);
    }
}
