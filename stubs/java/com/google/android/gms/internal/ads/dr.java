// Stand-in for the ads SDK's interstitial ad (shrunk name): loads from the stand-in ad server (hw).
package com.google.android.gms.internal.ads;

import ads.AdImpressionListener;
import d4.b_2;
import interstitial.InterstitialAdHolder;
import n3.q2_2;

public class dr extends InterstitialAdHolder {
    public final hw c;

    public dr(String adUnitId, hw c) {
        super(adUnitId);
        this.c = c;
    }

    public static void load(String adUnitId, b_2 callback) {
        hw.load(adUnitId, callback, ad -> new dr(adUnitId, ad));
    }

    public void setOnPaidEventListener(AdImpressionListener listener) {
        c.paid = new q2_2(listener);
    }

    public void show() {
        c.show(null, null);
    }
}
