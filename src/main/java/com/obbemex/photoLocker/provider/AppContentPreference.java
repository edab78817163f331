/*
 * Reads the premium flag from the app's default SharedPreferences under the product_purchased key,
 * giving false when it is unset.
 */
package com.obbemex.photoLocker.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppContentPreference {

    private SharedPreferences sp;

    public AppContentPreference(Context context){
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPremiumActivated(){
        return sp.getBoolean("product_purchased", false);
    }
}
