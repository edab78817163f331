/*
 * Receives the repeating alarm broadcast and hands its intent to MyPromoNotificationService as
 * queued job work. It logs the elapsed realtime at which the alarm fired.
 */
package com.obbemex.photoLocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class EIQWakefulReceiver extends BroadcastReceiver {
    private static final String TAG = "EIQWakefulReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: Starting service @" + SystemClock.elapsedRealtime());
        MyPromoNotificationService.enqueueWork(context, intent);
    }
}
