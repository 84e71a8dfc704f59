// Stand-in for the ads SDK's paid-event listener wrapper (shrunk name).
package n3;

import ads.AdImpressionListener;
import h3.i;

public class q2_2 {
    private final AdImpressionListener listener;

    public q2_2(AdImpressionListener listener) {
        this.listener = listener;
    }

    public void a(i value) {
        listener.onAdImpression(value);
    }
}
