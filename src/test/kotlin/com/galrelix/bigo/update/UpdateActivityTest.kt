/*
 * Robolectric test of the update check. Once the backend reports a higher latest version,
 * HomeActivity must finish and start UpdateActivity. The Update now button on that screen must
 * open the store page for the app's own package through a market URI.
 */
package com.galrelix.bigo.update

import android.content.Intent
import android.widget.Button
import backend.Backend
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppDriver

@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {

    @Test
    fun updateCheckOpensTheUpdateScreenWhoseButtonOpensTheStore() {
        AppDriver.login()
        AppDriver.settle()
        Backend.latestVersion = 2
        // A fresh LoginActivity, with the session from login still stored, starts the next
        // activity; it is built as HomeActivity so that its version check runs.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        AppDriver.waitUntil { home.isFinishing }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, next.component!!.className)

        val update = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
        // The button is found among the window's touchables by its text, and there must be exactly
        // one.
        update.window.decorView.touchables.filterIsInstance<Button>().single { it.text == "Update now" }.performClick()
        val store = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The market URI must name the app's own package.
        assertEquals("market://details?id=${update.packageName}", store.dataString)
    }
}
