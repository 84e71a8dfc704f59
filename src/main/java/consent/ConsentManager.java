/*
 * Holds one a3_2 built from the given context; AnalyticsLogger creates it in load() and asks it
 * for consent updates.
 */
package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.a3_2;

// The consent SDK's consent information for this app.
public final class ConsentManager {
    public final a3_2 consentInformation;

    public ConsentManager(Context context) {
        this.consentInformation = new a3_2(context);
    }
}
