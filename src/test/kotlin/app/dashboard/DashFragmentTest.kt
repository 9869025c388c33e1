package app.dashboard

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.about.AboutFragment
import backend.Backend
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppDriver
import testsupport.AppDriver.idle
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashFragmentTest {

    private fun HomeActivity.dash() = supportFragmentManager.findFragmentById(R.id.container) as DashFragment

    /** What a pull on the dashboard ends in: SwipeRefreshLayout calls its refresh listener. */
    private fun HomeActivity.pull() {
        val swipe = dash().requireView().findViewById<SwipeRefreshLayout>(R.id.dash_swipe)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppDriver.settle()
    }

    private fun HomeActivity.card(title: String): View {
        val rv = dash().requireView().findViewById<RecyclerView>(R.id.dash_rv)
        val pos = dash().dash.indexOfFirst { it.title == title }
        rv.scrollToPosition(pos)
        idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun HomeActivity.text(id: Int) = dash().requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun totalsAndCountsComeFromTheBackendAndAPullRefreshesThem() {
        val home = AppDriver.login()
        AppDriver.settle()
        AppDriver.api("recharge/prepaid", Auth.getUser()!!.token, "operator" to "AW", "number" to "9123456789", "amount" to "149.75")
        home.pull()
        assertEquals(listOf("Rs 149", "SUCCESS * 1", "Rs 0", "PENDING * 0", "Rs 0", "FAILURE * 0", "Rs 0", "REFUNDED * 0"),
                listOf(R.id.success, R.id.success_count, R.id.pending, R.id.pending_count, R.id.failure, R.id.failure_count,
                        R.id.refunded, R.id.refunded_count).map { home.text(it) })
        assertEquals("4850", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }

    @Test
    fun eachCardOpensItsScreenAndALongPressOnFundsOpensTheReceivedList() {
        val home = AppDriver.login()
        AppDriver.settle()
        for ((title, screen) in listOf("Prepaid" to "RechargeFragment type=1", "Postpaid" to "RechargeFragment type=2",
                "DTH" to "RechargeFragment type=4", "DTH UTILS" to "DthUtilsFragment", "DMT" to "AuthFragment",
                "Agents" to "UsersFragment", "Funds" to "FundHistoryFragment url=transfer", "Recharges" to "RechargeHistoryFragment")) {
            home.card(title).performClick()
            AppDriver.settle()
            assertEquals(title, screen, AppDriver.screen(home))
            home.onBackPressed()
            AppDriver.settle()
        }
        home.card("About").performClick()
        home.idle()
        val about = home.supportFragmentManager.findFragmentByTag("about")
        assertTrue(about is AboutFragment)
        (about as DialogFragment).dismiss()

        // a long press, held and then let go, opens the received list once
        val funds = home.card("Funds")
        val entries = home.supportFragmentManager.backStackEntryCount
        val down = SystemClock.uptimeMillis()
        funds.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        funds.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppDriver.settle()
        assertEquals("FundHistoryFragment url=received", AppDriver.screen(home))
        assertEquals(entries + 1, home.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun aRejectedTokenOffersLogout() {
        val home = AppDriver.login()
        AppDriver.settle()
        Backend.reset()
        home.pull()
        assertTrue(AppDriver.dialogTexts().toString(), "Warning...!" in AppDriver.dialogTexts())
        AppDriver.click(AppDriver.latestDialog(), "Ok")
        assertFalse(Auth.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }
}
