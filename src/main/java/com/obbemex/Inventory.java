package com.obbemex;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reported and the product details it listed, looked up by product id.
 * A null list or map counts as empty.
 */
public class Inventory {

    private final List<Purchase> mPurchases;
    private final Map<String, ProductDetails> mSkuDetails;

    public Inventory(List<Purchase> purchases) {
        this(purchases, null);
    }

    public Inventory(List<Purchase> purchases, Map<String, ProductDetails> skuDetails) {
        mPurchases = purchases == null ? new ArrayList<Purchase>() : purchases;
        mSkuDetails = skuDetails == null ? Collections.<String, ProductDetails>emptyMap() : skuDetails;
    }

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }

    /**
     * The first purchase that holds the product, or null.
     */
    public Purchase getPurchase(String sku) {
        for (Purchase purchase : mPurchases) {
            if (purchase.getProducts().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    public ProductDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
