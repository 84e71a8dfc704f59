// Stand-in for Google Play Billing's purchases listener: purchase flows and new purchases answer here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
