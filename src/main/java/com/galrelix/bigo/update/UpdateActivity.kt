/*
 * Shows an update screen whose button sends the user to this app's store listing.
 */
package com.galrelix.bigo.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galrelix.milopayplus.R

class UpdateActivity : AppCompatActivity() {

    /**
     * The View parameter fits a layout onClick handler; the market link built from the app's own
     * package name is tried first.
     */
    fun gotoStore(view : View){
        try {
            val uri = Uri.parse("market://details?id=" + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            // No store app to handle the market link, fall back to the web page
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
    }
}
