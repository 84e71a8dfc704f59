/*
 * Handles the show phase of one app open ad. Both a close and a failure to show clear the
 * AdState's ad and showing flag before calling their handler, so the state is already reset when
 * that handler runs. An open only forwards to AdOpenedHandler.
 */
package app.openad;

import h3.a_2;
import h3.v_2;

public final class AppOpenAdShowCallback extends v_2 {
    public final AdOpenedHandler onOpened;
    public final AdState state;
    public final AdLifecycleAction onClosed;
    public final AdShowFailureHandler onFailedToShow;

    public AppOpenAdShowCallback(AdOpenedHandler adOpenedHandler, AdState adState, AdLifecycleAction adLifecycleAction, AdShowFailureHandler adShowFailureHandler) {
        this.onOpened = adOpenedHandler;
        this.state = adState;
        this.onClosed = adLifecycleAction;
        this.onFailedToShow = adShowFailureHandler;
    }

    @Override // h3.v_2
    public final void a() {
        AdState adState = this.state;
        adState.ad = null;
        adState.showing = false;
        this.onClosed.invoke();
    }

    @Override // h3.v_2
    public final void c(a_2 adError) {
        AdState adState = this.state;
        adState.ad = null;
        adState.showing = false;
        this.onFailedToShow.invoke(adError);
    }

    @Override // h3.v_2
    public final void e() {
        this.onOpened.invoke();
    }
}
