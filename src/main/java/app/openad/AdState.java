/*
 * Mutable record of one ad unit's loaded ad and its loading and showing flags.
 */
package app.openad;

import com.google.android.gms.internal.ads.zi;

public final class AdState {
    public zi ad;
    public boolean showing;
    public boolean loading;
    public final String adUnitId;

    public AdState(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
