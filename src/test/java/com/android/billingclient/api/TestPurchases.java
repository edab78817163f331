package com.android.billingclient.api;

/** The only way to fill the billing stand-in's store: tests make the app paid with it. */
public final class TestPurchases {

    private TestPurchases() {
    }

    /** The store holds a completed, unacknowledged purchase of this product. */
    public static void add(String productType, String productId) {
        BillingClient.sPurchases.add(new Purchase(productType, productId, "token-" + productId, System.currentTimeMillis()));
    }

    /** The store holds no purchases again. */
    public static void clear() {
        BillingClient.sPurchases.clear();
    }
}
