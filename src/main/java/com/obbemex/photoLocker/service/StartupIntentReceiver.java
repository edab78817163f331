/*
 * Forwards any broadcast it receives as an explicit broadcast to ScheduleServiceBroadcastReceiver,
 * so the daily promo alarm is scheduled again.
 */
package com.obbemex.photoLocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupIntentReceiver extends BroadcastReceiver
{
    private static String LOG_TAG = "StartupIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.sendBroadcast(new Intent(context, ScheduleServiceBroadcastReceiver.class));
    }
}
