/*
 * Posts and cancels the insecure-connection warning notification. showBadCertinfiactes first makes
 * sure the "channel_id" channel exists on Android O and later. It then builds a notification with
 * a content intent and a "close connection" action that broadcasts BC_LOGOUT, and posts it under
 * BAD_CERTIFICATES, so cancelNotification with that ID removes it.
 */
package com.bririzo.merp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bririzo.merp.R;

public class NotificationUtil {

    /**
     * The same ID is used to post and to cancel, so posting again replaces the current warning
     * instead of adding a second one.
     */
    public static final int BAD_CERTIFICATES = 5;

    /**
     * Cancels through the platform NotificationManager; the cast service is used without a null
     * check.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * The channel is created before the builder runs because on Android O and later a notification
     * on a channel that does not exist is not shown.
     */
    public static void showBadCertinfiactes(Context context) {
        createNotificationChannel(context);

        // Uses a different warning icon on Lollipop and earlier than on later versions.
        int smallIcon = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_warning : R.drawable.ic_warning_black;

        Notification notification = new NotificationCompat.Builder(context, "channel_id")
                .setSmallIcon(smallIcon)
                .setContentTitle(context.getString(R.string.insecure_connection))
                .setContentText(context.getString(R.string.insecure_connection_notif_short))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setContentIntent(createEmptyIntent(context))
                .addAction(createAction(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.insecure_connection_notif)))
                .build();

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        managerCompat.notify(BAD_CERTIFICATES, notification);
    }

    private static void createNotificationChannel(Context context) {
        // Below API 26 there are no channels, and the builder's channel ID is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setVibrationPattern(new long[]{200, 200, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The action sends the implicit broadcast "BC_LOGOUT" with request code 0. From Android S on,
     * a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added only there.
     */
    private static NotificationCompat.Action createAction(Context context) {
        Intent intent = new Intent("BC_LOGOUT");
        int flag = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        return new NotificationCompat.Action.Builder(0, context.getString(R.string.close_connection), pendingIntent).build();
    }

    /**
     * The content intent is a broadcast of an Intent with no action or component. Its action
     * differs from BC_LOGOUT, so the two PendingIntents stay separate even though both use request
     * code 0.
     */
    private static PendingIntent createEmptyIntent(Context context) {
        Intent intent = new Intent();
        int flag = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getBroadcast(context, 0, intent, flag);
    }

}
