// Stand-in for the ads SDK's logger.
package logging;

import android.util.Log;

public final class Logger {
    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
