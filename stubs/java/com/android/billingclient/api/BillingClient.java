// Stand-in for Google Play Billing's BillingClient, the Play Store's billing service (the real one
// needs the Play Store app). This store answers unpaid: the connection succeeds, nothing is for sale
// or owned, and a purchase flow answers USER_CANCELED, until a test's own call (the static methods
// at the end) puts products, owned purchases, a flow answer or a setup answer into it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    /**
     * Only codes 0 to 8 exist here; the real class also has SERVICE_DISCONNECTED (-1),
     * FEATURE_NOT_SUPPORTED (-2) and NETWORK_ERROR (12).
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The store, shared by every client as the Play service is.
    private static final List<ProductDetails> forSale = new ArrayList<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static int setupCode = BillingResponseCode.OK;
    private static int flowCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> flowPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Checks nothing and ignores the context and the pending-purchases and reconnection
         * settings, while the real builder throws when no purchases listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers on the main thread, as the service does, with the setup answer in force then. */
    public void startConnection(BillingClientStateListener l) {
        stateListener = l;
        main.post(() -> {
            ready = setupCode == BillingResponseCode.OK;
            if (ready) connected.add(this);
            l.onBillingSetupFinished(new BillingResult(setupCode));
        });
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    /**
     * Answers OK even before startConnection has finished or after endConnection, as do the other
     * queries, consume and the flow here; the real client answers SERVICE_DISCONNECTED when it is
     * not ready.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            for (ProductDetails pd : forSale) {
                if (pd.getProductId().equals(p.id) && pd.getProductType().equals(p.type)) found.add(pd);
            }
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> found = new ArrayList<>();
        owned.forEach((p, type) -> { if (type.equals(params.type)) found.add(p); });
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Removes the owned purchase of that token; ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean had = owned.keySet().removeIf(p -> p.getPurchaseToken().equals(params.token));
        int code = had ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(new BillingResult(code), params.token));
    }

    /**
     * Opens the flow: the flow answer set by a test (or USER_CANCELED) comes to the purchases
     * listener; the answer's purchases of the flow's product carry the flow's account id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.products.get(0).details.getProductId();
        int code = flowCode;
        List<Purchase> got = flowPurchases;
        flowCode = BillingResponseCode.USER_CANCELED;
        flowPurchases = new ArrayList<>();
        for (Purchase p : got) {
            if (p.getProducts().contains(id) && params.account != null) p.account = new AccountIdentifiers(params.account);
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), got.isEmpty() ? null : got));
        // Always OK, and the activity and the offer token are ignored, while the real call returns
        // an error result when the flow cannot be shown.
        return new BillingResult(BillingResponseCode.OK);
    }

    // ---- Only tests call these: they fill or empty the store. ----

    public static void sell(ProductDetails... products) {
        forSale.addAll(Arrays.asList(products));
    }

    public static void own(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    /** The next purchase flow answers this code with these purchases. */
    public static void answerNextFlow(int code, Purchase... purchases) {
        flowCode = code;
        flowPurchases = new ArrayList<>(Arrays.asList(purchases));
    }

    /** Connections started from now on finish with this code. */
    public static void answerSetup(int code) {
        setupCode = code;
    }

    /** The service drops every connection, as when Play is updated or killed. */
    public static void dropConnections() {
        for (BillingClient c : new ArrayList<>(connected)) {
            c.endConnection();
            c.stateListener.onBillingServiceDisconnected();
        }
    }

    public static void reset() {
        dropConnections();
        forSale.clear();
        owned.clear();
        setupCode = BillingResponseCode.OK;
        answerNextFlow(BillingResponseCode.USER_CANCELED);
    }
}
