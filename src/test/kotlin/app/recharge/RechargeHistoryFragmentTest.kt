package app.recharge

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver
import testsupport.AppDriver.api
import testsupport.AppDriver.settle

@RunWith(RobolectricTestRunner::class)
class RechargeHistoryFragmentTest {
    /** Opens the history from the bottom navigation and waits until its first rows are laid out. */
    private fun openHistory(home: HomeActivity): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_history
        settle()
        val rv = home.findViewById<RecyclerView>(R.id.rhistory_rv)
        AppDriver.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        settle()
        return rv
    }

    private fun row(rv: RecyclerView, i: Int): List<String> = AppDriver.texts(rv.findViewHolderForAdapterPosition(i)!!.itemView)

    @Test
    fun historyShowsTotalsRowsAndPagesWithLoadingRow() {
        RuntimeEnvironment.setQualifiers("h800dp")
        val home = AppDriver.login()
        repeat(104) { api("recharge/prepaid", Auth.getUser()!!.token, "operator" to "1", "number" to "9312345678", "amount" to "${10 + it % 20}") }
        val rv = openHistory(home)
        assertEquals("Rs 1996", home.findViewById<TextView>(R.id.success).text.toString())
        assertEquals("success * 104", home.findViewById<TextView>(R.id.success_count).text.toString())
        assertEquals(10, rv.adapter!!.itemCount)
        assertTrue(row(rv, 0).toString(), row(rv, 0).containsAll(listOf("9312345678", "13", "Airwave--PREPAID", "3017", "3004")))
        rv.scrollBy(0, 100000) // near the end: the next page is asked for, a loading row stands last meanwhile
        assertEquals(11, rv.adapter!!.itemCount)
        assertEquals(1, rv.adapter!!.getItemViewType(10))
        AppDriver.waitUntil(60) { rv.scrollBy(0, 100000); rv.adapter!!.itemCount == 104 } // past page 10
        settle()
        rv.scrollBy(0, 100000)
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast())
        assertEquals(104, rv.adapter!!.itemCount)
    }

    @Test
    fun aFailedPageLeavesNoLoadingRowAndIsAskedForAgain() {
        RuntimeEnvironment.setQualifiers("h800dp")
        val home = AppDriver.login()
        repeat(15) { api("recharge/prepaid", Auth.getUser()!!.token, "operator" to "1", "number" to "9312345678", "amount" to "50") }
        val rv = openHistory(home)
        AppDriver.offline()
        rv.scrollBy(0, 100000)
        settle()
        assertEquals(10, rv.adapter!!.itemCount)
        AppDriver.online()
        rv.scrollBy(0, -100)
        rv.scrollBy(0, 100000)
        settle()
        assertEquals(15, rv.adapter!!.itemCount)
    }

    @Test
    fun theUserFilterShowsTheChosenUsersRecharges() {
        RuntimeEnvironment.setQualifiers("h800dp")
        val home = AppDriver.login(Backend.ADMIN_USERNAME, Backend.ADMIN_PASSWORD)
        api("recharge/prepaid", Auth.getUser()!!.token, "operator" to "1", "number" to "9312345678", "amount" to "50")
        val retailer = JSONObject(api("login", null, "username" to Backend.RETAILER_USERNAME, "password" to Backend.RETAILER_PASSWORD)).getJSONObject("user").getString("tocken")
        repeat(2) { api("recharge/prepaid", retailer, "operator" to "1", "number" to "9400000000", "amount" to "20") }
        val rv = openHistory(home)
        assertEquals(1, rv.adapter!!.itemCount)
        val users = home.findViewById<Spinner>(R.id.user)
        users.setSelection((0 until users.count).first { users.getItemAtPosition(it) == "Retailer" })
        home.findViewById<Button>(R.id.filter).performClick()
        settle()
        assertEquals(2, rv.adapter!!.itemCount)
        assertTrue(row(rv, 0).toString(), "9400000000" in row(rv, 0))
    }

    @Test
    fun onlyBillRowsShowTheReceiptAsRowsAreRecycled() {
        RuntimeEnvironment.setQualifiers("h800dp")
        val home = AppDriver.login()
        repeat(10) { api(if (it % 3 == 0) "recharge/eb" else "recharge/prepaid", Auth.getUser()!!.token,
            "operator" to (if (it % 3 == 0) "31" else "1"), "number" to "9312345678", "amount" to "50") }
        val rv = openHistory(home)
        repeat(10) {
            rv.scrollBy(0, 300)
            for (row in (0 until rv.childCount).map { i -> rv.getChildAt(i) }) {
                val eb = AppDriver.texts(row).any { t -> t.endsWith("--EB") }
                assertEquals(AppDriver.texts(row).toString(), if (eb) View.VISIBLE else View.GONE, row.findViewById<Button>(R.id.download).visibility)
            }
        }
    }

    @Test
    fun filtersByNumberStatusDateAndServiceWithBillLinkForDmt() {
        RuntimeEnvironment.setQualifiers("h800dp")
        val home = AppDriver.login()
        val token = Auth.getUser()!!.token
        api("recharge/prepaid", token, "operator" to "1", "number" to "9312345678", "amount" to "50")
        api("recharge/prepaid", token, "operator" to "4", "number" to "8512345678", "amount" to "20")
        val mobile = "9876543210"
        val rid = JSONObject(api("mt/login", token, "mobile" to mobile)).getString("rid")
        api("mt/verify_mobile", token, "mobile" to mobile, "otp" to Backend.otp(mobile)!!, "rid" to rid, "name" to "Ravi")
        api("mt/bene/add", token, "mobile" to mobile, "bene_mobile" to "9123456789", "bene_name" to "Asha", "account_number" to "1234567890",
            "bank_name" to "Suncoast Bank", "ifsc" to "SCBK0000777", "addr" to "Harbour")
        val bene = JSONObject(api("mt/bene/list", token, "mobile" to mobile)).getJSONArray("bene").getJSONObject(0).getString("id")
        api("mt/remit", token, "mobile" to mobile, "id" to bene, "amount" to "700", "rid" to rid)

        val rv = openHistory(home)
        assertEquals(2, rv.adapter!!.itemCount)
        fun filter(until: () -> Boolean) {
            home.findViewById<Button>(R.id.filter).performClick()
            AppDriver.waitUntil { until() }
            settle()
        }
        home.findViewById<EditText>(R.id.mobile).setText("851")
        filter { rv.adapter!!.itemCount == 1 }
        assertTrue(row(rv, 0).containsAll(listOf("8512345678", "Jolt Mobile--PREPAID")))
        assertEquals("Rs 20", home.findViewById<TextView>(R.id.success).text.toString())
        home.findViewById<Spinner>(R.id.status).setSelection(3)
        filter { rv.adapter!!.itemCount == 0 }
        assertEquals("Rs 0", home.findViewById<TextView>(R.id.success).text.toString())
        home.findViewById<Spinner>(R.id.status).setSelection(0)
        home.findViewById<EditText>(R.id.mobile).setText("")
        home.findViewById<EditText>(R.id.from).setText("1-1-2020")
        home.findViewById<EditText>(R.id.to).setText("31-12-2020")
        filter { rv.adapter!!.itemCount == 0 }

        home.findViewById<EditText>(R.id.from).setText("")
        home.findViewById<EditText>(R.id.to).setText("")
        home.findViewById<Spinner>(R.id.service).setSelection(2)
        filter { rv.adapter!!.itemCount == 1 }
        assertEquals("Rs 700", home.findViewById<TextView>(R.id.success).text.toString())
        val item = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row(rv, 0).toString(), row(rv, 0).containsAll(listOf("1234567890", "700", "DMR--DMR")))
        val download = item.findViewById<Button>(R.id.download)
        assertEquals(View.VISIBLE, download.visibility)
        val txn = item.findViewById<TextView>(R.id.txn_id).text.toString()
        val link = "https://recharge-portal.example/api/mt/mtbill/download?txn=$txn&token=$token"
        val pm = shadowOf(home.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        download.performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
        assertTrue(java.net.URL(link).readText().contains("Beneficiary: Asha"))
    }
}
