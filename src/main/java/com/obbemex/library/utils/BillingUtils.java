package com.obbemex.library.utils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingUtils {

    /**
     * True when a completed purchase holds the product. Pending purchases do not count.
     */
    public static boolean isPurchased(List<Purchase> purchases, String sku) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The highest priced phase among all offers of a subscription, which is its regular price
     * rather than a trial or an introductory one. Null for null details or a product with no
     * subscription offers.
     */
    public static ProductDetails.PricingPhase getMostPricedOfferPhase(ProductDetails details) {
        if (details == null || details.getSubscriptionOfferDetails() == null) return null;
        ProductDetails.PricingPhase most = null;
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                if (most == null || phase.getPriceAmountMicros() > most.getPriceAmountMicros()) {
                    most = phase;
                }
            }
        }
        return most;
    }
}
