// Stand-in for Play Billing's BillingClient (com.android.billingclient.api): a store that lists the asked products and answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    /**
     * Only some of the library's response codes are defined, with the library's values; codes such
     * as BILLING_UNAVAILABLE or ERROR do not exist in this stub.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The purchases the store holds: none (unpaid). Only a helper among the tests adds some. */
    static final List<Purchase> sPurchases = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public boolean isReady() {
        return mReady;
    }

    /** Connects on the main looper and reports OK. */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> list = new ArrayList<>();
                for (Purchase purchase : sPurchases) {
                    if (purchase.productType.equals(params.productType)) list.add(purchase);
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> list = new ArrayList<>();
                for (QueryProductDetailsParams.Product product : params.productList) {
                    list.add(new ProductDetails(product.productId, product.productType));
                }
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    /** The flow is shown, and the user always cancels it: no purchase is made. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Acknowledging only marks a purchase in the static list; a token not found there
                // answers ITEM_NOT_OWNED.
                int code = BillingResponseCode.ITEM_NOT_OWNED;
                for (Purchase purchase : sPurchases) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
                listener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here, while the library's build throws when none is set;
         * the cancelled-flow result is then delivered nowhere.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
