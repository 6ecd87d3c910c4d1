/*
 * Checks under Robolectric that a news-topic message passed straight to onMessageReceived posts a
 * notification. The notification's text must be the message body, and its tap intent must target
 * WarehouseHomeActivity.
 */
package com.bririzo.merp.push

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An FCM news message is shown as a notification that opens the warehouse home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class MyFirebaseMessagingServiceTest {

    @Test
    fun aNewsMessageIsNotifiedAndOpensTheHomeScreen() {
        // The service is created through Robolectric's controller, so onCreate has run before the
        // message arrives.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val message = RemoteMessage(Bundle().apply {
            // The sender is the news topic, built from the service's NEWS constant.
            putString("from", "/topics/" + MyFirebaseMessagingService.NEWS)
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "mERP news")
            putString("gcm.n.body", "Pallet transfers are here")
        })

        service.onMessageReceived(message)

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(24)
        assertEquals("Pallet transfers are here", shadowOf(notification).contentText)
        // savedIntent is the Intent the PendingIntent was made from, so its target can be checked
        // without sending it.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WarehouseHomeActivity::class.java.name, opens.component!!.className)
    }
}
