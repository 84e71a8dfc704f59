/*
 * The Capacitor main activity. onCreate registers seven native plugins and then lets the bridge
 * start; onResume reapplies the orientation that ScreenRotationPlugin.isPortrait reports.
 */
package com.belnoren.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import app.analytics.AnalyticsLogger;

// A Activity do jogo: registra os plugins nativos antes de a ponte subir.
public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(ScreenRotationPlugin.class);
        registerPlugin(DisplayRatePlugin.class);
        registerPlugin(LiveUpdatePlugin.class);
        registerPlugin(PlayBillingPlugin.class);
        registerPlugin(ReviewPlugin.class);
        registerPlugin(AnalyticsLogger.class);
        registerPlugin(AttributionPlugin.class);
        // Registration has to come before super.onCreate, because that call builds the bridge from
        // the plugins registered so far.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A orientação escolhida pelo JS volta junto com a Activity.
        ScreenRotationPlugin.applyOrientation(this, ScreenRotationPlugin.isPortrait(this));
    }
}
