// Stand-in for the ads SDK's app-open ad (shrunk name): loads from the stand-in ad server (hw).
package com.google.android.gms.internal.ads;

import d4.b_2;
import h3.r_2;
import h3.v_2;

public class zi {
    public final hw a;

    public zi(hw a) {
        this.a = a;
    }

    public r_2 a() {
        return new r_2(a.payload);
    }

    public static void load(String adUnitId, b_2 callback) {
        hw.load(adUnitId, callback, zi::new);
    }

    public void show(v_2 callback) {
        a.show(callback, null);
    }
}
