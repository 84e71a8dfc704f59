// The console host's session: runs the app under Robolectric and reads JS-side calls from
// standard input, one a line, printing every answer and event.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
