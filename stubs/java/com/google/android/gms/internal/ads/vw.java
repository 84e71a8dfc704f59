// Stand-in for the ads SDK's rewarded interstitial ad (shrunk name): loads from the stand-in ad
// server (hw).
package com.google.android.gms.internal.ads;

import ads.AdEventListener;
import ads.AdImpressionListener;
import d4.b_2;
import n3.q2_2;

public class vw {
    public final String a;
    public final hw b;

    public vw(String adUnitId, hw b) {
        this.a = adUnitId;
        this.b = b;
    }

    public static void load(String adUnitId, b_2 callback) {
        hw.load(adUnitId, callback, ad -> new vw(adUnitId, ad));
    }

    public void setOnPaidEventListener(AdImpressionListener listener) {
        b.paid = new q2_2(listener);
    }

    public void show(AdEventListener reward) {
        b.show(null, reward);
    }
}
