/*
 * Counts app launches and remembers the first-launch time in a private preferences file. launch()
 * calls the registered callback once both the launch threshold and the day threshold are reached.
 * setCallback must run before launch() for the callback to fire. reset() restarts the clock at the
 * current time and drops the launch count.
 */
package com.obbemex.promo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLaunchCounter {

    public interface AppLaunchCallback {
        public void onLaunch();
    }

    public static final String PREFS_DATE_LAUNCHED = "date_launched";
    public static final String PREFS_LAUNCH_COUNT = "launch_count";

    private final SharedPreferences prefs;

    private final int maxDays;
    private final int maxLaunches;
    private Context mContext;

    private AppLaunchCallback mCallback;

    public AppLaunchCounter(Context context, String preferenceName,
            int maxDaysUntilPopup, int maxLaunchesUntilPopUp) {
        mContext = context;

        prefs = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        maxDays = maxDaysUntilPopup;
        maxLaunches = maxLaunchesUntilPopUp;
    }

    public void launch() {
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);
        // A stored 0 means no first launch has been recorded, so the current time becomes the
        // start of the day window.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }
        // Wait at least n days before opening
        if (launch_count >= maxLaunches) {
            // The 24L literal makes the product a long before it grows, so for example 30 days
            // gives 2,592,000,000 ms instead of overflowing an int.
            long maxDayInMS = maxDays * 24L * 60 * 60 * 1000;
            if (System.currentTimeMillis() >= date_firstLaunch + maxDayInMS) {
                // Nothing here stops the callback, so it runs on every launch past both thresholds
                // until reset() is called.
                if (mCallback != null)
                    mCallback.onLaunch();
            }
        }
        // The count and the first-launch date were staged on one editor and are written together
        // here, after any callback has run.
        editor.commit();
    }

    public void reset() {
        SharedPreferences.Editor editor = prefs.edit()
                .putLong(PREFS_DATE_LAUNCHED, System.currentTimeMillis())
                .remove(PREFS_LAUNCH_COUNT); // Reset launch counter
        editor.commit();
    }

    public void setCallback(AppLaunchCallback callback) {
        mCallback = callback;
    }
}
