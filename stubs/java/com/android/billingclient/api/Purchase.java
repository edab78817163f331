// Stand-in for Play Billing's Purchase (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productType;
    private final String mProductId;
    private final String mPurchaseToken;
    private final long mPurchaseTime;
    private final boolean mAutoRenewing;
    boolean acknowledged;

    Purchase(String productType, String productId, String purchaseToken, long purchaseTime) {
        this.productType = productType;
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
        mAutoRenewing = BillingClient.ProductType.SUBS.equals(productType);
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
