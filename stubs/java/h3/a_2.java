// Stand-in for the ads SDK's AdError (shrunk name): a code and a message.
package h3;

public class a_2 {
    public final int a;
    public final String b;

    public a_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
