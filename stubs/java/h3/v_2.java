// Stand-in for the ads SDK's full-screen content callback (shrunk name).
package h3;

public abstract class v_2 {
    // closed
    public void a() {
    }

    // failed to show
    public void c(a_2 error) {
    }

    // opened
    public void e() {
    }
}
