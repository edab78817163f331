package util;

import android.app.PendingIntent;

public class PendingIntentUtils {
    
    /**
     * Adds FLAG_IMMUTABLE from API 23 on, where the flag exists. Below 23, the flags are
     * returned unchanged.
     */
    public static int compatFlag(int flags) {
        int compatFlag = flags;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            compatFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return compatFlag;
    }
}
