// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): initialization completes at once on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Only stores the configuration and nothing here reads it, whereas the real SDK applies it to
 * later ad requests.
 */
public class MobileAds {
    private static RequestConfiguration sRequestConfiguration;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }
}
