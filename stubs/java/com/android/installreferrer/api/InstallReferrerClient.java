// Stand-in for Play's Install Referrer library: the client that asks the Play Store app how the app
// was installed. There is no Play Store here, so it answers the code and referrer a test set
// (setResponse) or a run set (-Dinstall.referrer=TEXT answers OK with TEXT, -Dinstall.referrer.code=N
// answers code N), and SERVICE_UNAVAILABLE when none is set.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    /**
     * Lacks SERVICE_DISCONNECTED (-1) and PERMISSION_ERROR (4), which the real response codes
     * include.
     */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    private static Integer code;
    private static String referrer;

    /** What the Play Store answers from now on; a null code goes back to the run's setting. */
    public static void setResponse(Integer code, String referrer) {
        InstallReferrerClient.code = code;
        InstallReferrerClient.referrer = referrer;
    }

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** Binds to the Play Store: the setup result arrives later on the main looper. */
    public void startConnection(InstallReferrerStateListener listener) {
        final int answer = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = answer == InstallReferrerResponse.OK;
            listener.onInstallReferrerSetupFinished(answer);
        });
    }

    private static int answer() {
        if (code != null) return code;
        String runCode = System.getProperty("install.referrer.code");
        if (runCode != null) return Integer.parseInt(runCode.trim());
        return System.getProperty("install.referrer") != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE;
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) throw new IllegalStateException("Service not connected.");
        return new ReferrerDetails(code != null ? referrer : System.getProperty("install.referrer"));
    }

    /**
     * Nothing here ever calls onInstallReferrerServiceDisconnected, while the real client does so
     * when the Play Store service goes away.
     */
    public void endConnection() {
        connected = false;
    }
}
