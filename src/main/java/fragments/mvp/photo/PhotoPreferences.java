/*
 * Wraps the default SharedPreferences to keep the photo view counter, the interstitial ad
 * bookkeeping values, a default export folder and a flag marking that ads were shown. Each setter
 * writes with apply(), so the change is visible to later reads at once and is saved to disk in the
 * background.
 */
package fragments.mvp.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PhotoPreferences {
    public static final int MAX_ELAPSED_VIEW_COUNT = 10;
    public static final String PREF_VIEW_COUNTER = "PL_VIEW_COUNTER";
    private SharedPreferences mSharedPreferences;

    public PhotoPreferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The counter must be strictly above MAX_ELAPSED_VIEW_COUNT: a stored 10 gives false, 11 gives
     * true, and a missing key reads as 0.
     */
    public boolean isElapsedViewCount() {
        int counter = mSharedPreferences.getInt(PREF_VIEW_COUNTER, 0);
        return counter > MAX_ELAPSED_VIEW_COUNT;
    }

    public void resetCounter() {
        mSharedPreferences.edit().putInt(PREF_VIEW_COUNTER, 0).apply();
    }

    /**
     * Each call adds one to the stored multiplier (missing reads as 0, so the first call stores 1,
     * the second 2) and zeroes elapsed_time in the same edit.
     */
    public void resetInterstitalParameters() {
        int elapsedTimeMultiplier = mSharedPreferences.getInt("elapsed_time_multiplier", 0) + 1;

        mSharedPreferences
                .edit()
                .putInt("elapsed_time_multiplier", elapsedTimeMultiplier)
                .putLong("elapsed_time", 0L)
                .putBoolean("ads_shown", true)
                .apply();
    }

    public void setDefaultExportFolderLocation(String defaultFolder) {
        mSharedPreferences.edit()
                .putString("mDefaultLocation",
                        defaultFolder)
                .apply();
    }

    public void setShowAdsCompeleted() {
        mSharedPreferences.edit().putBoolean("showing_ads", true).apply();
    }
}
