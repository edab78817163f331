package com.obbemex.library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Google Play pages.
 */
public class PlayAppStore {

    private static final String PRODUCT_LINK = "market://details?id=";
    private static final String PRODUCT_WEB_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the app's page in the Play Store app, or on the web when no store app is there.
     */
    public static void startProductPage(Context context, String packageName) {
        try {
            startIntent(context, PRODUCT_LINK + packageName);
        } catch (ActivityNotFoundException e) {
            startIntent(context, PRODUCT_WEB_LINK + packageName);
        }
    }

    private static void startIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
