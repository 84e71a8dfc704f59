// Stand-in for the ads SDK's load error (shrunk name).
package h3;

public class m_2 extends a_2 {
    public m_2(int code, String message) {
        super(code, message);
    }
}
