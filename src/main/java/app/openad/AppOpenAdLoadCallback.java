/*
 * Handles the outcome of loading one app open ad into a single AdState. On failure it clears the
 * loading flag and passes the error to AdLoadFailureHandler. On success it stores the ad, clears
 * the flag, hands an AdEventHandler built around the impression handler to ad.a.u2 and then
 * reports the load through AdLifecycleAction.
 */
package app.openad;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zi;

import d4.b_2;

import h3.m_2;

import n3.q2_2;

import kotlin.jvm.internal.Intrinsics;

import app.ads.callback.AdEventHandler;

public final class AppOpenAdLoadCallback extends b_2 {
    public final AdState state;
    public final AdLifecycleAction onLoaded;
    public final AdImpressionHandler onImpression;
    public final AdLoadFailureHandler onFailed;

    public AppOpenAdLoadCallback(AdState state2, AdLifecycleAction adLifecycleAction, AdImpressionHandler adImpressionHandler, AdLoadFailureHandler adLoadFailureHandler) {
        this.state = state2;
        this.onLoaded = adLifecycleAction;
        this.onImpression = adImpressionHandler;
        this.onFailed = adLoadFailureHandler;
    }

    @Override // d4.b_2
    public final void b(m_2 adError) {
        this.state.loading = false;
        this.onFailed.invoke(adError);
    }

    @Override // d4.b_2
    public final void d(Object obj) {
        zi ad = (zi) obj;
        Intrinsics.checkNotNullParameter(ad, "ad");
        AdState adState = this.state;
        adState.ad = ad;
        adState.loading = false;
        AdEventHandler adEventHandler = new AdEventHandler(4, ad, this.onImpression);
        // A RemoteException is caught and passed to s3.i.i, so onLoaded still runs even when this
        // call fails.
        try {
            ad.a.u2(new q2_2(adEventHandler));
        } catch (RemoteException e) {
            s3.i.i("#007 Could not call remote method.", e);
        }
        this.onLoaded.invoke();
    }
}
