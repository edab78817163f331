/*
 * Copies the video locker app's premium subscription state into LicenseMgr. The value is false
 * whenever that app's provider cannot be used.
 */
package com.obbemex.photoLocker.provider;

import android.content.Context;

import com.obbemex.library.LicenseMgr;

public class CrossSubscriptionUtils {

    public static void checkCrossSubscriptionSetting(Context ctx) {
        boolean isVLSubscribed = new ProviderSettings(ctx).isVLPremiumSubscribed();
        LicenseMgr.setCrossProductPurchased(ctx, isVLSubscribed);
    }
}
