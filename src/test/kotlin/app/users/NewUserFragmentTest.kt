/*
 * Creates a shop user through the new user dialog on the Users screen and checks the stored record
 * through the login API. create() needs the Users screen already open, since it looks up the
 * fragment tagged user. It fills the dialog fragment tagged new_user and waits until the first
 * dialog text is SUCCESS or FAILURE.
 */
package app.users

import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver
import testsupport.AppDriver.api
import testsupport.AppDriver.idle

@RunWith(RobolectricTestRunner::class)
class NewUserFragmentTest {
    private fun create(home: HomeActivity, username: String): List<String> {
        home.findViewById<ImageButton>(R.id.new_user).performClick()
        home.idle()
        val users = home.supportFragmentManager.findFragmentByTag("user")!!
        val form = (users.childFragmentManager.findFragmentByTag("new_user") as DialogFragment).dialog!!
        form.findViewById<EditText>(R.id.name).setText("Shop One")
        form.findViewById<EditText>(R.id.email).setText("s@x.example")
        form.findViewById<EditText>(R.id.mobile).setText("9111111111")
        form.findViewById<EditText>(R.id.username).setText(username)
        form.findViewById<EditText>(R.id.password).setText("pw123")
        form.findViewById<android.widget.Button>(R.id.create).performClick()
        // Both outcomes end the wait, so a refused name returns instead of timing out.
        AppDriver.waitUntil { AppDriver.dialogTexts().firstOrNull() in listOf("SUCCESS", "FAILURE") }
        return AppDriver.dialogTexts()
    }

    @Test
    fun newUserIsCreatedFromTheUsersScreenAndTakenNamesRefused() {
        val home = AppDriver.login()
        AppDriver.drawer(home, "Users")
        val ok = create(home, "shop1")
        assertEquals(listOf("SUCCESS", "User shop1 created"), ok.take(2))
        AppDriver.click(AppDriver.latestDialog(), "Ok")
        val users = home.supportFragmentManager.findFragmentByTag("user")!!
        // Confirming the success dialog also removes the new user form.
        assertTrue(users.childFragmentManager.findFragmentByTag("new_user") == null)
        val shop = JSONObject(api("login", null, "username" to "shop1", "password" to "pw123")).getJSONObject("user")
        // Logging in as the new user proves it was stored with the typed name and with role and
        // created_by both 2.
        assertEquals(listOf("Shop One", "2", "2"), listOf(shop.getString("name"), shop.getString("role"), shop.getString("created_by")))

        // A second create with the existing username retailer gets a FAILURE dialog carrying the
        // server's message.
        val taken = create(home, "retailer")
        assertEquals(listOf("FAILURE", "Username retailer is already taken"), taken.take(2))
    }
}
