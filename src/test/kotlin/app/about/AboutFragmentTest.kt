package app.about

import android.widget.TextView
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver
import testsupport.AppDriver.idle

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {

    @Test
    fun showsTheVersionAndClosesOnOk() {
        val home = AppDriver.login()
        home.drawer.drawerLayout.openDrawer(home.drawer.slider, false)
        home.drawer.stickyFooter.touchables.first { "About Us?" in AppDriver.texts(it) }.performClick()
        home.idle()
        val about = home.supportFragmentManager.findFragmentByTag("about") as AboutFragment
        val view = about.requireView()
        assertEquals("1.0", view.findViewById<TextView>(R.id.about_version).text.toString())
        assertTrue(about.dialog!!.isShowing)

        view.findViewById<TextView>(R.id.about_ok).performClick()
        home.idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("about"))
    }
}
