/*
 * Tracks a one-time welcome promotion window and a count of declined prompts in its own
 * SharedPreferences file. launch() runs on each app start. The first call sets the enabled flag
 * and start and end timestamps PROMO_DAYS apart. Later calls disable the promo once the current
 * time reaches the end. After disablePromo() the stop flag turns launch() into a no-op until
 * reset() clears the file. Callers bump the cancel count and test it against CANCEL_LIMIT, and
 * toString() gives a readable dump of the state.
 */
package com.obbemex.library.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * This is used to keep track of the promotion period and the cancel count
 * for the Welcome Promotion.
 */
public class WelcomePromoManager {
    
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms in one day.
     */
    public static final long DAYS_IN_MILLISECONDS = 86400000L;

    /**
     * Starting from a count of 0, isCancelLimitReached becomes true after the second
     * increaseCancelLimit call.
     */
    private static final int CANCEL_LIMIT = 2;

    private static final int LAUNCHES_UNTIL_PROMPT = 20;

    /**
     * 3 days, so the end date is the start date plus 259,200,000 ms.
     */
    private static final int PROMO_DAYS = 3;
    /**
     * Inclusive bounds for the random value stored by setPromoDays, so the result lies in 20..30.
     */
    private static final int PROMO_MAX = 30;
    private static final int PROMO_MIN = 20;

    private static final String SHARED_PREFS_NAME = "com.obbemex.photolocker.promo";

    /**
     * The stop flag is permanent and is checked first by launch(), while the enabled flag only
     * marks a running window.
     */
    private static final String PREFS_DISABLE_PROMO = SHARED_PREFS_NAME + ".disabled";
    private static final String PREFS_PROMO_ENABLED = SHARED_PREFS_NAME + ".enabled";

    private static final String PREFS_LAUNCH_COUNT = SHARED_PREFS_NAME + ".launch_count";
    private static final String PREFS_DATE_LAUNCHED = SHARED_PREFS_NAME + ".date_launch";

    private static final String PREFS_PROMO_START_DATE = SHARED_PREFS_NAME + ".start_date";
    private static final String PREFS_PROMO_END_DATE = SHARED_PREFS_NAME + ".end_date";

    /**
     * Store how many times user has selected or clicked on the No or Cancel
     * button.
     */
    private static final String PREFS_CANCEL_LIMIT = SHARED_PREFS_NAME + ".cancel_limit";
    private static final String PREFS_PROMO_DAYS = SHARED_PREFS_NAME + ".days";
    /**
     * getPromoDays returns this when no day count has been stored yet.
     */
    private static final int INVALID = -1;

    private final SharedPreferences prefs;

    public WelcomePromoManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(SHARED_PREFS_NAME, 0);
    }

    private long getFirstLaunchDate() {
        // Returns 0 when no launch date has been stored.
        return prefs.getLong(PREFS_DATE_LAUNCHED, 0);
    }

    private int getPromoDays() {
        return prefs.getInt(PREFS_PROMO_DAYS, INVALID);
    }

    /**
     * For randInt(20, 30), nextInt(11) yields 0..10, and adding 20 gives 20..30. max must be at
     * least min, or nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        // nextInt excludes the top value so add 1 to make it inclusive
        return new Random().nextInt((max - min) + 1) + min;
    }

    private int setPromoDays() {
        int value = randInt(PROMO_MIN, PROMO_MAX);
        prefs.edit().putInt(PREFS_PROMO_DAYS, value).commit();
        return value;
    }

    public void disablePromo() {
        // Clears the dates and the cancel count, so their getters return 0 again, but keeps the
        // stored day count and launch keys.
        prefs.edit()
        .putBoolean(PREFS_PROMO_ENABLED, false)
        .putBoolean(PREFS_DISABLE_PROMO, true)
        .remove(PREFS_PROMO_START_DATE)
        .remove(PREFS_PROMO_END_DATE)
        .remove(PREFS_CANCEL_LIMIT).commit();
    }

    public int getCancelLimit() {
        return prefs.getInt(PREFS_CANCEL_LIMIT, 0);
    }

    public long getPromoEndDate() {
        // With the default of 0, isPromotionPeriodOver is true whenever no end date is stored.
        return prefs.getLong(PREFS_PROMO_END_DATE, 0);
    }

    public long getPromoStartDate() {
        return prefs.getLong(PREFS_PROMO_START_DATE, 0);
    }

    public void increaseCancelLimit() {
        prefs.edit().putInt(PREFS_CANCEL_LIMIT, getCancelLimit() + 1).commit();
    }

    public boolean isCancelLimitReached() {
        return getCancelLimit() >= CANCEL_LIMIT;
    }

    public boolean isPromoEnabled() {
        return prefs.getBoolean(PREFS_PROMO_ENABLED, false);
    }

    public boolean isPromoStop() {
        return prefs.getBoolean(PREFS_DISABLE_PROMO, false);
    }

    public boolean isPromotionPeriodOver() {
        // Uses >= so the exact end instant already counts as over.
        return System.currentTimeMillis() >= getPromoEndDate();
    }

    /**
     * Called when app is launched. Starts the promotion period if it has not
     * been started yet and disables it once it is over.
     */
    public void launch() {
        
        if (isPromoStop())
            return;

        // While a window is running, launch() only checks for expiry and never moves the stored
        // dates.
        if (isPromoEnabled()) {
            if (isPromotionPeriodOver()) {
                disablePromo();
            }
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long promoStartDate = System.currentTimeMillis();
        // PROMO_DAYS is promoted to long here, so the product cannot overflow int.
        long promoEndDate = promoStartDate + (PROMO_DAYS * DAYS_IN_MILLISECONDS);

        editor.putBoolean(PREFS_PROMO_ENABLED, true)
        .putLong(PREFS_PROMO_START_DATE, promoStartDate)
        .putLong(PREFS_PROMO_END_DATE, promoEndDate);
        editor.commit();
    }

    public void reset() {
        // Also removes the stop flag, so the next launch() opens a fresh window.
        prefs.edit().clear().commit();
    }

    @Override
    public String toString() {
        String message = "";
        message += "Promo Enabled: " + (isPromoEnabled() ? "true" : "false") + "\n";
        // 0 serves as the "never set" marker for both dates.
        message += "Promo Start: " + (getPromoStartDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(
        getPromoStartDate()))) + "\n";
        message += "Promo End: " + (getPromoEndDate() == 0 ? "Not Available" : new SimpleDateFormat().format(new Date(
        getPromoEndDate()))) + "\n";
        message += "Launch Counter: " + (prefs.getLong(PREFS_LAUNCH_COUNT, 0)) + "/" + LAUNCHES_UNTIL_PROMPT + "\n";
        message += "Current Time: " + new SimpleDateFormat().format(new Date(System.currentTimeMillis()))
        + "\n";
        return message;
    }
}
