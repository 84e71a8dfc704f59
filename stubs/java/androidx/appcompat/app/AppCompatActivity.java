// Stand-in for androidx.appcompat's AppCompatActivity: the plain Activity that Capacitor's
// BridgeActivity builds on, which is all this app uses of it.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, while the real AppCompatActivity sits on FragmentActivity and adds
 * fragments and the support action bar.
 */
public class AppCompatActivity extends Activity {
}
