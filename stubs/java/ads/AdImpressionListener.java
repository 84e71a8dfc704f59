// Stand-in for the ads SDK's paid-event listener.
package ads;

import h3.i;

public interface AdImpressionListener {
    void onAdImpression(i adValue);
}
