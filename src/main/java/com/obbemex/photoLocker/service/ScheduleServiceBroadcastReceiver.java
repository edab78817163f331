/*
 * Schedules the daily repeating alarm that broadcasts to EIQWakefulReceiver, which queues the
 * promo notification job.
 */
package com.obbemex.photoLocker.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import util.PendingIntentUtils;

public class ScheduleServiceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ScheduleServiceBR";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The promo notification check is repeated every 24 hours
        long firstMillis = SystemClock.elapsedRealtime();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, EIQWakefulReceiver.class);
        // Request code 0 and the same target component yield the same PendingIntent on every run.
        // This lets the cancel below clear an alarm set earlier before a new one is set, so
        // repeated calls never stack schedules.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                0,
                intentAlarm, PendingIntentUtils.compatFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        alarmManager.cancel(alarmIntent);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long SCHEDULE_REPEAT = TimeUnit.DAYS.toMillis(1);

        // API 19 and later get an inexact repeat, which the system may batch; both of those
        // branches make the same call. Below 19, setRepeating is used. The first firing is now, on
        // the elapsed-realtime clock, which keeps counting through sleep and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis, SCHEDULE_REPEAT, alarmIntent);
        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis, SCHEDULE_REPEAT, alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis, SCHEDULE_REPEAT, alarmIntent);
        }
        Log.d(ScheduleServiceBroadcastReceiver.class.getSimpleName(), "Schedule Service Done");
    }
}
