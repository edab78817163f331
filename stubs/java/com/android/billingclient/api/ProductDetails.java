// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): one plain price per product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimeOffer;
    private final List<SubscriptionOfferDetails> mSubscriptionOffers;

    /** A subscription gets one base offer (no offer id) with one phase; an in-app product a one-time price. */
    ProductDetails(String productId, String productType) {
        mProductId = productId;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            boolean yearly = productId.contains("year");
            PricingPhase phase = new PricingPhase(yearly ? 9_990_000L : 1_990_000L, yearly ? "P1Y" : "P1M");
            mSubscriptionOffers = Collections.singletonList(
                    new SubscriptionOfferDetails(null, "offer-" + productId, Collections.singletonList(phase)));
            mOneTimeOffer = null;
        } else {
            mSubscriptionOffers = null;
            mOneTimeOffer = new OneTimePurchaseOfferDetails(19_990_000L);
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOffers;
    }

    static String format(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000d);
    }

    public static class OneTimePurchaseOfferDetails {
        private final long mPriceAmountMicros;

        OneTimePurchaseOfferDetails(long priceAmountMicros) {
            mPriceAmountMicros = priceAmountMicros;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getFormattedPrice() {
            return format(mPriceAmountMicros);
        }
    }

    public static class SubscriptionOfferDetails {
        private final String mOfferId;
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerId, String offerToken, List<PricingPhase> phases) {
            mOfferId = offerId;
            mOfferToken = offerToken;
            mPricingPhases = new PricingPhases(phases);
        }

        public String getOfferId() {
            return mOfferId;
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mList;

        PricingPhases(List<PricingPhase> list) {
            mList = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mList;
        }
    }

    public static class PricingPhase {
        private final long mPriceAmountMicros;
        private final String mBillingPeriod;

        PricingPhase(long priceAmountMicros, String billingPeriod) {
            mPriceAmountMicros = priceAmountMicros;
            mBillingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getFormattedPrice() {
            return format(mPriceAmountMicros);
        }

        public String getBillingPeriod() {
            return mBillingPeriod;
        }
    }
}
