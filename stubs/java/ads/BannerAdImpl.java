// Stand-in for the ads SDK's banner view.
package ads;

public class BannerAdImpl extends BannerAd {
    public BannerAdImpl(String adUnitId) {
        super(adUnitId);
    }
}
