// Stand-in for the ads SDK's reward item wrapper (shrunk name).
package com.google.android.gms.internal.ads;

public class bg {
    public final cw i_2;

    public bg(cw item) {
        this.i_2 = item;
    }
}
