// Stand-in for the ads SDK's served ad (shrunk name) and its ad server on this machine: a load
// succeeds for a non-empty ad unit id and fails for an empty one; a show opens, pays one
// impression, rewards (rewarded kinds) and closes.
package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.UUID;
import java.util.function.Function;

import ads.AdEventListener;
import d4.b_2;
import h3.i;
import h3.m_2;
import h3.v_2;
import internal.AdResponseService;
import internal.ResponseInfoPayload;
import n3.q2_2;

public class hw implements AdResponseService {
    public final ResponseInfoPayload payload;
    public q2_2 paid;

    public hw(ResponseInfoPayload payload) {
        this.payload = payload;
    }

    public ResponseInfoPayload h() throws RemoteException {
        return payload;
    }

    @Override
    public ResponseInfoPayload getResponseInfo() throws RemoteException {
        return payload;
    }

    public void u2(q2_2 listener) throws RemoteException {
        paid = listener;
    }

    /** Loads an ad on the main thread's next turn; ad makes the SDK's ad object around it. */
    public static void load(String adUnitId, b_2 callback, Function<hw, Object> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.b(new m_2(1, "Invalid request: the ad unit id is empty"));
            } else {
                callback.d(ad.apply(new hw(new ResponseInfoPayload("local", UUID.randomUUID().toString()))));
            }
        });
    }

    public void show(v_2 screen, AdEventListener reward) {
        if (screen != null) screen.e();
        // A stand-in impression earns nothing: value 0, precision unknown.
        if (paid != null) paid.a(new i(0, "USD", 0L));
        if (reward != null) reward.onRewardEarned(new bg(new cw("reward", 1)));
        if (screen != null) screen.a();
    }
}
