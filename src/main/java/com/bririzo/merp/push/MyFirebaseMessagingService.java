/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * inspects the data and notification payloads and picks one of two builders. createNotificationUrl
 * makes a notification whose tap opens a URL from the data payload, or the warehouse home screen
 * when no URL is given. sendNotification makes one with a fixed title whose tap opens the
 * warehouse home screen. Both register the same high-importance channel on Android 8 and later
 * before posting, and both use notification id 24. Messages that carry only a data payload are
 * logged but produce no notification.
 */
package com.bririzo.merp.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.util.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static final String NEWS = "news";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());
            String urlToOpen = null;

            // A promo message is recognised by the data key click_action being
            // "action.open.promo.url"; its link comes from the data key openURL, which may be
            // absent and then stays null.
            if (remoteMessage.getData().get("click_action") != null &&
                    remoteMessage.getData().get("click_action").equals("action.open.promo.url")) {
                urlToOpen = remoteMessage.getData().get("openURL");

                // The URL notification is posted only when a notification payload supplies the
                // title and body. The return keeps the generic branch below from posting a second
                // notification for the same message.
                if (remoteMessage.getNotification() != null) {
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    createNotificationUrl(notification.getTitle(), notification.getBody(), urlToOpen);
                    return;
                }
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Reached by messages with a notification payload that did not return above; a promo
            // click action set on the notification itself also leads to the URL notification.
            if (remoteMessage.getNotification().getClickAction() != null && remoteMessage.getNotification().getClickAction().equals("action.open.promo.url")
            || "action.open.promo.url".equals(remoteMessage.getData().get("click_action"))) {
                String urlToOpen = remoteMessage.getData().get("openURL");
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                createNotificationUrl(notification.getTitle(), notification.getBody(), urlToOpen);
            } else {
                // Every other notification payload gets the generic notification, which shows only
                // the body text.
                sendNotification(remoteMessage.getNotification().getBody());
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        // The refreshed registration token is handed only to the base class; nothing here stores
        // it or sends it to the server.
        super.onNewToken(s);
    }

    private void createNotificationUrl(String title, String body, String urlToOpen){
        // ONE_SHOT lets the PendingIntent fire once. FLAG_IMMUTABLE is added on Android 12 and
        // later, where PendingIntents must declare their mutability.
        int pendingFlags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
            // A null URL falls back to opening WarehouseHomeActivity instead of a view intent.
            Intent intent = urlToOpen != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen)) : new Intent(this, WarehouseHomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);

        NotificationCompat.Builder notificationBuilder = null;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "fcm_default_channel";
        // On Android 8 and later a notification is not shown without a registered channel, so the
        // channel is created before building; older versions use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        else{
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_ventor_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent);
        // The current time in milliseconds serves as the tag, so each URL notification gets its
        // own tag/id pair and a new promo does not replace an earlier one still on screen.
        String currentTimeStamp = String.valueOf(System.currentTimeMillis());
        notificationManager.notify(currentTimeStamp, 24, notificationBuilder.build());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, WarehouseHomeActivity.class);
        // CLEAR_TOP brings an existing WarehouseHomeActivity forward by finishing the activities
        // above it, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

        // The default notification sound is set explicitly here; on Android 8 and later the
        // channel's settings govern sound instead.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "fcm_default_channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        // The channel id passed to this builder is ignored on versions before Android 8.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_ventor_logo)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted without a tag, so each generic notification replaces the previous one with id 24.
        // URL notifications carry a tag and stay separate.
        notificationManager.notify(24, notificationBuilder.build());
    }
}
