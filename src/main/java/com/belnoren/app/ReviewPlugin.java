/*
 * Requests a Play in-app review and resolves every call with { asked, why }. request() checks for
 * an activity, a Play install and the busy flag, then fetches ReviewInfo and launches the flow on
 * the UI thread. busy is set before the asynchronous steps and cleared on each failure path or in
 * finishRequest, which resolves asked true. The launch's completion listener is an AdEventHandler
 * built with this plugin and the call.
 */
package com.belnoren.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.ads.callback.AdEventHandler;
import review.ReviewResultCallback;

// Play In-App Review. Só pede a avaliação em instalações vindas da Play, e
// nunca rejeita: responde { asked, why? }.
@CapacitorPlugin(name = "NoturnoReview")
public class ReviewPlugin extends Plugin {

    /**
     * The installer package that fromPlay compares against.
     */
    private static final String PLAY = "com.android.vending";

    // Só um fluxo de review por vez.
    private boolean busy = false;

    private static JSObject result(boolean asked, String why) {
        JSObject o = new JSObject();
        o.put("asked", asked);
        if (why != null) o.put("why", why);
        return o;
    }

    /**
     * API 30 and up use getInstallSourceInfo, older releases getInstallerPackageName; any
     * exception counts as not from Play.
     */
    private static boolean fromPlay(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            String installer = Build.VERSION.SDK_INT >= 30
                    ? pm.getInstallSourceInfo(ctx.getPackageName()).getInstallingPackageName()
                    : pm.getInstallerPackageName(ctx.getPackageName());
            return PLAY.equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    @PluginMethod
    public void request(PluginCall call) {
        Activity activity = getActivity();
        if (activity == null) {
            call.resolve(result(false, "sem tela"));
            return;
        }
        if (!fromPlay(activity)) {
            call.resolve(result(false, "fora da Play"));
            return;
        }
        // A second request while one is running resolves "ocupado" instead of starting another
        // flow.
        if (busy) {
            call.resolve(result(false, "ocupado"));
            return;
        }
        busy = true;

        Context appCtx = activity.getApplicationContext();
        // Prefers the application context for the manager; the activity is still what the flow is
        // launched on.
        ReviewManager manager =
                ReviewManagerFactory.create(appCtx != null ? appCtx : activity);

        // Pede o ReviewInfo e, com ele, abre o fluxo na thread da UI.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // Failing to get ReviewInfo frees busy and answers asked false.
            if (!task.isSuccessful()) {
                busy = false;
                call.resolve(result(false, "sem pedido"));
                return;
            }
            ReviewInfo info = task.getResult();
            activity.runOnUiThread(() -> {
                try {
                    // Only an exception thrown while starting the launch is caught here.
                    manager.launchReviewFlow(activity, info).addOnCompleteListener(new AdEventHandler(0, this, call));
                } catch (Exception e) {
                    busy = false;
                    call.resolve(result(false, "falhou"));
                }
            });
        });
    }

    // The launch flow's completion, handed back through AdEventHandler.requestReview.
    public static void finishRequest(ReviewPlugin plugin, PluginCall call, ReviewResultCallback done) {
        // Frees busy so a later request can run, then resolves asked true for the given call.
        plugin.busy = false;
        call.resolve(result(true, null));
    }
}
