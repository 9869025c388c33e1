/*
 * Drives the DTH utilities form opened from the drawer. Each radio button sends its request type
 * through the confirm and status dialogs. The form refuses a missing operator and reports a failed
 * request by toast. Both tests pick the operator at spinner position 2, which the status text
 * names StarBeam.
 */
package app.ui.recharge

import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.AppDriver
import testsupport.AppDriver.click
import testsupport.AppDriver.dialogTexts
import testsupport.AppDriver.latestDialog
import testsupport.AppDriver.waitUntil

@RunWith(RobolectricTestRunner::class)
class DthUtilsFragmentTest {

    @Test
    fun eachRequestTypeSendsItsCode() {
        val home = AppDriver.login()
        AppDriver.drawer(home, "Services", "DTH UTILS")
        val v = (home.supportFragmentManager.findFragmentById(R.id.container) as DthUtilsFragment).requireView()
        // Each pair is a radio id and the name the status text must carry for it; the operator and
        // number are set again every round.
        for ((radio, name) in listOf(R.id.pack to "PACK", R.id.addon to "ADDON", R.id.refresh to "REFRESH", R.id.cust_id to "CUSTOMER ID")) {
            v.findViewById<RadioButton>(radio).isChecked = true
            v.findViewById<Spinner>(R.id.operator).setSelection(2)
            v.findViewById<EditText>(R.id.number).setText("12345678")
            v.findViewById<Button>(R.id.request).performClick()
            click(latestDialog(), "Ok")
            waitUntil { "Recharge status" in dialogTexts() }
            assertTrue(dialogTexts().toString(), dialogTexts().any { it.startsWith("StarBeam $name request for 12345678 registered") })
            // Dismissing the status dialog makes the next round's latestDialog the new confirm
            // dialog.
            click(latestDialog(), "Ok")
        }
    }

    @Test
    fun noOperatorIsRefusedAndAFailedRequestIsShown() {
        val home = AppDriver.login()
        AppDriver.drawer(home, "Services", "DTH UTILS")
        val v = (home.supportFragmentManager.findFragmentById(R.id.container) as DthUtilsFragment).requireView()
        v.findViewById<RadioButton>(R.id.pack).isChecked = true
        v.findViewById<EditText>(R.id.number).setText("12345678")
        v.findViewById<Button>(R.id.request).performClick()
        // Without an operator the click stops at a toast, before any confirm dialog.
        assertEquals(listOf("Please select operator"), AppDriver.texts(ShadowToast.getLatestToast().view!!))
        assertTrue(dialogTexts().toString(), "Are You Sure...?" !in dialogTexts())

        v.findViewById<Spinner>(R.id.operator).setSelection(2)
        // With the network offline the request fails after confirmation; the test expects a toast
        // pointing to the history and no dialog, progress included, left showing.
        AppDriver.offline()
        v.findViewById<Button>(R.id.request).performClick()
        click(latestDialog(), "Ok")
        AppDriver.settle()
        assertEquals(listOf("Please check in recharge history!"), AppDriver.texts(ShadowToast.getLatestToast().view!!))
        assertTrue(AppDriver.showing().toString(), AppDriver.showing().isEmpty())
    }
}
