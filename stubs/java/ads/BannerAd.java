// Stand-in for the ads SDK's banner view base: loads from the stand-in ad server (hw); a loaded
// banner is on screen and pays one impression.
package ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.hw;

import d4.b_2;
import h3.r_2;
import n3.q2_2;

public abstract class BannerAd {
    private final String adUnitId;
    private AdImpressionListener paid;
    private hw served;

    protected BannerAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public r_2 getResponseInfo() {
        return served == null ? null : new r_2(served.payload);
    }

    public void setOnPaidEventListener(AdImpressionListener listener) {
        paid = listener;
    }

    public void loadAd(b_2 callback) {
        hw.load(adUnitId, callback, ad -> {
            served = ad;
            if (paid != null) ad.paid = new q2_2(paid);
            new Handler(Looper.getMainLooper()).post(() -> ad.show(null, null));
            return this;
        });
    }
}
