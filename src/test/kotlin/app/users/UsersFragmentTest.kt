/*
 * Checks the admin's Users screen against the test backend: the list with each user's parent,
 * keyword filtering, and the status button that disables and re-enables an account. A shop user is
 * first created under the retailer through the API, so the list has two levels. A second test
 * holds requests with a slow gate and checks that no loading dialog outlives a request whose
 * screen was paused, resumed or left.
 */
package app.users

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrelix.milopayplus.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver
import testsupport.AppDriver.api
import testsupport.AppDriver.settle

@RunWith(RobolectricTestRunner::class)
class UsersFragmentTest {
    @Test
    fun adminListsUsersWithParentsSearchesAndTogglesStatus() {
        val home = AppDriver.login("admin", "admin123")
        // The retailer's token is read from the login reply's tocken field and signs the signup,
        // so Retailer becomes Shop One's parent.
        val retailer = JSONObject(api("login", null, "username" to "retailer", "password" to "retailer123")).getJSONObject("user").getString("tocken")
        api("user/signup", retailer, "name" to "Shop One", "email" to "s@x.example", "mobile" to "9111111111", "username" to "shop1", "password" to "pw", "role" to "2")
        AppDriver.drawer(home, "Users")
        val rv = home.findViewById<RecyclerView>(R.id.users_rv)
        AppDriver.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        settle()
        // Looks only among the rows attached to the RecyclerView, which covers both users; first
        // throws if no row has that name.
        fun rowOf(name: String) = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name }
        fun parent(name: String) = rowOf(name).findViewById<TextView>(R.id.parents).text.toString()
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("Admin", parent("Retailer"))
        // Shop One's parent is polled rather than read once, so the name can be filled in after
        // the row shows.
        AppDriver.waitUntil { parent("Shop One") == "Retailer" }

        home.findViewById<EditText>(R.id.keyword).setText("Shop")
        settle()
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals("Shop One", (rv.getChildAt(0).findViewById<TextView>(R.id.name)).text)
        home.findViewById<EditText>(R.id.keyword).setText("")
        settle()
        assertEquals(2, rv.adapter!!.itemCount)

        val status = rowOf("Shop One").findViewById<ImageButton>(R.id.status)
        status.performClick()
        // While the toggle request runs the button is hidden, and it returns once the reply is
        // handled.
        assertEquals(View.GONE, status.visibility)
        AppDriver.waitUntil { status.visibility == View.VISIBLE }
        // The first tap disables shop1, so its login is refused with this message.
        assertEquals("Your account is disabled", JSONObject(api("login", null, "username" to "shop1", "password" to "pw")).getString("message"))
        status.performClick() // and a second tap turns it back on
        AppDriver.waitUntil { status.visibility == View.VISIBLE }
        assertEquals(false, JSONObject(api("login", null, "username" to "shop1", "password" to "pw")).getBoolean("error"))

        AppDriver.offline()
        status.performClick()
        settle()
        // A failed toggle brings the button back and hides the row's progress bar.
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(View.GONE, rowOf("Shop One").findViewById<ProgressBar>(R.id.status_pb).visibility)
    }

    @Test
    fun noLoadingDialogOutlivesItsRequest() {
        val home = AppDriver.login("admin", "admin123")
        var gate = AppDriver.slow()
        AppDriver.drawer(home, "Users") // its list request waits on the slow network
        // Pausing and resuming sends a second list request while the first still waits.
        AppDriver.homeController.pause().resume() // and the resume asks again
        gate.countDown()
        settle()
        assertTrue(AppDriver.showing().toString(), AppDriver.showing().isEmpty())

        gate = AppDriver.slow()
        AppDriver.homeController.pause().resume()
        AppDriver.drawer(home, "Home") // the screen is left before the answer comes
        gate.countDown()
        settle()
        assertTrue(AppDriver.showing().toString(), AppDriver.showing().isEmpty())
    }
}
