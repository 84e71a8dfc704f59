// Stand-in for Capacitor's Plugin: the base class the bridge creates, loads, and calls into.
package com.getcapacitor;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class Plugin {
    Bridge bridge;

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public Bridge getBridge() {
        return bridge;
    }

    public void load() {
    }

    protected void handleOnResume() {
    }

    protected void handleOnPause() {
    }

    protected void handleOnDestroy() {
    }

    /**
     * Every event reaches the JS side with no listener check; Capacitor delivers only to listeners
     * the JS side added.
     */
    protected void notifyListeners(String eventName, JSObject data) {
        bridge.triggerEvent(this, eventName, data);
    }
}
