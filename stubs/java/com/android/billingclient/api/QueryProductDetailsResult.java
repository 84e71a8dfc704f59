// Stand-in for Google Play Billing's product-details query result.
package com.android.billingclient.api;

import java.util.List;

/**
 * Gives no list of unfetched products, which the real result also has.
 */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> list;

    QueryProductDetailsResult(List<ProductDetails> list) {
        this.list = list;
    }

    public List<ProductDetails> getProductDetailsList() {
        return list;
    }
}
