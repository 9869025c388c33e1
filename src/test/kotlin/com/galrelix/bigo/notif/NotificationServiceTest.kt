/*
 * Robolectric tests for NotificationService. A new FCM token must be stored in Auth and then sent
 * with request params. Data messages must update the signed-in user and post notifications whose
 * custom views show the message fields, while some kinds of message post nothing, and a logout
 * message must clear the session and kill the process. Each test calls onNewToken or
 * onMessageReceived directly, and every message carries only a data map.
 */
package com.galrelix.bigo.notif

import android.app.NotificationManager
import android.os.Process
import android.widget.FrameLayout
import app.fragment.RequestParams
import com.galrelix.bigo.auth.Auth
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import testsupport.AppDriver

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {

    /**
     * A getter, so every read builds and creates a new NotificationService; the second test reads
     * it once into a local so all its messages reach one instance.
     */
    private val service get() = Robolectric.buildService(NotificationService::class.java).create().get()

    /**
     * Builds a message with a data payload only, and the service takes the type and every field
     * from that map.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage.Builder("app@fcm.example").setData(mapOf(*data)).build()

    @Test
    fun aNewTokenIsStoredAndSentWithRequests() {
        service.onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", Auth.getFcmToken())
        // buildParams gets one key and one value here, and the result must also hold the stored
        // token under fcm_token.
        assertEquals("fcm-token-1", RequestParams.buildParams(arrayListOf("iex"), arrayListOf("14"))["fcm_token"])
    }

    @Test
    fun messagesUpdateTheUserPostNotificationsAndLogoutClearsTheSession() {
        AppDriver.login()
        // One instance is kept because the getter above would build a new service on every read.
        val service = service
        val shown = shadowOf(service.getSystemService(NotificationManager::class.java))
        // Inflates each posted notification's content RemoteViews into a throwaway FrameLayout and
        // lists its TextView texts, one list per notification, so an assertion can look for a
        // whole notification by its lines.
        fun posted() = shown.allNotifications.map { AppDriver.texts(it.contentView.apply(service, FrameLayout(service))) }

        // The user field carries the current user as JSON with a changed balance; the service must
        // copy it into Auth, which the next assertion reads back.
        service.onMessageReceived(message("type" to "recharge", "status" to "SUCCESS", "number" to "9123456789", "amount" to "50",
                "operator" to "Airwave", "optr_txn_id" to "OP1", "user" to Gson().toJson(Auth.getUser()!!.copy(balance = "4950.00"))))
        assertEquals("4950.00", Auth.getUser()!!.balance)
        // The message argument prints every posted notification when the expected two lines are
        // missing.
        assertTrue(posted().toString(), listOf("9123456789 SUCCESS 50", "Airwave OP1") in posted())
        service.onMessageReceived(message("type" to "fund", "from_user" to "Admin", "amount" to "100", "message" to "credited"))
        assertTrue(listOf("Rs 100 credited from Admin") in posted())
        // For dth_util the first line reads number, status and the type in capitals, where a
        // recharge shows the amount in that place.
        service.onMessageReceived(message("type" to "dth_util", "status" to "FAILURE", "number" to "SD12345", "operator" to "SkyDish", "optr_txn_id" to "OP2"))
        assertTrue(listOf("SD12345 FAILURE DTH_UTIL", "SkyDish OP2") in posted())
        service.onMessageReceived(message("type" to "general", "message" to "Maintenance tonight"))
        assertTrue(listOf("Maintenance tonight") in posted())

        // The next three messages must post nothing: a PENDING recharge, a type the service does
        // not handle, and a message with no type that only carries the unchanged user.
        val count = shown.allNotifications.size
        service.onMessageReceived(message("type" to "recharge", "status" to "PENDING", "number" to "9123456789"))
        service.onMessageReceived(message("type" to "promo", "message" to "Unknown kind"))
        service.onMessageReceived(message("user" to Gson().toJson(Auth.getUser()!!)))
        assertEquals(count, shown.allNotifications.size) // none builds a layout: the last one is not posted again

        // Logout must sign the user out and kill the app's own process; ShadowProcess records the
        // kill, so the test keeps running.
        service.onMessageReceived(message("type" to "logout"))
        assertFalse(Auth.isLoggedIn)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        val afterLogout = shown.allNotifications.size  // on a device nothing runs after the kill; here the service goes on
        // Once logged out, even a general message must post nothing.
        service.onMessageReceived(message("type" to "general", "message" to "Signed out"))
        assertEquals(afterLogout, shown.allNotifications.size)
    }
}
