package app.fund.deposit

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver
import testsupport.AppDriver.idle

@RunWith(RobolectricTestRunner::class)
class DepositFragmentTest {
    @Test
    fun depositFromUserRowMovesFundsAndBroadcastsBalance() {
        val home = AppDriver.login("admin", "admin123")
        AppDriver.drawer(home, "Users")
        val rv = home.findViewById<RecyclerView>(R.id.users_rv)
        AppDriver.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        home.idle()
        val users = home.supportFragmentManager.findFragmentByTag("user")!!
        fun deposit(amount: String): List<String> {
            rv.getChildAt(0).findViewById<Button>(R.id.deposit).performClick()
            home.idle()
            val form = (users.childFragmentManager.fragments.single { it is DepositFragment } as DialogFragment).dialog!!
            assertEquals("Retailer", form.findViewById<TextView>(R.id.name).text.toString())
            form.findViewById<EditText>(R.id.amount).setText(amount)
            form.findViewById<Button>(R.id.deposit).performClick()
            assertEquals("Are you sure to transfer Rs $amount to Retailer", AppDriver.dialogTexts()[1])
            AppDriver.click(AppDriver.latestDialog(), "Ok")
            AppDriver.waitUntil { "Deposit status" in AppDriver.dialogTexts() }
            return AppDriver.dialogTexts().also { AppDriver.click(AppDriver.latestDialog(), "Ok") }
        }
        assertTrue(deposit("1500")[1].startsWith("Rs 1500.00 transferred to Retailer"))
        assertEquals("8500", home.findViewById<TextView>(R.id.balance_top).text.toString())
        assertTrue(users.childFragmentManager.fragments.none { it is DepositFragment })
        assertTrue(deposit("20000")[1].startsWith("Insufficient balance"))
        assertEquals("8500", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }
}
