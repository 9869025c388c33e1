/*
 * Checks HomeActivity after a retailer login. It covers the toolbar balance and marquee and their
 * update by a local balance broadcast, every drawer and bottom navigation entry, and logout and
 * exit. It also covers a session rejected by the update check, the back stack for screens of one
 * kind, and the double back to leave. Screens are compared by the AppDriver.screen text, the
 * fragment's class name with its type or url argument, and idle() runs the main looper for a set
 * time so posted work and delays complete.
 */
package com.galrelix.bigo.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.about.AboutFragment
import backend.Backend
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppDriver
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeBalanceTest {

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun retailerLogsInAndSeesBalanceInToolbar() {
        val home = AppDriver.login()
        AppDriver.settle()
        val balance = home.findViewById<TextView>(R.id.balance_top)
        val marquee = home.findViewById<TextView>(R.id.marquee)
        // toInt drops any fraction, so the toolbar shows the balance as a whole number.
        assertEquals(Backend.RETAILER_BALANCE.toInt().toString(), balance.text.toString())
        assertEquals("Welcome! Recharges and money transfer are open 24x7.", marquee.text.toString())
        assertFalse(home.isFinishing)  // the stand-in's latest version is the app's own: no update screen

        // A local broadcast named balance replaces both the balance and the marquee without a new
        // request.
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                Intent("balance").putExtra("balance", "4321").putExtra("news", """[{"news":"Alpha"},{"news":"Beta"},{"news":"Gamma"}]"""))
        idle()
        assertEquals("4321", balance.text.toString())
        // The news array's items are joined by a tab, a bar and a tab.
        assertEquals("Alpha\t|\tBeta\t|\tGamma", marquee.text.toString())
    }

    @Test
    fun everyDrawerItemOpensItsScreen() {
        val home = AppDriver.login()
        AppDriver.settle()
        // A section header is named only with the first item of its section, and later items are
        // tapped with the section left open, so the order of this list matters.
        val items = listOf(listOf("Services", "PREPAID") to "RechargeFragment type=1", listOf("DTH") to "RechargeFragment type=4",
                listOf("POSTPAID") to "RechargeFragment type=2", listOf("ELECTRICITY") to "ElectricityFragment type=2",
                listOf("DTH UTILS") to "DthUtilsFragment", listOf("History", "Recharge") to "RechargeHistoryFragment",
                listOf("Fund Received") to "FundHistoryFragment url=received",
                listOf("Fund Transferred") to "FundHistoryFragment url=transfer",
                listOf("Users") to "UsersFragment", listOf("Home") to "DashFragment")
        for ((names, screen) in items) {
            AppDriver.drawer(home, *names.toTypedArray())
            // names.last() is the assertion message, so a failure names the drawer item.
            assertEquals(names.last(), screen, AppDriver.screen(home))
        }
        home.drawer.drawerLayout.openDrawer(home.drawer.slider, false)
        // About Us is found by its text among the footer's touchables.
        home.drawer.stickyFooter.touchables.first { "About Us?" in AppDriver.texts(it) }.performClick()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("about") is AboutFragment)
    }

    @Test
    fun logoutClearsTheUserAndOpensLoginWhileExitOnlyFinishes() {
        val home = AppDriver.login()
        // A second HomeActivity on the same session: Exit finishes only it and keeps the user
        // logged in.
        val other = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppDriver.settle()
        AppDriver.drawer(other, "Exit")
        assertTrue(other.isFinishing)
        assertTrue(Auth.isLoggedIn)

        AppDriver.drawer(home, "Logout")
        assertFalse(Auth.isLoggedIn)
        assertTrue(home.isFinishing)
        // Logout clears the session, finishes home and starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUpdateCheckRejectingTheSessionLeadsToLoginAndClosesHome() {
        AppDriver.login()
        AppDriver.settle()
        // After the reset, the new home's update check rejects the stored session; confirming its
        // Warning logs out and returns to login.
        Backend.reset()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppDriver.waitUntil { ShadowDialog.getShownDialogs().any { "Warning...!" in AppDriver.dialogTexts(it) } }
        AppDriver.click(ShadowDialog.getShownDialogs().first { "Warning...!" in AppDriver.dialogTexts(it) }, "Ok")
        assertFalse(Auth.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun aScreenReplacedByOneOfItsOwnKindLeavesBackToTheScreenBefore() {
        val home = AppDriver.login()
        AppDriver.settle()
        AppDriver.drawer(home, "Users")
        AppDriver.drawer(home, "History", "Fund Received")
        // Fund Transferred replaces Fund Received, another FundHistoryFragment, so back skips it
        // and lands on Users.
        AppDriver.drawer(home, "Fund Transferred")
        AppDriver.settle()
        assertEquals("FundHistoryFragment url=transfer", AppDriver.screen(home))
        // Closing the drawer first makes back act on the screens rather than on the drawer.
        home.drawer.drawerLayout.closeDrawer(home.drawer.slider, false)
        home.onBackPressed()
        AppDriver.settle()
        assertEquals("UsersFragment", AppDriver.screen(home))
    }

    @Test
    fun bottomNavigationOpensHistoryDthPrepaidAndHome() {
        val home = AppDriver.login()
        AppDriver.settle()
        val nav = home.findViewById<BottomNavigationView>(R.id.navigation)
        for ((id, screen) in listOf(R.id.navigation_history to "RechargeHistoryFragment", R.id.dth_recharge to "RechargeFragment type=4",
                R.id.prepaid_recharge to "RechargeFragment type=1", R.id.navigation_home to "DashFragment")) {
            nav.findViewById<View>(id).performClick()
            idle()
            assertEquals(screen, AppDriver.screen(home))
        }
    }

    @Test
    fun backClosesTheDrawerAndOnlyASecondBackWithinTwoSecondsLeavesTheDashboard() {
        val home = AppDriver.login()
        AppDriver.settle()
        home.drawer.drawerLayout.openDrawer(home.drawer.slider, false)
        home.onBackPressed()
        repeat(40) { idle(20); home.drawer.drawerLayout.computeScroll() }  // what draw passes do while the drawer slides
        assertFalse(home.drawer.isDrawerOpen)
        assertEquals("DashFragment", AppDriver.screen(home))

        home.onBackPressed()
        // 2100 ms passes the two-second window, so this back only starts a new one and home stays
        // open.
        idle(2100)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        idle(1000)
        // This back comes one second after the previous one, inside its window, so home finishes.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
