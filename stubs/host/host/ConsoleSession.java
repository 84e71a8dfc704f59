// The console host's session: runs the app under Robolectric and reads JS-side calls from
// standard input, one a line, printing every answer and event.
package host;

import android.view.Display;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {
    @Test
    public void run() throws Exception {
        // -Dupdates.dir=FOLDER starts the update-server stand-in, serving FOLDER as https://updates.example/ota/.
        String updates = System.getProperty("updates.dir");
        if (updates != null) {
            new UpdateServer(Path.of(updates));
            System.out.println("update server: " + updates + " at https://updates.example/ota/");
        }
        // The device: one screen size at 60, 90 and 120 Hz, switching seamlessly among them.
        displayModes(new Display.Mode(1, 1080, 2400, 60f, new float[] {90f, 120f}, new int[0]),
                new Display.Mode(2, 1080, 2400, 90f, new float[] {60f, 120f}, new int[0]),
                new Display.Mode(3, 1080, 2400, 120f, new float[] {60f, 90f}, new int[0]));
        JsSide js = new JsSide(System.out::println);
        js.start();
        System.out.println("ready: Plugin.method {json} | pause | resume | restart | wait S | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 2);
            try {
                switch (parts[0]) {
                    case "quit": return;
                    case "pause": js.pause(); break;
                    case "resume": js.resume(); break;
                    case "restart": js.restart(); break;
                    case "wait": js.advance(Long.parseLong(parts[1].trim())); break;
                    default:
                        if (!parts[0].contains(".")) throw new IllegalArgumentException("unknown command");
                        if (!js.call(parts[0], parts.length > 1 ? parts[1] : "{}").isSettled()) {
                            System.out.println(parts[0] + " pending");
                        }
                }
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /** Gives the default display these supported modes, the first one active (Robolectric's has none). */
    public static void displayModes(Display.Mode... modes) {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
        // The active mode is looked up among the display's full mode list, which only this sets.
        ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY),
                ClassParameter.from(Consumer.class, (Consumer<DisplayConfig>) c -> {
                    c.supportedModes = modes;
                    c.modeId = c.defaultModeId = modes[0].getModeId();
                }));
    }
}
