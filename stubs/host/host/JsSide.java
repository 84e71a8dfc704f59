// Stand-in for the game's JS side: starts MainActivity under Robolectric, calls plugins through
// the bridge as the WebView would, and keeps every answer and event the bridge sends back.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnoren.app.MainActivity;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public final class JsSide {
    private static final long SETTLE_MS = 30_000;
    /** Every line the bridge sent: "Plugin.method resolve {...}", "... reject CODE msg", "Plugin event name {...}". */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;

    public JsSide(Consumer<String> echo) {
        Bridge.jsSide = line -> {
            lines.add(line);
            echo.accept(line);
        };
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(null);
        return activity();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public Bridge bridge() {
        return activity().getBridge();
    }

    /** Calls plugin.method with a JSON argument and waits until it is answered and the app is idle. */
    public PluginCall call(String pluginMethod, String json) throws JSONException {
        int dot = pluginMethod.indexOf('.');
        JSObject data = new JSObject(json == null || json.isBlank() ? "{}" : json);
        PluginCall call = bridge().callPluginMethod(pluginMethod.substring(0, dot), pluginMethod.substring(dot + 1), data);
        // A WebView's plugin call returns a promise at once, but this call blocks: settle idles
        // the main looper until the call is settled and stays so for five passes in a row, or
        // until 30 seconds of wall time run out, and then returns the call, answered or not.
        settle(call);
        return call;
    }

    public void pause() {
        controller.pause();
        settle(null);
    }

    public void resume() {
        controller.resume();
        settle(null);
    }

    /** Closes the activity and opens it again, as a new launch of the app does. */
    public MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Lets the main looper's clock run on by the given seconds. */
    public void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle(null);
    }

    /** Runs the main looper until the call is answered (or the wait is up), then until a quiet moment. */
    private void settle(PluginCall call) {
        long end = System.currentTimeMillis() + SETTLE_MS;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = call == null || call.isSettled() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
