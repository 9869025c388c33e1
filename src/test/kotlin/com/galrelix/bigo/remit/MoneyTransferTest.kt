/*
 * Robolectric tests of the DMT money transfer flow reached from the dashboard: customer sign-in
 * with an OTP, adding beneficiaries with an IFSC picked on a web search page, listing them, and
 * remitting amounts that are sent in parts. The helpers chain together. openDmt yields the
 * AuthFragment's view, signIn reaches the BeneficiaryFragment, addBeneficiary and
 * listBeneficiaries work on that fragment, and selectFirst opens the RemitDialogFragment tagged
 * "remit". Every test starts with AppDriver.login, which resets the backend. Replies come back on
 * other threads, so each step waits or settles before it asserts. AppDriver.answer swaps in canned
 * or failing replies for chosen paths.
 */
package com.galrelix.bigo.remit

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.DashFragment
import backend.Backend
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppDriver
import testsupport.AppDriver.click
import testsupport.AppDriver.dialogTexts
import testsupport.AppDriver.latestDialog
import testsupport.AppDriver.waitUntil
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MoneyTransferTest {
    /**
     * One customer mobile for every test; Backend.otp(mobile) gives the code sent to it.
     */
    private val mobile = "9876543210"

    /**
     * The fragment currently shown in the home screen's container.
     */
    private fun HomeActivity.current() = supportFragmentManager.findFragmentById(R.id.container)
    /**
     * Generic lookup, so each caller names the view type it expects.
     */
    private fun <T : View> View.v(id: Int): T = findViewById(id)

    /** Opens the DMT card on the dashboard. */
    private fun openDmt(home: HomeActivity): View {
        waitUntil { home.current() is DashFragment && home.findViewById<RecyclerView>(R.id.dash_rv).childCount > 0 }
        val rv = home.findViewById<RecyclerView>(R.id.dash_rv)
        // Scrolls so the DMT card gets bound; card() searches only the laid-out children, which is
        // why it is polled until found.
        rv.scrollToPosition(4)
        fun card() = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { "DMT" in AppDriver.texts(it) }
        waitUntil { card() != null }
        card()!!.performClick()
        // Tapping the card must show the AuthFragment, whose view is returned for the sign-in
        // steps.
        waitUntil { home.current() is AuthFragment }
        return home.current()!!.requireView()
    }

    private fun requestCode(auth: View) {
        auth.v<EditText>(R.id.mobile).setText(mobile)
        auth.v<Button>(R.id.auth_button).performClick()
        // The OTP button appears only after the backend has accepted the mobile and sent a code.
        waitUntil { auth.v<Button>(R.id.otp_button).visibility == View.VISIBLE }
    }

    /** Signs the customer in with the code the stand-in made. */
    private fun signIn(home: HomeActivity): BeneficiaryFragment {
        val auth = openDmt(home)
        requestCode(auth)
        // The code the backend generated for this mobile, so the sign-in succeeds.
        auth.v<EditText>(R.id.otp).setText(Backend.otp(mobile))
        auth.v<EditText>(R.id.name).setText("Ravi Kumar")
        auth.v<Button>(R.id.otp_button).performClick()
        waitUntil { home.current() is BeneficiaryFragment }
        return home.current() as BeneficiaryFragment
    }

    /** Fills the add form, takes the IFSC from the stand-in's search page, and adds the beneficiary. */
    private fun addBeneficiary(home: HomeActivity, bene: BeneficiaryFragment, name: String, bank: String): List<String> {
        val v = bene.requireView()
        // The bank list must have loaded before the bank field is filled, or the typed bank is not
        // matched.
        waitUntil { bene.banksLoaded }
        v.v<EditText>(R.id.name).setText(name)
        v.v<AutoCompleteTextView>(R.id.bank).setText(bank)
        v.v<EditText>(R.id.account).setText("123456789")
        // Starts IFSCSearchActivity for a result; the test builds that activity itself from the
        // recorded intent.
        v.v<Button>(R.id.find_ifsc).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        val search = Robolectric.buildActivity(IFSCSearchActivity::class.java, started.intent).setup().get()
        val web = search.findViewById<android.webkit.WebView>(R.id.my_web_view)
        // The shadow WebView only records the URL, so the page is fetched directly to read which
        // codes it offers.
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        // Takes the code in the last passIFSC('...') call in the page's script, using the last
        // match when the page has several.
        val code = Regex("Android.passIFSC\\('(\\w+)'\\)").findAll(page).map { it.groupValues[1] }.last()
        val js = shadowOf(web).getJavascriptInterface("Android")
        // Calls the registered JavaScript interface the way the page's script would; this must
        // finish the search activity with the chosen code as its result.
        js.javaClass.getMethod("passIFSC", String::class.java).invoke(js, code)
        assertTrue(search.isFinishing)
        // Hands the search result back to HomeActivity, which must route it to the fragment's IFSC
        // field.
        shadowOf(home).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals(code, v.v<EditText>(R.id.ifsc).text.toString())
        v.v<Button>(R.id.add_bene_button).performClick()
        // Add confirms the form; the reply then shows a dialog with OK, whose texts are returned
        // before it is closed.
        click(latestDialog(), "Add")
        waitUntil { "OK" in dialogTexts() }
        return dialogTexts().also { click(latestDialog(), "OK") }
    }

    /** Turns the list page on (which loads the list) and lays its rows out. */
    private fun listBeneficiaries(bene: BeneficiaryFragment): RecyclerView {
        val v = bene.requireView()
        // Checking the switch shows the list page and triggers the list request.
        v.v<Switch>(R.id.bene_mode_switch).isChecked = true
        AppDriver.settle() // the list reply, which builds a new adapter on every load
        val rv = v.v<RecyclerView>(R.id.bene_list_rv)
        // Measures and lays out the list so that its rows exist as children and can be read or
        // tapped.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return rv
    }

    /** Taps the first row's select button, which opens the remit dialog while the session lasts. */
    private fun selectFirst(rv: RecyclerView) {
        rv.getChildAt(0).findViewById<View>(R.id.bene_select).performClick()
        // Idles so the remit dialog fragment is actually added before the caller looks it up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun signInRefusesAShortMobileAndAWrongCode() {
        val home = AppDriver.login()
        val auth = openDmt(home)
        auth.v<EditText>(R.id.mobile).setText("98765")
        auth.v<Button>(R.id.auth_button).performClick()
        // Five digits fail the local check, so no request is made and the field shows the error.
        assertEquals("Please provide a 10 digit mobile", auth.v<EditText>(R.id.mobile).error?.toString())
        requestCode(auth)
        // Chooses a code that differs from the real one: "4321" when the real code is "1234",
        // otherwise "1234".
        auth.v<EditText>(R.id.otp).setText(if (Backend.otp(mobile) == "1234") "4321" else "1234")
        auth.v<EditText>(R.id.name).setText("Ravi Kumar")
        auth.v<Button>(R.id.otp_button).performClick()
        waitUntil { "Invalid OTP" in dialogTexts() }
        assertTrue(dialogTexts().toString(), "FAILURE" in dialogTexts())
        // A wrong code keeps the user on the sign-in screen.
        assertTrue(home.current() is AuthFragment)
    }

    @Test
    fun addBeneficiaryRefusesAShortNameAndABranchOfAnotherBank() {
        val home = AppDriver.login()
        val v = signIn(home).requireView()
        // A two-letter name fails the local name check before any dialog.
        v.v<EditText>(R.id.name).setText("Al")
        v.v<Button>(R.id.add_bene_button).performClick()
        assertEquals("Please provide a valid name", v.v<EditText>(R.id.name).error?.toString())
        v.v<EditText>(R.id.name).setText("Asha Devi")
        v.v<AutoCompleteTextView>(R.id.bank).setText("Suncoast Bank")
        v.v<EditText>(R.id.account).setText("123456789")
        // An IFSC whose branch belongs to another bank, which the backend refuses, as the expected
        // error text shows.
        v.v<EditText>(R.id.ifsc).setText("IVBK0000101")
        v.v<Button>(R.id.add_bene_button).performClick()
        click(latestDialog(), "Add")
        waitUntil { "OK" in dialogTexts() }
        assertTrue(dialogTexts().toString(), "IFSC 'IVBK0000101' is not a branch of Suncoast Bank" in dialogTexts())
    }

    @Test
    fun customerSignsInAddsBeneficiaryWithSearchedIfscAndListsIt() {
        val home = AppDriver.login()
        val bene = signIn(home)
        val v = bene.requireView()
        assertEquals("Name: Ravi Kumar", v.v<TextView>(R.id.cust_name).text.toString())
        // A newly signed-in customer shows a limit of 25000.0.
        assertEquals("Limit: 25000.0", v.v<TextView>(R.id.cust_limit).text.toString())
        val bank = v.v<AutoCompleteTextView>(R.id.bank)
        waitUntil { bank.adapter != null }
        // The bank suggestions come in the backend's order.
        assertEquals(listOf("Indus Valley Bank", "Union Citizens Bank", "Riverside Cooperative Bank", "Hillview Gramin Bank"),
            (0 until bank.adapter.count).map { bank.adapter.getItem(it).toString() })
        assertTrue("Beneficiary Asha Devi added" in addBeneficiary(home, bene, "Asha Devi", "Union Citizens Bank"))
        val rv = listBeneficiaries(bene)
        // A row reads name, account, bank, IFSC and the customer's mobile; the IFSC was the one
        // taken from the search page.
        assertEquals(listOf("Asha Devi", "123456789", "Union Citizens Bank", "UCBN0001002", mobile), AppDriver.texts(rv))
        // Switching back shows the add form again for the second beneficiary.
        v.v<Switch>(R.id.bene_mode_switch).isChecked = false
        assertTrue("Beneficiary Mohan Lal added" in addBeneficiary(home, bene, "Mohan Lal", "Hillview Gramin Bank"))
        // Only each row's first text is compared, so the two names must appear in the order they
        // were added.
        assertEquals(listOf("Asha Devi", "Mohan Lal"), listBeneficiaries(bene).let { r -> (0 until r.childCount).map { AppDriver.texts(r.getChildAt(it))[0] } })
    }

    @Test
    fun remitRefusesBadAmountsThenSendsALargeOneInPartsAndEndsTheSession() {
        // The admin account is used here so the 7000 transfer has funds behind it.
        val home = AppDriver.login(Backend.ADMIN_USERNAME, Backend.ADMIN_PASSWORD)
        val bene = signIn(home)
        addBeneficiary(home, bene, "Asha Devi", "Indus Valley Bank")
        val rv = listBeneficiaries(bene)
        selectFirst(rv)
        val remit = home.supportFragmentManager.findFragmentByTag("remit") as RemitDialogFragment
        val r = remit.requireView()
        val amount = r.v<EditText>(R.id.amount)
        // 30000 is over the 25000 limit and 0 is invalid; the error is cleared first so each pass
        // sees only its own message.
        for ((typed, error) in listOf("30000" to "Amount is greater than monthly limit", "0" to "Invalid amount")) {
            amount.setText(typed); amount.error = null
            r.v<Button>(R.id.deposit).performClick()
            assertEquals(error, amount.error?.toString())
        }
        // 7000 goes out in two parts, 5000 and then 2000, each reported in its own status dialog.
        amount.setText("7000")
        r.v<Button>(R.id.deposit).performClick()
        click(latestDialog(), "Ok")
        // Waits until both status dialogs have been shown, then reads the second text of each.
        waitUntil { ShadowDialog.getShownDialogs().count { "Transfer status" in dialogTexts(it) } == 2 }
        val statuses = ShadowDialog.getShownDialogs().filter { "Transfer status" in dialogTexts(it) }.map { dialogTexts(it)[1] }
        assertTrue(statuses.toString(), statuses[0].startsWith("Rs 5000.00 sent to Asha Devi") && statuses[1].startsWith("Rs 2000.00 sent"))
        // The balance in the top bar must reflect both parts.
        assertEquals("3000", home.findViewById<TextView>(R.id.balance_top).text.toString())
        click(latestDialog(), "Ok")
        // Ok on the last status must close the remit dialog.
        assertTrue(remit.isRemoving || !remit.isAdded)
        selectFirst(rv)
        // With the full amount sent, selecting again must ask whether to end the session instead
        // of opening a remit dialog.
        assertTrue(dialogTexts().toString(), "Your session completed!" in dialogTexts())
        click(latestDialog(), "Yes")
        // Yes must return to the sign-in screen once rid is filled, with the customer's mobile
        // already entered.
        waitUntil { (home.current() as? AuthFragment)?.rid?.isNotEmpty() == true }
        assertEquals(mobile, home.current()!!.requireView().v<EditText>(R.id.mobile).text.toString())
    }

    @Test
    fun aRejectedBankListIsAskedForAgainOnTheNextKeystroke() {
        val home = AppDriver.login()
        // The bank list request gets an error reply, which must be shown in a dialog.
        AppDriver.answer("mt/bank/list", """{"error":true,"message":"Bank list unavailable"}""")
        val bene = signIn(home)
        waitUntil { "Bank list unavailable" in dialogTexts() }
        click(latestDialog(), "Ok")
        AppDriver.online()
        // With the normal client back, a keystroke in the bank field must request the list again
        // and hide the progress bar once it loads.
        bene.requireView().v<AutoCompleteTextView>(R.id.bank).setText("U")
        waitUntil { bene.banksLoaded }
        assertEquals(View.GONE, bene.requireView().v<View>(R.id.bank_loaded_pb).visibility)
    }

    @Test
    fun aRemitAnswerThatIsNoJsonOrNeverComesPointsToTheHistory() {
        val home = AppDriver.login()
        val bene = signIn(home)
        addBeneficiary(home, bene, "Asha Devi", "Suncoast Bank")
        selectFirst(listBeneficiaries(bene))
        val r = (home.supportFragmentManager.findFragmentByTag("remit") as RemitDialogFragment).requireView()
        r.v<EditText>(R.id.amount).setText("500")
        // "Service busy" is a reply that is no JSON, and null drops the connection; both must end
        // with the same status text that points to the history.
        for (answer in listOf("Service busy", null)) {
            AppDriver.answer("mt/remit", answer)
            r.v<Button>(R.id.deposit).performClick()
            click(latestDialog(), "Ok")
            waitUntil { dialogTexts().firstOrNull() == "Transfer status" }
            assertEquals(listOf("Transfer status", "Please check in history!"), dialogTexts().take(2))
            // Closes the status dialog before the next reply is tried.
            latestDialog()!!.dismiss()
        }
    }

    @Test
    fun aBeneficiaryScreenLeftOnTheBackStackAnswersNoTaps() {
        val home = AppDriver.login()
        signIn(home)
        // Going Home leaves the first BeneficiaryFragment on the back stack, and a second sign-in
        // then shows a new one.
        AppDriver.drawer(home, "Home")
        val bene = signIn(home)
        addBeneficiary(home, bene, "Asha Devi", "Suncoast Bank")
        selectFirst(listBeneficiaries(bene))
        // Only the shown fragment may react to the tap, so exactly one remit dialog exists.
        assertEquals(1, home.supportFragmentManager.fragments.count { it is RemitDialogFragment })
    }

    @Test
    fun aFailedLastPartKeepsTheSessionOpen() {
        val home = AppDriver.login()
        val bene = signIn(home)
        addBeneficiary(home, bene, "Asha Devi", "Suncoast Bank")
        val rv = listBeneficiaries(bene)
        selectFirst(rv)
        val first = home.supportFragmentManager.findFragmentByTag("remit") as RemitDialogFragment
        val r = first.requireView()
        // 6000 is sent as 5000 and then 1000, and the expected text shows the 1000 part refused at
        // a balance of Rs 0.00.
        r.v<EditText>(R.id.amount).setText("6000")
        r.v<Button>(R.id.deposit).performClick()
        click(latestDialog(), "Ok")
        waitUntil { dialogTexts().firstOrNull() == "Transfer status" }
        assertTrue(dialogTexts().toString(), dialogTexts()[1].startsWith("Rs 1000.00 to Asha Devi: insufficient balance Rs 0.00"))
        click(latestDialog(), "Ok")
        selectFirst(rv)
        val again = home.supportFragmentManager.findFragmentByTag("remit")
        // Because the last part failed, the session stays open: selecting again must replace the
        // first remit dialog with a new one.
        assertTrue(again !== first && again!!.isAdded && !first.isAdded)
    }
}
