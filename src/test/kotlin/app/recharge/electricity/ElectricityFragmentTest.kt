/*
 * Drives the electricity bill form end to end on the logged-in home screen. The test opens the
 * form from the drawer and trips the number check, then the amount check, and finally pays 300 and
 * confirms. Each check must be cleared before the next can fail, so the order of the setText and
 * click calls matters.
 */
package app.recharge.electricity

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver
import testsupport.AppDriver.click
import testsupport.AppDriver.dialogTexts
import testsupport.AppDriver.latestDialog
import testsupport.AppDriver.waitUntil

@RunWith(RobolectricTestRunner::class)
class ElectricityFragmentTest {

    @Test
    fun billIsPaidFromTheDrawerAfterTheFieldChecks() {
        val home = AppDriver.login()
        AppDriver.drawer(home, "Services", "ELECTRICITY")
        val v = (home.supportFragmentManager.findFragmentById(R.id.container) as ElectricityFragment).requireView()
        val number = v.findViewById<EditText>(R.id.number)
        val amount = v.findViewById<EditText>(R.id.amount)
        number.setText("123456789")
        v.findViewById<Button>(R.id.pay_bill).performClick()
        // Nine digits are refused here, while the ten-digit number set after the operator is
        // picked passes.
        assertEquals("Please enter a valid number", number.error.toString())
        v.findViewById<Spinner>(R.id.operator).setSelection(2)
        number.setText("1234567890")
        amount.setText("9")
        v.findViewById<Button>(R.id.pay_bill).performClick()
        assertEquals("Please enter amount above 10 Rs", amount.error.toString())
        amount.setText("300")
        v.findViewById<Button>(R.id.pay_bill).performClick()
        click(latestDialog(), "Ok")
        waitUntil { dialogTexts().any { it.contains("Rs 300.00 for 1234567890 (State Electricity Board) successful") } }
        assertEquals("", number.text.toString())
        // The toolbar drops by exactly the 300 paid: 4700 plus 300 gives the same 5000 that each
        // recharge test's expected balance and amount add up to.
        assertEquals("4700", home.findViewById<TextView>(R.id.balance_top).text.toString())
    }
}
