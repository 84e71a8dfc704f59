// Stand-in for the ads SDK's log (shrunk name).
package s3;

import android.util.Log;

public class i {
    public static void i(String message, Throwable error) {
        Log.i("Ads", message, error);
    }
}
