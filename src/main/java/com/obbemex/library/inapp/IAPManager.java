package com.obbemex.library.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.Inventory;
import com.obbemex.library.LicenseMgr;

public class IAPManager {
    
    private final SharedPreferences mSp;

    public IAPManager(Context context) {
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean checkForActiveSubscriptionAndSetStatus(Inventory inventory) {
        boolean isMonthlySubActive = isSubscriptionActive(IAPConstants.SKU_MONTHLY_SUB, inventory);
        boolean isLifetimeSubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB, inventory);
        boolean isLifetime50SubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB_50, inventory);
        boolean isYearlySubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_SUB, inventory);
        boolean isYearly50SubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_PURCHASE_50, inventory);
        
        boolean isLifetime25SubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB_25, inventory);
        boolean isYearly25SubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_PURCHASE_25, inventory);

        boolean hasActiveSubscription = false;

        if (isMonthlySubActive) {
            setSubscriptionStatus(IAPConstants.SUBSCRIBE_MONTHLY);
            hasActiveSubscription = true;

        } else if (isLifetimeSubActive || isLifetime50SubActive || isLifetime25SubActive) {
            setSubscriptionStatus(IAPConstants.SUBSCRIBE_YEARLY);
            hasActiveSubscription = true;

        } else if (isYearlySubActive || isYearly50SubActive || isYearly25SubActive) {
            setSubscriptionStatus(IAPConstants.SUBSCRIBE_LIFETIME);
            hasActiveSubscription = true;
        }

        return hasActiveSubscription;
    }

    private boolean checkSubscriptionAndSetPremium(Context context, Inventory inventory) {
        if (checkForActiveSubscriptionAndSetStatus(inventory)) {
            // check if pro version is installed and set the preference
            if (!LicenseMgr.isAppFullVersion(context)) {
                setPremium(true);
                return true;
            }
        }
        else {
            // check if pro version is installed and set the preference
            if (LicenseMgr.isAppFullVersion(context)) {
                setPremium(false);
                return true;
            }

            // if full version check didnt update preference
            // remove any previous subscription status
            setSubscriptionStatus(IAPConstants.SUBSCRIBE_NONE);
        }
        
        return false;
    }

    private SubscriptionResult isAnySubcriptionsActive(Inventory inventory) {
        boolean isMonthlySubActive = isSubscriptionActive(IAPConstants.SKU_MONTHLY_SUB, inventory);
        boolean isLifetimeSubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB, inventory);
        boolean isLifetime50SubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB_50, inventory);
        boolean isYearlySubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_SUB, inventory);
        boolean isYearly50SubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_PURCHASE_50, inventory);
        
        boolean isLifetime25SubActive = isSubscriptionActive(IAPConstants.SKU_YEARLY_SUB_25, inventory);
        boolean isYearly25SubActive = isSubscriptionActive(IAPConstants.SKU_LIFETIME_PURCHASE_25, inventory);

        // Check subscriptions in this order; the first active one is returned.
        if (isMonthlySubActive) {
            return new SubscriptionResult(IAPConstants.SKU_MONTHLY_SUB);
        } else if (isLifetimeSubActive) {
            return new SubscriptionResult(IAPConstants.SKU_YEARLY_SUB);
        } else if (isLifetime50SubActive) {
            return new SubscriptionResult(IAPConstants.SKU_YEARLY_SUB_50);
        } else if (isLifetime25SubActive) {
            return new SubscriptionResult(IAPConstants.SKU_YEARLY_SUB_25);
        } else if (isYearlySubActive) {
            return new SubscriptionResult(IAPConstants.SKU_LIFETIME_SUB);
        } else if (isYearly50SubActive) {
            return new SubscriptionResult(IAPConstants.SKU_LIFETIME_PURCHASE_50);
        } else if (isYearly25SubActive) {
            return new SubscriptionResult(IAPConstants.SKU_LIFETIME_PURCHASE_25);
        }

        return new SubscriptionResult(null);
    }

    /**
     * 
     * @param sku
     * @param inventory
     * @return true if the inventory holds a purchase for the sku
     */
    private boolean isSubscriptionActive(String sku, Inventory inventory) {
        return inventory.getPurchase(sku) != null;
    }

    /**
     * Stores whether premium is unlocked.
     */
    private void setPremium(boolean isPremium) {
        mSp.edit().putBoolean("product_purchased", isPremium).commit();
    }

    /**
     * Sets a value to keep track of subscription status
     * 
     * @param status
     */
    private void setSubscriptionStatus(int status) {
        mSp.edit().putInt("subscription_status_type", status).commit();
    }

    /**
     * Check for both subscription and one time purchases
     * @param ctx
     * @param inventory
     * @return true if the premium preference was changed
     */
    public boolean checkPurchases(Context ctx, Inventory inventory) {
        return checkSubscriptionAndSetPremium(ctx, inventory);
    }

    /**
     * Checks if there is any active subscriptions from the product catalog
     * @param inventory
     * @return subscription result
     */
    public SubscriptionResult isActiveSubscription(Inventory inventory) {
        return isAnySubcriptionsActive(inventory);
    }

    /**
     * Used for returning results for in app billing subscriptions
     * 
     */
    public class SubscriptionResult {
        public String skuName; // If this is null there are no active
                               // subscriptions

        public SubscriptionResult(String skuName) {
            this.skuName = skuName;
        }
    }
}
