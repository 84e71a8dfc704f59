// Stand-in for Google Play Billing's Purchase. Only tests make purchases (for the store's owned
// list or a flow answer); the flow adds the account id it was given.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String token;
    private final int state;
    private final List<String> products;
    private final long time = System.currentTimeMillis();
    AccountIdentifiers account;

    public Purchase(String token, int state, String... products) {
        this.token = token;
        this.state = state;
        this.products = Arrays.asList(products);
    }

    public String getPurchaseToken() {
        return token;
    }

    public int getPurchaseState() {
        return state;
    }

    public List<String> getProducts() {
        return products;
    }

    /** Play gives a pending purchase no order id yet. */
    public String getOrderId() {
        return state == PurchaseState.PURCHASED ? "GPA." + token : null;
    }

    /**
     * Here this is always false and the quantity is always 1, while the real Purchase reports
     * whether it was acknowledged and how many were bought.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public int getQuantity() {
        return 1;
    }

    public long getPurchaseTime() {
        return time;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return account;
    }
}
