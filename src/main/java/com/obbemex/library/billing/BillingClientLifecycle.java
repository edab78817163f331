/*
 * Wraps a single Play Billing client for the whole process and exposes its results as LiveData. It
 * must be registered as a lifecycle observer: ON_CREATE builds the client and starts the
 * connection, and a successful setup callback triggers queryPurchases. That fetches subscription
 * then in-app purchases, and subscription then in-app product details, through chained async
 * callbacks. Purchases from those queries and from onPurchasesUpdated are posted to purchases, and
 * the merged product details map to skusWithProductDetails. Callers use launchBillingFlow and
 * acknowledgePurchase once the client exists, and ON_DESTROY closes the connection.
 */
package com.obbemex.library.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle-aware wrapper around the Google Play BillingClient.
 */
public class BillingClientLifecycle implements
        LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener{

    private static final String TAG = "BillingLifecycle";

    /**
     * Null until create runs, so queryPurchases, launchBillingFlow, acknowledgePurchase and
     * destroy must only be called after ON_CREATE.
     */
    private BillingClient billingClient;
    private Application app;

    /**
     * Data sources
     */
    public MutableLiveData<Map<String, ProductDetails>> skusWithProductDetails = new MutableLiveData<>();
    /**
     * Both LiveData fields are written only through postValue from billing callbacks; purchases
     * can receive null when a purchase update arrives without a list.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    /**
     * Known in-app and subscription product IDs
     */
    List<String> iapSkus = new ArrayList<>();
    /**
     * Product IDs for queryProductDetails: in-app IDs are queried as INAPP and subscription IDs as
     * SUBS, both lists filled once in the constructor.
     */
    final List<String> subSkus = new ArrayList<>();

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * Private so instances come only from getInstance; it keeps the Application for building the
     * client later and fills three in-app and four subscription IDs.
     */
    private BillingClientLifecycle(Application app) {
        this.app = app;
        iapSkus.add("lifetimepurchase");
        iapSkus.add("lifetimepurchase25");
        iapSkus.add("lifetimepurchase50");
        subSkus.add("monthlysub");
        subSkus.add("yearlysub");
        subSkus.add("yearlysub25");
        subSkus.add("yearlysub50");
    }

    /**
     * Turns each ID into a product entry of the one given type, so subscription and in-app IDs
     * need separate calls.
     */
    private QueryProductDetailsParams buildQueryProductDetailsParams(List<String> productList, final String productType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String  product: productList) {
                     products.add(QueryProductDetailsParams.Product.newBuilder()
                                  .setProductId(product)
                                  .setProductType(productType).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    /**
     * Returns the first pricing phase of the "freetrial" offer, or null if there is none.
     */
    public static ProductDetails.PricingPhase getFreeTrialPhase(ProductDetails productDetails) {
        // Offer details exist only for subscription products, so an in-app product gives null here
        // and the method returns null. A "freetrial" offer with an empty phase list is skipped and
        // the loop moves on to later offers.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            for (ProductDetails.SubscriptionOfferDetails offer: offers) {
                if (    offer.getOfferId() != null
                        && offer.getOfferId().equals("freetrial")) {
                    List<ProductDetails.PricingPhase> pricingPhases = offer.getPricingPhases().getPricingPhaseList();
                    if (pricingPhases != null && !pricingPhases.isEmpty()) {
                        return pricingPhases.get(0);
                    }
                }
            }
        }
        return null;
    }

    public static BillingClientLifecycle getInstance(Application app) {
        // Only the first caller's Application is kept; later calls get the existing instance
        // whatever they pass.
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * logAcknowledgementStatus
     *
     * Log the number of purchases that are acknowledged and not acknowledged.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;

        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged())
                ack_yes++;
            else
                ack_no++;
        }

        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }

    /**
     * ProcessProductPurchases
     * <p>
     * Queries subscription and in-app purchases and processes them together.
     */
    private void processProductPurchases() {
        // The in-app query starts inside the subscription callback, so both lists are in hand when
        // they are merged, subscriptions first, and passed on in a single call.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                     @NonNull List<Purchase> subList) {

                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            List<Purchase> purchaseList = new ArrayList<>();
                                           purchaseList.addAll(subList);
                                           purchaseList.addAll(list);
                            processPurchases(purchaseList);
                        }
                    });
                }
        });
    }

    private void processPurchases(List<Purchase> purchaseList) {
        if (purchaseList != null)
            Log.d(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
        else
            Log.d(TAG, "processPurchases: with no purchases");

        // postValue is used because this runs on billing callback threads; observers may see only
        // the latest of several quick posts.
        purchases.postValue(purchaseList);
        if(purchaseList != null) logAcknowledgementStatus(purchaseList);
    }

    /**
     * Query Google Play Billing for existing purchases and product details.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: SUBS and INAPP");

        // Purchases and product details run as two independent async chains, so their LiveData
        // updates may arrive in either order.
        processProductPurchases();
        queryProductDetails();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * launchBillingFlow
     *
     * @param activity is used to present billing flow
     * @param params is a configured instance of BillingFlowParams
     * @return the response code from launchBillingFlow
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        // The returned code reflects only whether the flow launched; the purchase outcome arrives
        // later through onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());

        return responseCode;
    }

    /**
     * onBillingSetupFinished
     *
     * This method is called when setup completes.
     * @param billingResult the result of the setup
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Only an OK setup triggers the initial queries; any other code leaves both LiveData
        // fields without a value.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            //The billing client is ready. You can query purchases here.
            queryPurchases();
        }
    }

    /**
     * onPurchasesUpdated
     *
     * Called by the Billing Library when new purchases are detected.
     * @param billingResult the response code and debug message of the billing interaction
     * @param purchasesList is a list of Purchase objects representing each purchase
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
        // Only OK updates the purchases LiveData, posting null when the list is null; canceled,
        // already-owned and developer-error responses are just logged, and any other code is
        // ignored.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchasesList == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchasesList);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * Query Google Play Billing for in-app items and subscriptions.
     */
    private void queryProductDetails() {
        // query the details of all subscriptions first
        billingClient.queryProductDetailsAsync(buildQueryProductDetailsParams(subSkus, BillingClient.ProductType.SUBS),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetails_Map) {
                        // The in-app query runs only after subscription details succeed; on
                        // failure there is no in-app query and no map is posted.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // then query the details of all in-app items
                            billingClient.queryProductDetailsAsync(buildQueryProductDetailsParams(iapSkus, BillingClient.ProductType.INAPP),
                                    new BillingClientLifecycle.InAppProductDetailsResponseListener(productDetails_Map));
                        } else {
                            Log.w(TAG, "onSkuDetailsResponse: SkuDetails failed");
                        }
                    }
                });
    }

    /**
     * Carries the subscription details into the in-app callback: the constructor seeds a map keyed
     * by product ID, and the response adds in-app entries before posting the merged map. An ID
     * present in both lists keeps the in-app entry, since it is put second.
     */
    class InAppProductDetailsResponseListener implements ProductDetailsResponseListener {

        private Map<String, ProductDetails> newSkusDetailList = new HashMap<>();

        InAppProductDetailsResponseListener(List<ProductDetails> productDetails_Map) {
            for (ProductDetails skuDetails : productDetails_Map) {
                newSkusDetailList.put(skuDetails.getProductId(), skuDetails);
            }
        }

        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetails_Map) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // A null list posts an empty map in place of the subscription entries; a non-OK
                // in-app result posts nothing.
                if (productDetails_Map == null) {
                    skusWithProductDetails.postValue(Collections.<String, ProductDetails>emptyMap());
                } else {
                    for (ProductDetails skuDetails : productDetails_Map) {
                        newSkusDetailList.put(skuDetails.getProductId(), skuDetails);
                    }
                    // Map is assembled. process the map.
                    skusWithProductDetails.postValue(newSkusDetailList);
                }
            }
        }
    }

    /**
     * acknowledgePurchase
     *
     * Acknowledges the purchase with the given token.
     *
     * @param purchaseToken the token of the purchase to acknowledge
     */
    public void acknowledgePurchase(String purchaseToken) {
        // The response is only logged, so callers learn nothing of success or failure from this
        // method, and purchases is not refreshed afterward.
        Log.d(TAG, "acknowledgePurchase");

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // The client reports purchase updates to this object's onPurchasesUpdated;
        // enablePendingPurchases is set on the builder before build.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // A freshly built client is not yet connected, so startConnection runs and its outcome
        // arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // endConnection runs only for a ready client; the singleton keeps its billingClient
        // reference, and a later ON_CREATE builds a new one.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
