package com.ixvator

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.ixvator.network.MyFIreBaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushNotificationTest : AppTest() {

    @Test
    fun messagePostsANotificationThatOpensNotifications() {
        val service = Robolectric.buildService(MyFIreBaseMessagingService::class.java).create().get()
        val data = Bundle().apply {
            putString("title", "Ward inspection")
            putString("message", "Karve Road bins are inspected on Friday.")
        }
        service.onMessageReceived(RemoteMessage(data))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Karve Road bins are inspected on Friday.", shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NavigationActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("toNotification", false))
    }
}
