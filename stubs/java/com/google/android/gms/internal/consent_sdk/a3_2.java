// Stand-in for the consent SDK's consent information (shrunk name). An update asks the stand-in
// consent service, which needs no consent here: it stores NOT_REQUIRED (1) unless a status is
// stored already, holds no consent form and requires no privacy options.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import listener.AsyncResultListener;

public class a3_2 {
    public static final class Store {
        public final SharedPreferences b;

        Store(SharedPreferences b) {
            this.b = b;
        }
    }

    public static final class Forms {
        // the consent form, while one is held
        public final AtomicReference<Object> c = new AtomicReference<>();
    }

    public final Store a;
    public final Forms c = new Forms();
    private boolean updated;

    public a3_2(Context context) {
        a = new Store(context.getSharedPreferences("consent", Context.MODE_PRIVATE));
    }

    // whether the stored information is current (an update has completed)
    public boolean d() {
        return updated;
    }

    // can request ads: consent not required (1) or obtained (3)
    public boolean a() {
        int status = a.b.getInt("consent_status", 0);
        return status == 1 || status == 3;
    }

    // privacy options requirement: 0 unknown until updated, then 1 not required
    public int b() {
        return updated ? 1 : 0;
    }

    public void requestConsentInfoUpdate(AsyncResultListener onSuccess) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!a.b.contains("consent_status")) a.b.edit().putInt("consent_status", 1).apply();
            updated = true;
            onSuccess.reportConsentStatus();
        });
    }
}
