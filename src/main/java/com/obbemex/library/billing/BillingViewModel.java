package com.obbemex.library.billing;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.obbemex.library.utils.BillingUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns a purchase request into the events the subscription screen acts on: the billing flow to
 * launch, or the Play Store page of a subscription the user already holds.
 */
public class BillingViewModel extends AndroidViewModel {

    private static final String TAG = "BillingViewModel";

    public final MutableLiveData<BillingFlowParams> buyEvent = new MutableLiveData<>();
    public final MutableLiveData<String> openPlayStoreSubscriptionsEvent = new MutableLiveData<>();

    private final BillingClientLifecycle mBilling;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        mBilling = BillingClientLifecycle.getInstance(application);
    }

    /**
     * Uses the product details the billing client last posted. A subscription buys its free trial
     * offer when there is one, otherwise its first offer. Nothing starts while the details of the
     * product are unknown.
     */
    public void buy(String sku) {
        if (BillingUtils.isPurchased(mBilling.purchases.getValue(), sku)
                && mBilling.subSkus.contains(sku)) {
            openPlayStoreSubscriptionsEvent.setValue(sku);
            return;
        }

        Map<String, ProductDetails> details = mBilling.skusWithProductDetails.getValue();
        ProductDetails productDetails = details == null ? null : details.get(sku);
        if (productDetails == null) {
            Log.e(TAG, "buy: no product details for " + sku);
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder product =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            ProductDetails.SubscriptionOfferDetails chosen = offers.get(0);
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if ("freetrial".equals(offer.getOfferId())) {
                    chosen = offer;
                }
            }
            product.setOfferToken(chosen.getOfferToken());
        }

        buyEvent.setValue(BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .build());
        // Delivered once: a screen that observes again later gets null and starts no flow.
        buyEvent.setValue(null);
    }
}
