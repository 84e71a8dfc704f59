// The start: runs ConsoleSession (the app under Robolectric, fed from standard input).
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Console {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ConsoleSession.class);
        for (Failure failure : result.getFailures()) System.out.println("failed: " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
