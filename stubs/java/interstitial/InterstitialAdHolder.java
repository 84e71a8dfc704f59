// Stand-in for the ads SDK's interstitial ad base: its ad unit id.
package interstitial;

public abstract class InterstitialAdHolder {
    private final String adUnitId;

    protected InterstitialAdHolder(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String a() {
        return adUnitId;
    }
}
