// Stand-in for the ads SDK's reward listener.
package ads;

import com.google.android.gms.internal.ads.bg;

public interface AdEventListener {
    void onRewardEarned(bg reward);
}
