/*
 * Launch counter backed by a named preferences file that holds a launch count, a launch threshold,
 * a completed flag and a "later" count. The threshold is stored the first time and read back
 * afterwards, so a later constructor argument is ignored while a nonzero threshold is stored.
 * launch() increments the count, shouldLaunch() compares it with the threshold, and reset() clears
 * every key.
 */
package com.obbemex.promo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchCounter implements ILaunchCounter {
    public static final String PREFS_MAX_LAUNCH = "max_launches";
    public static final String PREFS_LAUNCH_COUNT = "launch_count";
    public static final String PREFS_COMPLETED = "completed";

    public static final String PREFS_LATER_COUNT = "later_count";

    private long mMaxLaunch;

    private SharedPreferences mPrefs;

    public LaunchCounter(Context context, String prefName, long maxLaunch) {
        mPrefs = context.getSharedPreferences(
                prefName, Context.MODE_PRIVATE);

        // A stored 0 means no threshold yet, so the argument is saved. Otherwise the stored one
        // wins: first built with 5 and later with 10, mMaxLaunch stays 5.
        long max = getMaxLaunch();
        if (max == 0)
            setMaxLaunch(maxLaunch);
        else
            maxLaunch = max;

        mMaxLaunch = maxLaunch;
    }

    private long getLaunchCount() {
        return mPrefs.getLong(PREFS_LAUNCH_COUNT, 0);
    }

    public long getMaxLaunch() {
        return mPrefs.getLong(PREFS_MAX_LAUNCH, 0);
    }

    @Override
    public boolean isCompleted() {
        return mPrefs.getBoolean(PREFS_COMPLETED, false);
    }

    @Override
    public void launch() {
        long launch_count = getLaunchCount() + 1;
        mPrefs.edit().putLong(PREFS_LAUNCH_COUNT, launch_count).commit();
    }

    @Override
    public void reset() {
        // This also removes the stored threshold, but mMaxLaunch in this object keeps its value. A
        // new instance will store its own argument again.
        mPrefs.edit().clear().commit();
    }

    @Override
    public void resetLaunch() {
        // Only the count is reset; the threshold, the completed flag and the later count are kept.
        mPrefs.edit().putLong(PREFS_LAUNCH_COUNT,0).commit();
    }

    @Override
    public void setCompleted() {
        mPrefs.edit().putBoolean(PREFS_COMPLETED, true).commit();
    }

    public void setMaxLaunch(long count) {
        mPrefs.edit().putLong(PREFS_MAX_LAUNCH, count).commit();
    }

    public long getLaterCount() {
        return mPrefs.getLong(PREFS_LATER_COUNT, 0);
    }

    /**
     * The later count is only stored and reported here; nothing in this class changes it.
     */
    public void setLaterCount(long count) {
        mPrefs.edit().putLong(PREFS_LATER_COUNT, count).commit();
    }

    @Override
    public boolean shouldLaunch() {
        long launchCount = getLaunchCount();
        // The completed flag is not consulted. With a threshold of 3, the result is true from the
        // third launch on; a threshold of 0 makes it true immediately.
        return (launchCount >= mMaxLaunch);
    }

    @Override
    public String toString() {
        String report = "";

        report += "Launch Counter: " + getLaunchCount() + "\n"
                + "Later Count: " + getLaterCount() + "\n"
                + "Completed: " + isCompleted() + "\n"
                + "should Launch: " + shouldLaunch() + "\n"
                + "Max Launch: " + getMaxLaunch() + "\n";

        return report;
    }
}
