// Stand-in for the ads SDK's AdValue (shrunk name): what one impression paid.
package h3;

public class i {
    public final int precisionType;
    public final String currencyCode;
    public final long valueMicros;

    public i(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }
}
