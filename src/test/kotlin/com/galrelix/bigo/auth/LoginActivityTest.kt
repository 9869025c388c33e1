/*
 * Drives LoginActivity through fresh instances: submit() builds one, fills username and password
 * and clicks login. The tests cover refusal on the fields with no request sent, and a server
 * rejection shown in a Warning dialog. They also cover a successful login that stores the user and
 * operator lists and opens HomeActivity, and an existing session that skips the form.
 */
package com.galrelix.bigo.auth

import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun submit(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.username).setText(username)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.login).performClick()
        return activity
    }

    @Test
    fun emptyUsernameOrPasswordIsRefusedOnTheField() {
        val noName = submit("", "secret")
        assertEquals("Invalid Username", noName.findViewById<EditText>(R.id.username).error.toString())
        // A password of one space is refused just like an empty one.
        val noPassword = submit("retailer", " ")
        assertEquals("Invalid Password", noPassword.findViewById<EditText>(R.id.password).error.toString())
        // Field errors stop the login before any request, so no dialog was shown.
        assertNull(AppDriver.latestDialog())
    }

    @Test
    fun wrongPasswordShowsTheServersMessageInAWarning() {
        AppDriver.freshBackend()
        val activity = submit(Backend.RETAILER_USERNAME, "wrong")
        AppDriver.waitUntil { "Invalid username or password" in AppDriver.dialogTexts() }
        assertTrue("Warning...!" in AppDriver.dialogTexts())
        // The activity stays open and no session is stored after a rejected password.
        assertFalse(activity.isFinishing)
        assertFalse(Auth.isLoggedIn)
    }

    @Test
    fun rightPasswordStoresUserAndOperatorsWelcomesAndOpensHome() {
        AppDriver.freshBackend()
        val activity = submit(Backend.RETAILER_USERNAME, Backend.RETAILER_PASSWORD)
        AppDriver.waitUntil { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(Backend.RETAILER_USERNAME, Auth.getUser()!!.username)
        // Lengths of the stored prepaid, postpaid, DTH and electricity operator lists and of the
        // circle list, in that order.
        assertEquals(listOf(5, 2, 2, 2, 4), listOf(Auth.getPrepaidOperators(), Auth.getPostpaidOperators(),
                Auth.getDthOperators(), Auth.getEbOperators(), Auth.getCircles()).map { it.length() })
        assertTrue("Welcome " in AppDriver.texts(ShadowToast.getLatestToast().view!!))
    }

    @Test
    fun loggedInUserGoesStraightToHome() {
        AppDriver.login()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a session already stored, a new LoginActivity finishes during setup and starts
        // HomeActivity.
        assertTrue(again.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
