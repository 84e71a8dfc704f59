package util;

public final class ConsentUtils {
    // The consent SDK's privacy options requirement: 2 required, 1 not required, else unknown.
    public static String privacyOptionsStatusName(int status) {
        return status == 2 ? "REQUIRED" : status == 1 ? "NOT_REQUIRED" : "UNKNOWN";
    }
}
