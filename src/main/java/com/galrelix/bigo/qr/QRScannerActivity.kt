package com.galrelix.bigo.qr

import android.app.Activity
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.fragment.RequestParams
import c.a.a_2
import c.a.c.e_2
import c.a.f.g_2
import c.b.f.c_2
import com.androidnetworking.error.ANError
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import kotlinx.android.synthetic.main.activity_qrscanner.*
import org.jetbrains.anko.intentFor
import org.json.JSONObject

class QRScannerActivity : AppCompatActivity(), QRCodeReaderView.OnQRCodeReadListener {

    /**
     * text can be null; only a non-null result is sent.
     */
    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {

        Log.w("QR", text)
        text?.let {
            // The listener is detached after the first read so one scan fires just one request.
            qrdecoderview.setOnQRCodeReadListener(null)

            // Assumes a logged-in user; with no current user the !! throws.
            sendRequest("qr/check", "dash", arrayListOf("token", "user_id"), arrayListOf(it, Auth.currentUser()!!.userId))

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrscanner)
        qrdecoderview.setQRDecodingEnabled(true)
        // Autofocus is retriggered every 2000 ms while the camera runs.
        qrdecoderview.setAutofocusInterval(2000L)
        qrdecoderview.setTorchEnabled(true)
        qrdecoderview.i()
        qrdecoderview.setOnQRCodeReadListener(this)
    }

    override fun onPause() {
        super.onPause()
        // The camera is released while paused and reopened in onResume, keeping the two calls
        // paired.
        qrdecoderview.stopCamera()

    }

    override fun onResume() {
        super.onResume()

        qrdecoderview.startCamera()
    }

    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {

        a_2.a()
        a_2.d("https://service.example/api/$url").apply {
            RequestParams.buildParams(names, params).let { s(it) }
            t("token", Auth.currentUser()?.token)
            v(e_2.HIGH)
        }.u().apply {
            q(object : g_2 {
                override fun b(response: JSONObject) {
                    // Responses that arrive after the screen started finishing are dropped, so no
                    // dialog is attached to a closing activity.
                    if(!this@QRScannerActivity.isFinishing){
                        when (key) {
                            "dash" -> {
                                // A missing "error" flag counts as an error, which leads to the
                                // logout dialog.
                                if(!response.optBoolean("error",true)){
                                    if (response.optString("status") == "SUCCESS"){
                                        c.b.g.a_2.c(this@QRScannerActivity,response.optString("message"),2000,true).show()
                                    }else{
                                        c.b.g.a_2.b(this@QRScannerActivity,response.optString("message"),2000,true).show()
                                    }

                                    // The screen closes after either toast, so a second scan needs
                                    // a new launch.
                                    finish()


                                }else{

                                    c_2(this@QRScannerActivity).apply {
                                        s(b.g.e.a_2.d(this@QRScannerActivity,R.color.color_orange))
                                        p(R.drawable.ic_warning)
                                        r("Warning...!")
                                        v("Ok",View.OnClickListener {
                                            // Confirming the warning logs the user out and opens
                                            // LoginActivity, but this screen is not finished.
                                            Auth.logout()
                                            val activity: Activity = this@QRScannerActivity
                                            activity.startActivity(activity.intentFor<LoginActivity>())
                                        })

                                        q(response.optString("message"))
                                        t()
                                    }

                                }
                            }
                        }

                    }
                }

                // Network failures are ignored; the listener stays detached, so scanning stops
                // until the screen is reopened.
                override fun a(error: ANError?) {

                }
            })

        }
    }
}
