/*
 * Two static string helpers with no state: one turns a status code into a name, the other puts a
 * prefix before a number.
 */
package util;

// Small text helpers shared by the plugins.
public final class ConsentUtils {
    private ConsentUtils() {
    }

    // The consent SDK's privacy options requirement: 2 required, 1 not required, else unknown.
    public static String privacyOptionsStatusName(int status) {
        // Any other code, for example 0 or 3, gives UNKNOWN.
        return status == 2 ? "REQUIRED" : status == 1 ? "NOT_REQUIRED" : "UNKNOWN";
    }

    // prefixedCode(6, "compra: ") → "compra: 6"
    public static String prefixedCode(int code, String prefix) {
        return prefix + code;
    }
}
