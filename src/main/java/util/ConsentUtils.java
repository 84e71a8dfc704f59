package util;

// Small text helpers shared by the plugins.
public final class ConsentUtils {
    private ConsentUtils() {
    }

    // prefixedCode(6, "compra: ") → "compra: 6"
    public static String prefixedCode(int code, String prefix) {
        return prefix + code;
    }
}
