/*
 * Schedules one logout broadcast, the "BC_TIMER_LOGOUT" action, to fire sessionTime milliseconds
 * from now through AlarmManager. The manager and the pending intent live in static fields, so
 * cancelTimer can cancel the last alarm that setTimer scheduled. setTimer cancels first, so only
 * the newest timer is pending.
 */
package com.bririzo.merp.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SessionTimeManager {

    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    public static void setTimer(Context context, long sessionTime) {
        cancelTimer();

        Intent intent = new Intent("BC_TIMER_LOGOUT");

        int flags = 0;
        // A check above 30 means API 31 and later, where a PendingIntent must declare its
        // mutability, hence FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT > 30) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, flags );
        // RTC uses wall-clock time and does not wake the device. A session of 900000 ms fires 15
        // minutes after this call, or when the device next wakes.
        alarmManager.set(AlarmManager.RTC,
                         System.currentTimeMillis() + sessionTime,
                         alarmIntent);
    }

    public static void cancelTimer() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }
}
