package com.obbemex.libraries.promo;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of the Remote Config promo values. Dates are "yyyy-MM-dd HH:mm" in the device's time
 * zone.
 */
public class SeasonalPromoUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        return format;
    }

    public boolean isValidDate(String date) {
        return parseDate(date) != 0L;
    }

    /**
     * A discount is a whole percentage from 1 to 99.
     */
    public boolean isValidPercentage(long percentage) {
        return percentage > 0 && percentage < 100;
    }

    /**
     * Epoch milliseconds, or 0 when the text is empty or not a date in DATE_FORMAT.
     */
    public long parseDate(String date) {
        if (TextUtils.isEmpty(date)) return 0L;
        try {
            return newFormat().parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
