package com.galrelix.bigo.home

import android.widget.TextView
import backend.Backend
import com.galrelix.milopayplus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppDriver

@RunWith(RobolectricTestRunner::class)
class HomeBalanceTest {

    @Test
    fun retailerLogsInAndSeesBalanceInToolbar() {
        val home = AppDriver.login()
        val balance = home.findViewById<TextView>(R.id.balance_top)
        assertEquals(Backend.RETAILER_BALANCE.toInt().toString(), balance.text.toString())
    }
}
