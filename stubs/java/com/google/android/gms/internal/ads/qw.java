// Stand-in for the ads SDK's rewarded ad (shrunk name): loads from the stand-in ad server (hw).
package com.google.android.gms.internal.ads;

import ads.AdEventListener;
import ads.AdImpressionListener;
import d4.b_2;
import n3.q2_2;

public class qw {
    public final hw b;
    private final String adUnitId;

    public qw(String adUnitId, hw b) {
        this.adUnitId = adUnitId;
        this.b = b;
    }

    public String a() {
        return adUnitId;
    }

    public static void load(String adUnitId, b_2 callback) {
        hw.load(adUnitId, callback, ad -> new qw(adUnitId, ad));
    }

    public void setOnPaidEventListener(AdImpressionListener listener) {
        b.paid = new q2_2(listener);
    }

    public void show(AdEventListener reward) {
        b.show(null, reward);
    }
}
