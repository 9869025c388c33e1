/*
 * Exercises the prepaid, postpaid and DTH recharge form on the running home screen, with the test
 * backend answering every request. The helpers open a form by bottom navigation or drawer, and let
 * the number verify reply pick operator and circle. They also open the offers dialog, tap an offer
 * by its amount, and confirm the Are You Sure dialog before waiting for the Recharge status one.
 * The tests then check field errors, toasts, cleared fields and the toolbar balance.
 */
package app.recharge.ui

import android.app.Activity
import app.offers.ui.OfferListFragment
import app.offers.ui.OffersDialogFragment
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import backend.Backend
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver
import testsupport.AppDriver.click
import testsupport.AppDriver.dialogTexts
import testsupport.AppDriver.latestDialog
import testsupport.AppDriver.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RechargeFragmentTest {

    /**
     * Selects a bottom navigation item and runs the main looper for 500 ms so the fragment
     * transaction completes; the cast fails if the container then holds anything other than a
     * RechargeFragment.
     */
    private fun bottom(home: HomeActivity, item: Int): View {
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        return (home.supportFragmentManager.findFragmentById(R.id.container) as RechargeFragment).requireView()
    }

    /**
     * Lets callers name the view type at the call site, as in v.f<EditText>(R.id.number), instead
     * of repeating findViewById's type argument.
     */
    private fun <T : View> View.f(id: Int): T = findViewById(id)

    /** Confirms the "Are You Sure" dialog and waits for the status dialog; returns its texts. */
    private fun confirm(): List<String> {
        // The confirm dialog must be the first of the shown dialogs' texts; clicking Ok on it
        // sends the request, and the status dialog arrives asynchronously.
        assertEquals("Are You Sure...?", dialogTexts()[0])
        click(latestDialog(), "Ok")
        waitUntil { "Recharge status" in dialogTexts() }
        return dialogTexts()
    }

    /** Opens the prepaid form and types 9812345678, which the verify reply sets to Airwave, Tamil Nadu; returns the form. */
    private fun verifiedPrepaid(home: HomeActivity): View {
        val v = bottom(home, R.id.prepaid_recharge)
        v.f<EditText>(R.id.number).setText("9812345678")
        // The circle is filled only when the verify reply is handled, so polling it makes later
        // assertions on the operator and the group see the verified state.
        waitUntil { v.f<Spinner>(R.id.circle).selectedItem == "Tamil Nadu" }
        return v
    }

    /** Opens the DTH form, picks the first operator for number 12345678 and opens its offers; returns the form. */
    private fun openDthOffers(home: HomeActivity): View {
        val v = bottom(home, R.id.dth_recharge)
        v.f<EditText>(R.id.number).setText("12345678")
        v.f<Spinner>(R.id.operator).setSelection(1)
        // The offers button is polled until visible, since it appears only once the operator
        // selection has been handled.
        waitUntil { v.f<Button>(R.id.offer_button).visibility == View.VISIBLE }
        v.f<Button>(R.id.offer_button).performClick()
        return v
    }

    /** Taps the offer whose amount is [amount] in the open offers dialog; returns the built pages' offer amounts. */
    private fun pickOffer(home: HomeActivity, amount: String): List<List<Int>> {
        // Idling lets the dialog and its pager build; pages holds only the OfferListFragments
        // already attached to the dialog's child fragment manager, one list of amounts per page.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        val dialog = home.supportFragmentManager.findFragmentByTag("offer") as OffersDialogFragment
        val pages = dialog.childFragmentManager.fragments.map { (it as OfferListFragment).offers.map { o -> o.amount } }
        val root = dialog.requireView()
        // Depth-first search for the first amount TextView whose text equals amount exactly, so
        // 250 does not match 2500.
        fun find(v: View): View? = if (v is TextView && v.id == R.id.amount && v.text.toString() == amount) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        var item = find(root) ?: throw AssertionError("no offer $amount")
        // The click listener may sit on an ancestor row rather than on the text itself, so the
        // walk climbs parents until one has a listener.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
        // Runs the work the click posts, such as filling the amount and closing the dialog, before
        // the caller asserts.
        shadowOf(getMainLooper()).idle()
        return pages
    }

    @Test
    fun prepaidVerifiesNumberThenRechargesAndBroadcastsBalance() {
        val home = AppDriver.login()
        val v = verifiedPrepaid(home)
        assertEquals("Airwave", v.f<Spinner>(R.id.operator).selectedItem)
        // After verification the chils_group radio group is shown for Airwave, unlike for Jolt
        // Mobile in the next test.
        assertEquals(View.VISIBLE, v.f<RadioGroup>(R.id.chils_group).visibility)
        v.f<EditText>(R.id.amount).setText("149")
        v.f<Button>(R.id.reccharge).performClick()
        val status = confirm()
        assertTrue(status.toString(), status.any { it.contains("Rs 149.00 for 9812345678 (Airwave Topup) successful") })
        assertEquals("", v.f<EditText>(R.id.number).text.toString())
        // A successful recharge resets the form: the number is cleared and the operator spinner
        // returns to position 0, the position that otherwise fails with the select operator toast.
        assertEquals(0, v.f<Spinner>(R.id.operator).selectedItemPosition)
        // 5000 less the 149 recharged.
        assertEquals("4851", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }

    @Test
    fun prepaidRefusesShortNumberAndSmallAmountAndHidesChildrenOfPlainOperator() {
        val v = bottom(AppDriver.login(), R.id.prepaid_recharge)
        val number = v.f<EditText>(R.id.number)
        val amount = v.f<EditText>(R.id.amount)
        number.setText("98123")
        // A valid amount is set so that the number is the only field at fault on the first click.
        amount.setText("50")
        v.f<Button>(R.id.reccharge).performClick()
        assertEquals("Please enter 10 digit number", number.error.toString())
        number.setText("8312345678")
        // A number from another series verifies to Jolt Mobile, for which the group stays hidden.
        waitUntil { v.f<Spinner>(R.id.operator).selectedItem == "Jolt Mobile" }
        assertEquals(View.GONE, v.f<RadioGroup>(R.id.chils_group).visibility)
        amount.setText("9")
        v.f<Button>(R.id.reccharge).performClick()
        assertEquals("Please enter amount above 10 Rs", amount.error.toString())
        amount.setText("50")
        // Position 0 holds no operator, so the click stops at a toast and no confirm dialog is
        // ever shown.
        v.f<Spinner>(R.id.operator).setSelection(0)
        v.f<Button>(R.id.reccharge).performClick()
        assertEquals(listOf("Please select operator and circle"), AppDriver.texts(ShadowToast.getLatestToast().view!!))
        assertTrue("Are You Sure...?" !in dialogTexts())
    }

    @Test
    fun aRejectedRechargeClosesItsProgress() {
        val home = AppDriver.login()
        val v = verifiedPrepaid(home)
        v.f<EditText>(R.id.amount).setText("149")
        // Resetting the backend after the form is verified makes the recharge request end in a
        // Warning dialog instead of a status one. The check is that no Processing dialog stays
        // open behind it.
        Backend.reset()
        v.f<Button>(R.id.reccharge).performClick()
        click(latestDialog(), "Ok")
        waitUntil { "Warning...!" in dialogTexts() }
        assertTrue(AppDriver.showing().toString(), AppDriver.showing().none { "Processing..." in it })
    }

    @Test
    fun aReplyAfterTheFormIsLeftIsDropped() {
        val home = AppDriver.login()
        val v = bottom(home, R.id.prepaid_recharge)
        // The gate holds every request until countDown, so the verify reply can be released after
        // the user has moved to history.
        val gate = AppDriver.slow()
        v.f<EditText>(R.id.number).setText("9812345678") // its verify request waits on the slow network
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_history
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        gate.countDown()
        AppDriver.settle()
        // The late reply must be dropped quietly: the history screen stays and nothing throws
        // while settling.
        assertEquals("RechargeHistoryFragment", AppDriver.screen(home))
    }

    @Test
    fun prepaidOfferPickedFillsAmountAndSubmits() {
        val home = AppDriver.login()
        val v = verifiedPrepaid(home)
        v.f<Button>(R.id.offer_button).performClick()
        // Two pages of offers are built, 149 and 399 on the first and 19 and 98 on the second;
        // tapping 399 fills the amount before confirming.
        assertEquals(listOf(listOf(149, 399), listOf(19, 98)), pickOffer(home, "399"))
        assertEquals("399", v.f<EditText>(R.id.amount).text.toString())
        assertTrue(confirm().any { it.contains("Rs 399.00 for 9812345678") })
        // 5000 less the 399 offer.
        assertEquals("4601", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }

    @Test
    fun anOfferPickedAfterTheScreenIsRebuiltClosesTheOffers() {
        val home = AppDriver.login()
        openDthOffers(home)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        // Recreating the activity restores the offers dialog under its offer tag; pickOffer then
        // looks it up in the rebuilt activity's fragment manager.
        val rebuilt = AppDriver.homeController.recreate().get() // as after a rotation: the pager restores its pages itself
        pickOffer(rebuilt, "250")
        // The tap on the restored page still reaches the form and dismisses the dialog.
        assertEquals(null, rebuilt.supportFragmentManager.findFragmentByTag("offer"))
    }

    /**
     * Answers any query with one row whose data1 column, the column Phone.NUMBER names, holds a
     * number with a prefix, a space and a dash; the other operations do nothing.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf("+91 98123-45678")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pickedContactFillsTheNumber() {
        val home = AppDriver.login()
        val v = bottom(home, R.id.prepaid_recharge)
        // Registering under ContactsContract.AUTHORITY makes the fragment's contact query reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        v.f<Button>(R.id.pick_contact).performClick()
        val started = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, started.action)
        shadowOf(home).receiveResult(started, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")))
        // +91 98123-45678 must arrive as 9812345678: the fragment strips the prefix, space and
        // dash, and the ten digits then verify to Airwave.
        assertEquals("9812345678", v.f<EditText>(R.id.number).text.toString())
        waitUntil { v.f<Spinner>(R.id.operator).selectedItem == "Airwave" }
    }

    @Test
    fun postpaidFromDrawerRechargesAndRefusesShortNumber() {
        val home = AppDriver.login()
        AppDriver.drawer(home, "Services", "POSTPAID")
        val v = (home.supportFragmentManager.findFragmentById(R.id.container) as RechargeFragment).requireView()
        assertEquals("POSTPAID", v.f<TextView>(R.id.title).text.toString())
        v.f<Spinner>(R.id.operator).setSelection(1)
        v.f<EditText>(R.id.number).setText("912345")
        v.f<EditText>(R.id.amount).setText("500")
        v.f<Button>(R.id.reccharge).performClick()
        // Postpaid refuses the six-digit number with the general valid-number message, not
        // prepaid's 10-digit one.
        assertEquals("Please enter a valid number", v.f<EditText>(R.id.number).error.toString())
        v.f<EditText>(R.id.number).setText("9123456789")
        v.f<Button>(R.id.reccharge).performClick()
        assertTrue(confirm().any { it.contains("Rs 500.00 for 9123456789 (Airwave Postpaid) successful") })
        // 5000 less the 500 paid.
        assertEquals("4500", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }

    @Test
    fun dthOfferByValidityFillsAmountAndRecharges() {
        val home = AppDriver.login()
        val v = openDthOffers(home)
        // DTH offers come as two pages, one holding 250 and the other 700.
        assertEquals(listOf(listOf(250), listOf(700)), pickOffer(home, "250"))
        assertEquals("250", v.f<EditText>(R.id.amount).text.toString())
        assertTrue(confirm().any { it.contains("Rs 250.00 for 12345678 (SkyDish) successful") })
        // 5000 less the 250 offer.
        assertEquals("4750", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }
}
