package com.obbemex.library;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves the user's country, from the SIM, then the network, then the device locale, and tells
 * whether it is in the first price tier.
 */
public class LocationResolver {

    private static final Set<String> TIER_ONE = new HashSet<>(Arrays.asList(
            "us", "ca", "gb", "ie", "au", "nz", "de", "at", "ch", "fr", "be", "nl", "lu",
            "dk", "se", "no", "fi", "is", "it", "es", "jp", "kr", "sg", "hk", "il", "ae"));

    private final String mCountry;

    public LocationResolver(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        mCountry = country == null ? "" : country.toLowerCase(Locale.US);
    }

    public boolean isTierOne() {
        return TIER_ONE.contains(mCountry);
    }
}
