// Stand-in for the consent SDK's consent-info update success listener.
package listener;

public interface AsyncResultListener {
    void reportConsentStatus();
}
