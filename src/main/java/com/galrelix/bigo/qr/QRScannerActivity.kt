/*
 * Scans a QR code with the back camera and checks it with a server: the first decoded text is
 * posted together with the current user's id, and the JSON reply decides the outcome. The read
 * listener is detached on the first read and attached again only when the request fails, so one
 * code yields one request at a time. A reply without an error shows a success or failure toast and
 * closes the screen; a reply flagged as an error shows a warning whose confirmation logs the user
 * out and returns to LoginActivity. The camera runs only between onResume and onPause.
 */
package com.galrelix.bigo.qr

import app.util.drawable.ToastUtil
import androidx.core.content.ContextCompat
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.fragment.RequestParams
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.yarolegovich.lovelydialog.LovelyStandardDialog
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
     * Only a non-null text starts a check; Auth.getUser() must return a user here, since the !!
     * throws otherwise.
     */
    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {

        Log.w("QR", text)
        text?.let {
            // Detaching here stops further reads from sending duplicate requests while this one is
            // pending.
            qrdecoderview.setOnQRCodeReadListener(null)

            sendRequest("qr/check", "qr", arrayListOf("token", "user_id"), arrayListOf(it, Auth.getUser()!!.id))

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrscanner)
        qrdecoderview.setQRDecodingEnabled(true)
        // Autofocus is retriggered every 2000 ms, and the torch is switched on from the start.
        qrdecoderview.setAutofocusInterval(2000L)
        qrdecoderview.setTorchEnabled(true)
        qrdecoderview.setBackCamera()
        qrdecoderview.setOnQRCodeReadListener(this)
    }

    /**
     * Stopping the camera here and starting it in onResume keeps it tied to the visible screen.
     */
    override fun onPause() {
        super.onPause()
        qrdecoderview.stopCamera()

    }

    override fun onResume() {
        super.onResume()

        qrdecoderview.startCamera()
    }

    /**
     * Posts the names paired with the params as body parameters to the api path given by url, with
     * the user's token as a header, and routes the reply by key; only "qr" is handled, so replies
     * for any other key are ignored.
     */
    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {

        AndroidNetworking.enableLogging()
        AndroidNetworking.post("https://service.example/api/$url").apply {
            RequestParams.buildParams(names, params).let { addBodyParameter(it) }
            addHeaders("token", Auth.getUser()?.token)
            setPriority(Priority.HIGH)
        }.build().apply {
            getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Replies that arrive after the activity has started finishing are dropped, so
                    // no toast or dialog appears on a closing screen.
                    if(!this@QRScannerActivity.isFinishing){
                        when (key) {
                            "qr" -> {
                                // A reply without an "error" field counts as an error, since the
                                // default is true, and leads to the warning dialog.
                                if(!response.optBoolean("error",true)){
                                    // Any status other than "SUCCESS", including a missing one,
                                    // shows the message as an error toast.
                                    if (response.optString("status") == "SUCCESS"){
                                        ToastUtil.success(this@QRScannerActivity,response.optString("message"),2000,true).show()
                                    }else{
                                        ToastUtil.error(this@QRScannerActivity,response.optString("message"),2000,true).show()
                                    }

                                    // The screen closes after either toast, so the listener is not
                                    // reattached on this path.
                                    finish()


                                }else{

                                    LovelyStandardDialog(this@QRScannerActivity).apply {
                                        setTopColor(ContextCompat.getColor(this@QRScannerActivity,R.color.color_orange))
                                        setIcon(R.drawable.ic_warning)
                                        setTitle("Warning...!")
                                        setPositiveButton("Ok",View.OnClickListener {
                                            // Confirming the warning logs the user out, opens
                                            // LoginActivity and finishes this screen.
                                            Auth.logout()
                                            startActivity(intentFor<LoginActivity>())
                                            finish()
                                        })

                                        setMessage(response.optString("message"))
                                        show()
                                    }

                                }
                            }
                        }

                    }
                }

                // A network failure is shown, and the listener is attached again so that the
                // code can be scanned once more.
                override fun onError(error: ANError?) {
                    ToastUtil.error(this@QRScannerActivity, "Unable to check the code, please scan again", 2000, true).show()
                    qrdecoderview.setOnQRCodeReadListener(this@QRScannerActivity)
                }
            })

        }
    }
}
