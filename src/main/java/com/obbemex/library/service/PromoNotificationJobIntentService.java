package com.obbemex.library.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.obbemex.libraries.promo.model.SeasonalPromo;
import com.obbemex.library.LocationResolver;
import com.obbemex.library.PendingIntentUtils;
import com.obbemex.library.PromoPeriodManagerFactory;
import com.obbemex.library.inapp.R;
import com.obbemex.library.inapp.WelcomePromoManager;

/**
 * Posts the promo notification while a promotion runs: the seasonal one with its discount, else
 * the welcome one. Nothing is posted to full-version users or before the first run is completed.
 * Subclasses give the screen a tap opens, the checks and the icons.
 */
public abstract class PromoNotificationJobIntentService extends JobIntentService {

    public static final String CHANNEL_ID = "promo";
    public static final int NOTIFICATION_ID = 999;

    protected abstract Intent getIntent();

    protected abstract boolean isAppFullVersion(Context context);

    protected abstract boolean isFirstRunCompleted();

    protected abstract int getLargeIcon();

    protected abstract int getSmallIcon();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (isAppFullVersion(this) || !isFirstRunCompleted()) {
            return;
        }

        String text;
        SeasonalPromo promo = PromoPeriodManagerFactory.getInstance().getRunningPromotion();
        WelcomePromoManager welcomePromo = new WelcomePromoManager(this);
        if (promo != null) {
            text = getString(R.string.promo_discount_off, promo.getDiscount()) + " " + promo.getTextExtra();
        } else if (welcomePromo.isPromoEnabled() && !welcomePromo.isPromotionPeriodOver()) {
            text = getString(new LocationResolver(this).isTierOne() ?
                    R.string.premium_upgrade : R.string.lifetime_upgrade);
        } else {
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, getIntent(),
                PendingIntentUtils.compatFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getLargeIcon()))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
