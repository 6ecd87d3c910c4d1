/*
 * Builds and posts the notifications shown while a report is recorded. One is a silent ongoing
 * notification whose stop button broadcasts stopAction to this app only. The other is a
 * high-importance warning that is shown and cancelled on its own. createChannel must run before
 * either is posted on Android O and later, since both builders refer to the channel IDs it
 * registers. ongoing only builds the notification; update posts it under NOTIFICATION_ID, and
 * warnings use a separate ID so they never replace it.
 */
package com.bririzo.merp.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bririzo.merp.R

class RecordingNotification(
    private val context: Context,
    private val stopAction: String
) {

    companion object {
        /**
         * The ongoing and warning notifications each have their own channel and notification ID,
         * so they can be shown and cancelled independently.
         */
        const val CHANNEL_ID = "report_recording_channel"
        const val NOTIFICATION_ID = 1001

        const val WARNING_CHANNEL_ID = "report_recording_warning_channel"
        const val WARNING_NOTIFICATION_ID = 1002

        fun createChannel(context: Context) {
            // Notification channels exist only from Android O; on older versions the builders
            // ignore the channel ID, so nothing needs to be registered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java)

            val recordingChannel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.report_recording_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // Low importance plus no sound or vibration keeps the ongoing notification from
                // alerting each time it is updated.
                setSound(null, null)
                enableVibration(false)
                description = context.getString(R.string.report_recording_channel_desc)
            }

            // High importance lets warnings appear as alerting notifications, unlike the quiet
            // recording channel.
            val warningChannel = NotificationChannel(
                WARNING_CHANNEL_ID,
                context.getString(R.string.report_recording_warning_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = context.getString(R.string.report_recording_warning_channel_desc)
            }

            manager.createNotificationChannel(recordingChannel)
            manager.createNotificationChannel(warningChannel)
        }
    }

    fun ongoing(contentText: String? = null): Notification {
        // Request code 0 with the same intent yields the same PendingIntent on every call;
        // setPackage limits the broadcast to receivers in this app.
        val stopIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(stopAction).setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.report_recording_notification_title))
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_report_recording)
            .setOngoing(true)
            .setSilent(true)
            .addAction(
                R.drawable.ic_stop,
                context.getString(R.string.report_recording_stop_action),
                stopIntent
            )
            .build()
    }

    /**
     * Reposting under the fixed NOTIFICATION_ID replaces the current notification's text instead
     * of adding a new notification.
     */
    fun update(contentText: String) {
        NotificationManagerCompat.from(context)
            .notify(NOTIFICATION_ID, ongoing(contentText))
    }

    /**
     * setOnlyAlertOnce keeps a repost from alerting again while the warning is still shown;
     * setAutoCancel dismisses it when tapped.
     */
    fun showWarning(contentText: String) {
        val notification = NotificationCompat.Builder(context, WARNING_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.report_recording_notification_title))
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_report_recording)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context)
            .notify(WARNING_NOTIFICATION_ID, notification)
    }

    /**
     * Removes only the warning; the ongoing recording notification stays.
     */
    fun cancelWarning() {
        NotificationManagerCompat.from(context)
            .cancel(WARNING_NOTIFICATION_ID)
    }
}
