/*
 * Writes the current wall-clock time in milliseconds to the default shared preferences under a
 * public key, so other code can compare it with now.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Remembers when an interstitial was last shown.
 */
public class InterstitialDelayUtil {

    public static final String PREF_LAST_SHOWN = "interstitial_last_shown";

    private final SharedPreferences mPrefs;

    public InterstitialDelayUtil(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setLastShown() {
        // apply writes to disk asynchronously, but a read made right after already sees the new
        // value.
        mPrefs.edit().putLong(PREF_LAST_SHOWN, System.currentTimeMillis()).apply();
    }
}
