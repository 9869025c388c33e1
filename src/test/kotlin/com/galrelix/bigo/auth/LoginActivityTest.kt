package com.galrelix.bigo.auth

import android.widget.Button
import android.widget.EditText
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun emptyUsernameIsRefusedOnTheField() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.login).performClick()
        assertEquals("Invalid Username", activity.findViewById<EditText>(R.id.username).error.toString())
    }
}
