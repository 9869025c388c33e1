package app.fund.deposit.recharge

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.galrelix.bigo.auth.Auth
import com.galrelix.milopayplus.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver
import testsupport.AppDriver.api
import testsupport.AppDriver.settle

@RunWith(RobolectricTestRunner::class)
class FundHistoryFragmentTest {
    private fun userText(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.widget.TextView>(R.id.user).text.toString()

    @Test
    fun receivedRowsNameTheSenderAndPageWithDateFilter() {
        val home = AppDriver.login()
        val admin = JSONObject(api("login", null, "username" to "admin", "password" to "admin123")).getJSONObject("user").getString("tocken")
        repeat(97) { api("fund/deposit", admin, "user" to "retailer", "amount" to "${it % 20 + 1}", "deposit_type" to "1") }
        AppDriver.drawer(home, "History", "Fund Received")
        val rv = home.findViewById<RecyclerView>(R.id.fhistory_rv)
        AppDriver.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        settle()
        assertEquals(10, rv.adapter!!.itemCount)
        AppDriver.waitUntil { userText(rv, 0).isNotEmpty() }
        assertEquals("ME  <- Admin", userText(rv, 0))
        assertTrue(AppDriver.texts(rv.getChildAt(0)).containsAll(listOf("17", "5976", "5993", "Fund transfer from admin to retailer")))
        rv.scrollBy(0, 100000) // near the end: the next page is asked for, a loading row stands last meanwhile
        assertEquals(1, rv.adapter!!.getItemViewType(10))
        AppDriver.waitUntil(60) { rv.scrollBy(0, 100000); rv.adapter!!.itemCount == 97 } // past page 10
        settle()
        rv.scrollBy(0, 100000)
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast())
        home.findViewById<EditText>(R.id.from).setText("1-1-2020")
        home.findViewById<EditText>(R.id.to).setText("31-12-2020")
        home.findViewById<Button>(R.id.filter).performClick()
        AppDriver.waitUntil { rv.adapter!!.itemCount == 0 }
    }

    @Test
    fun transferredRowsNameTheReceiverAndListUsers() {
        val home = AppDriver.login()
        val token = Auth.getUser()!!.token
        api("user/signup", token, "name" to "Shop One", "email" to "s@x.example", "mobile" to "9111111111", "username" to "shop1", "password" to "pw", "role" to "2")
        api("fund/deposit", token, "user" to "shop1", "amount" to "300", "deposit_type" to "1")
        AppDriver.drawer(home, "History", "Fund Transferred")
        val rv = home.findViewById<RecyclerView>(R.id.fhistory_rv)
        AppDriver.waitUntil { (rv.adapter?.itemCount ?: 0) == 1 }
        settle()
        AppDriver.waitUntil { userText(rv, 0).isNotEmpty() }
        assertEquals(" -> 3", userText(rv, 0)) // the receiver, by id
        val users = home.findViewById<Spinner>(R.id.user)
        assertEquals(listOf("-USER-", "Shop One"), (0 until users.count).map { users.getItemAtPosition(it).toString() })

        api("user/signup", token, "name" to "Shop Two", "email" to "t@x.example", "mobile" to "9222222222", "username" to "shop2", "password" to "pw", "role" to "2")
        api("fund/deposit", token, "user" to "shop2", "amount" to "200", "deposit_type" to "1")
        home.findViewById<Button>(R.id.filter).performClick()
        AppDriver.waitUntil { rv.adapter!!.itemCount == 2 }
        settle()
        users.setSelection(1) // Shop One
        home.findViewById<Button>(R.id.filter).performClick()
        AppDriver.waitUntil { rv.adapter!!.itemCount == 1 }
        settle()
        assertTrue(AppDriver.texts(rv.getChildAt(0)).toString(), "300" in AppDriver.texts(rv.getChildAt(0)))
    }
}
