/*
 * Lets the user pick a bank branch code on a web page and returns it to the caller as the "ifsc"
 * result extra. onCreate loads the search page for the bank named in the "bank" extra inside a
 * JavaScript-enabled WebView and exposes this activity to the page as "Android"; the page calls
 * passIFSC with the chosen code, and finishWithIfsc sets the result and closes.
 */
package com.galrelix.bigo.remit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.galrelix.milopayplus.R
import java.net.URLEncoder

class IFSCSearchActivity : AppCompatActivity() {
    private var bankName : String = ""

    /**
     * Always reports RESULT_OK, so callers tell a cancel from a choice by an empty ifsc value.
     */
    fun finishWithIfsc(ifsc : String) {
        var output = Intent()
        output.putExtra("ifsc", ifsc)
        setResult(Activity.RESULT_OK, output)
        finish()
    }

    /**
     * Back returns an empty code rather than a cancelled result.
     */
    override fun onBackPressed() {
        finishWithIfsc("")
        super.onBackPressed()
    }
    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ifsc_search)

        intent?.also {
            bankName = it.getStringExtra("bank")
        }
        val webViewClient : WebViewClient = object : WebViewClient() {


            // Every link opens inside this WebView instead of an external browser, so the page
            // keeps the Android bridge.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }

        findViewById<WebView>(R.id.my_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.my_web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.my_web_view).addJavascriptInterface(this, "Android")
        // The bank name is URL-encoded so spaces and symbols survive in the query, e.g. "State
        // Bank" becomes "State+Bank".
        findViewById<WebView>(R.id.my_web_view).loadUrl("https://backend.example/mt/find_ifsc?android=true&bank=${URLEncoder.encode(bankName, "UTF-8")}")


    }

    /**
     * Called from the page's script as Android.passIFSC(code); WebView runs such calls on its own
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    fun passIFSC(ifsc : String){
        Log.w("DATA",ifsc.toString())
        finishWithIfsc(ifsc)
    }

}
