/*
 * Supplies the app-specific pieces that PromoNotificationJobIntentService uses for its promotional
 * notification. These are the activity to open, the large and small icons, and checks for full
 * version and first-run completion.
 */
package com.obbemex.photoLocker.service;

import activities.MySubscriptionStatusActivity;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.obbemex.library.service.PromoNotificationJobIntentService;
import com.obbemex.photoLocker.FirstRunChecker;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.R;

public class MyPromoNotificationService extends PromoNotificationJobIntentService {
    public static String EXTRA_SOURCE = "extra_source";

    public static void enqueueWork(Context context, Intent work) {
        // Job id 1000 must stay the same on every enqueue for this service class, as
        // JobIntentService expects one id per service.
        JobIntentService.enqueueWork(context, MyPromoNotificationService.class, 1000, work);
    }

    @Override
    protected Intent getIntent() {
        // The notification opens the subscription status screen in a fresh task, replacing any
        // existing one. extra_source is set to notification so that screen can tell how it was
        // opened.
        Intent intent = new Intent(this, MySubscriptionStatusActivity.class);
        intent.putExtra(EXTRA_SOURCE, "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected boolean isAppFullVersion(Context context) {
        return MyLicenseMgr.isAppFullVersion(context);
    }

    @Override
    protected boolean isFirstRunCompleted() {
        return new FirstRunChecker(this).isFirstRunCompleted();
    }

    @Override
    protected int getLargeIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.ic_notification;
    }
}
