package com.belnoren.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

// Orientação da tela escolhida pelo JS, guardada nas preferências do app
// para ser reaplicada quando a Activity volta.
@CapacitorPlugin(name = "NoturnoTela")
public class ScreenRotationPlugin extends Plugin {

    private static final String PREFS = "noturno_tela";
    private static final String KEY_FREE = "rotateFree";
    private static final String KEY_ORIENT = "orientacao";

    // h = paisagem, v = retrato; sem escolha gravada vale h.
    public static boolean isPortrait(Context ctx) {
        // Anything other than "v", and no saved value, means landscape.
        return "v".equals(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ORIENT, "h"));
    }

    // setOrientation { o: 'h' | 'v' } → grava a escolha e aplica agora.
    @PluginMethod
    public void setOrientation(PluginCall call) {
        // Any value other than "v", including a missing one, is treated as landscape.
        final boolean portrait = "v".equals(call.getString("o", "h"));
        Activity activity = getActivity();
        if (activity == null) {
            call.reject("sem tela");
            return;
        }
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ORIENT, portrait ? "v" : "h").apply();
        // The orientation is applied on the UI thread and the call resolves only after it is
        // applied.
        activity.runOnUiThread(() -> {
            applyOrientation(activity, portrait);
            JSObject r = new JSObject();
            r.put("o", portrait ? "v" : "h");
            call.resolve(r);
        });
    }

    // Retrato ou paisagem, girando pelo sensor entre os dois lados.
    public static void applyOrientation(Activity activity, boolean portrait) {
        activity.setRequestedOrientation(
                portrait
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // setRotation { free } → só grava a preferência.
    @PluginMethod
    public void setRotation(PluginCall call) {
        // A missing or null free counts as false.
        boolean free = Boolean.TRUE.equals(call.getBoolean("free", Boolean.FALSE));
        Context ctx = getActivity();
        // Without an activity nothing is saved, but the call still resolves with the requested
        // value.
        if (ctx != null) ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FREE, free).apply();
        JSObject r = new JSObject();
        r.put("free", free);
        call.resolve(r);
    }
}
