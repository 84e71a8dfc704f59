/*
 * Reports the display's current mode and lets JavaScript request a refresh rate. info and setRate
 * both do their work on the UI thread. setRate picks a supported mode of the same physical size,
 * within 2 Hz of the request, that counts as seamless from the active mode. It writes that mode's
 * id and rate into the window's preferred-mode attributes and answers with the same description
 * info returns, plus the rate applied; a rate of 0 clears the preference.
 */
package com.belnoren.app;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.annotation.CapacitorPlugin;

// Taxa de atualização da tela via Display API.
@CapacitorPlugin(name = "NoturnoHz")
public class DisplayRatePlugin extends Plugin {

    // Monta { api, hz, modeId, w, h, modes, pref } da tela atual.
    private static JSObject describe(final Activity activity) {
        final JSObject out = new JSObject();
        // api is always present; the other fields are added only when a display is found.
        out.put("api", Build.VERSION.SDK_INT);
        final Display display = display(activity);
        if (display == null) return out;
        final Display.Mode mode = display.getMode();
        out.put("hz", display.getRefreshRate());
        out.put("modeId", mode.getModeId());
        out.put("w", mode.getPhysicalWidth());
        out.put("h", mode.getPhysicalHeight());
        final JSArray modes = new JSArray();
        for (final Display.Mode m : display.getSupportedModes()) {
            if (sameSize(mode, m) && seamless(mode, m)) {
                // Rates are rounded to two decimals, so 59.94006 becomes 59.94; only same-size
                // modes that pass seamless are listed.
                modes.put(Double.valueOf(Math.round(m.getRefreshRate() * 100f) / 100.0));
            }
        }
        out.put("modes", modes);
        // The mode id last requested on this window, 0 when there is no preference.
        out.put("pref", activity.getWindow().getAttributes().preferredDisplayModeId);
        return out;
    }

    private static Display display(final Activity activity) {
        // getDisplay exists from API 30; on older versions, or when it throws or returns null, the
        // default display is used.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                final Display d = activity.getDisplay();
                if (d != null) return d;
            } catch (Throwable ignored) {}
        }
        return activity.getWindowManager().getDefaultDisplay();
    }

    /** Escolhe o modo suportado do mesmo tamanho, sem transição visível, mais próximo do Hz pedido (até 2 Hz de diferença). */
    private static Display.Mode pick(final Display display, final float hz) {
        final Display.Mode active = display.getMode();
        Display.Mode best = null;
        for (final Display.Mode m : display.getSupportedModes()) {
            if (!sameSize(active, m)) continue;
            // A request of 60 with modes at 59.94, 60 and 90 keeps the first two and picks 60 as
            // closest; on equal distance the earlier mode stays, because the comparison is strict.
            if (Math.abs(m.getRefreshRate() - hz) > 2f) continue;
            // requer seamless em relação ao modo ativo.
            if (!seamless(active, m)) continue;
            if (best == null || Math.abs(m.getRefreshRate() - hz) < Math.abs(best.getRefreshRate() - hz)) {
                best = m;
            }
        }
        // Null when no mode qualifies; setRate then falls back to no preference.
        return best;
    }

    private static boolean sameSize(final Display.Mode a, final Display.Mode b) {
        return a.getPhysicalWidth() == b.getPhysicalWidth()
            && a.getPhysicalHeight() == b.getPhysicalHeight();
    }

    /** Mesmo modo, API abaixo de 31, ou taxa listada entre as alternativas do modo ativo. getAlternativeRefreshRates exige API 31. */
    private static boolean seamless(final Display.Mode active, final Display.Mode other) {
        if (other.getModeId() == active.getModeId()) return true;
        // Alternative rates can't be read below API 31, so every mode is accepted there.
        if (Build.VERSION.SDK_INT < 31) return true;
        for (final float rate : active.getAlternativeRefreshRates()) {
            // Rates within 0.5 Hz match, so a listed 60 matches a 59.94 mode.
            if (Math.abs(rate - other.getRefreshRate()) < 0.5f) return true;
        }
        return false;
    }

    // Estado atual da tela, lido na thread de UI.
    @PluginMethod
    public void info(final PluginCall call) {
        final Activity activity = getActivity();
        if (activity == null) { call.reject("sem tela", null, null); return; }
        // describe reads window attributes, so it is built on the UI thread.
        activity.runOnUiThread(() -> call.resolve(describe(activity)));
    }

    /** Pede uma taxa de atualização; 0 ou valor fora de (0, 1000) volta ao padrão do aparelho. */
    @PluginMethod
    public void setRate(final PluginCall call) {
        final AppCompatActivity activity = getActivity();
        if (activity == null) { call.reject("sem tela", null, null); return; }
        final Float requested = call.getFloat("hz", 0f);
        // Null, NaN, zero, negative values and values of 1000 or more all become 0.
        final float rate = requested != null && requested > 0f && requested < 1000f
            ? requested.floatValue() : 0f;
        activity.runOnUiThread(() -> {
            try {
                final Display display = display(activity);
                int modeId = 0; // 0: sem preferência, o aparelho decide.
                float hz = 0f;
                if (rate > 0f && display != null) {
                    final Display.Mode mode = pick(display, rate);
                    if (mode != null) { modeId = mode.getModeId(); hz = mode.getRefreshRate(); }
                }
                final Window window = activity.getWindow();
                final WindowManager.LayoutParams params = window.getAttributes();
                // Attributes are written back only when the mode id or rate actually changes.
                if (params.preferredDisplayModeId != modeId || params.preferredRefreshRate != hz) {
                    params.preferredDisplayModeId = modeId;
                    params.preferredRefreshRate = hz;
                    window.setAttributes(params);
                }
                final JSObject ret = describe(activity);
                // The chosen mode's rate, or 0 when no mode matched or the device default was
                // requested.
                ret.put("set", hz);
                call.resolve(ret);
            } catch (Throwable th) {
                // Any error on the UI thread rejects the call with its message.
                call.reject("taxa da tela: " + th.getMessage(), null, null);
            }
        });
    }
}
