package com.obbemex.library;

import android.app.PendingIntent;
import android.os.Build;

public class PendingIntentUtils {

    // From Android 12 on, mark pending intents as immutable.
    public static int compatFlag(int flags) {
        // The caller's flags are kept; FLAG_IMMUTABLE is only ORed in, never replacing them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return flags;
        }
    }
}
