/*
 * Reads and writes purchase-related flags in the default shared preferences. Most accessors are
 * static and open the preferences from the given context on each call, while an instance holds a
 * context and preferences object for its two private checks. The app counts as full version when
 * either the product flag or the cross-product flag is true. The setters write their flag
 * synchronously with commit.
 */
package com.obbemex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is to manage from to differ between Lite and Full Version
 *
 */
@SuppressLint("DefaultLocale")
public class LicenseMgr {

    public static final String PURCHASED_SHARED_KEY             = "product_purchased";
    public static final String CROSS_PURCHASED_SHARED_KEY       = "cross_product_purchased";
    public static final String SUBSCRIPTION_STATUS_SHARED_KEY   = "subscription_status_type";
    public static final String EX_SUBSCRIBER                    = "ex_photolocker_subscriber";

	protected      Context          mCtx;
	protected SharedPreferences     sp;    
	
	public LicenseMgr(Context ctx) {
		mCtx = ctx;
		sp   = PreferenceManager.getDefaultSharedPreferences( mCtx );
	}

    public static int getSubscriptionStatus(Context ctx) {
        SharedPreferences offset = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns 4 when no status has been stored under the key yet.
        return offset.getInt(SUBSCRIPTION_STATUS_SHARED_KEY, 4);
    }

	public static boolean isAppFullVersion(Context ctx) {
		// Both flags default to false, so the result stays false until true is stored under either
		// key.
		return isProductPurchased(ctx) || isCrossProductPurchased(ctx);
	}

    private boolean isProductPurchased() {
        return sp.getBoolean(PURCHASED_SHARED_KEY, false);
    }

	private boolean isSubscribed() {
		return sp.getBoolean(PURCHASED_SHARED_KEY, false);
	}

	public static boolean isProductPurchased( Context ctx ) {
       SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences( ctx );
	   return sp.getBoolean(PURCHASED_SHARED_KEY, false);
	}

	public static void setCrossProductPurchased( Context ctx, boolean bPurchased )
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ctx );
						  // commit writes synchronously and blocks the caller until the preference
						  // file is saved; its boolean result is not used here.
						  sp.edit().putBoolean( CROSS_PURCHASED_SHARED_KEY, bPurchased  ).commit();
	}

	public static boolean isCrossProductPurchased( Context ctx ) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ctx );
		return sp.getBoolean(CROSS_PURCHASED_SHARED_KEY, false);
	}

	public static void setExSubscriber( Context ctx, boolean subscriber )
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ctx );
						  sp.edit().putBoolean( EX_SUBSCRIBER, subscriber  ).commit();
	}

	public static boolean isExSubscriber( Context ctx ) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( ctx );
		return sp.getBoolean(EX_SUBSCRIBER, false);
	}
}
