/*
 * Signs a user in by posting the typed username and password; on success it stores the returned
 * user record and lookup lists through Auth and opens HomeActivity. onCreate checks both fields,
 * opens the waiting dialog through showProgress, then calls postRequest. The request's callbacks
 * dismiss that same dialog, so progress is shared state that must be set before a response
 * arrives. A user already reported as logged in is sent straight to HomeActivity. A rejected login
 * shows the server's message in a warning dialog, and a network failure shows a toast, leaving the
 * form open for another try.
 */
package com.galrelix.bigo.auth

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.util.drawable.ToastUtil
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.error.ANError
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import app.fragment.RequestParams
import org.jetbrains.anko.intentFor
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Holds the dialog opened by showProgress; being lateinit, it would throw on dismiss if a
     * response reached postRequest's callbacks before showProgress had run.
     */
    lateinit var progress: Dialog

    /**
     * Wraps the base context with ViewPump so layouts inflated by this activity pass through its
     * configured interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Auth.isLoggedIn){
            startActivity(intentFor<HomeActivity>())
            finish()
        }

        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.login).setOnClickListener {

            val username = findViewById<EditText>(R.id.username)
            // isNullOrBlank already covers the empty case, so input of only spaces, such as "   ",
            // is rejected too and no request is sent.
            if (username.text.isNullOrBlank() || username.text.isEmpty()) {
                username.error = "Invalid Username"
                return@setOnClickListener
            }

            val password = findViewById<EditText>(R.id.password)
            if (password.text.isNullOrBlank() || password.text.isEmpty()) {
                password.error = "Invalid Password"
                return@setOnClickListener
            }

            val key = "login"
            // The key and value lists are parallel and matched by position, so "username" pairs
            // with the typed name and "iex" with "14".
            val bodyKeys = arrayListOf("username", "password", "iex")
            val bodyValues = arrayListOf(username.text.toString(), password.text.toString(), "14")
            showProgress()
            postRequest("https://rechargeportal.example/api/$key", key, bodyKeys, bodyValues)
        }
    }


    fun postRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        AndroidNetworking.post(url)
                .addBodyParameter(RequestParams.buildParams(names, params))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        progress.dismiss()
                        // Only the "login" key is handled; for any other key the dialog is closed
                        // and the response body is ignored.
                        when (key) {
                            "login" -> {
                                // A missing "error" field defaults to true, so the response counts
                                // as success only when error reads false.
                                if (!response.optBoolean("error", true)) {
                                    // Each value is stored as text; if a field is absent, the opt
                                    // call returns null and Kotlin's toString turns it into the
                                    // string "null".
                                    Auth.saveUser(response.optJSONObject("user").toString())
                                    Auth.savePrepaidOperators(response.optJSONArray("prepaid").toString())
                                    Auth.savePostpaidOperators(response.optJSONArray("postpaid").toString())
                                    Auth.saveDthOperators(response.optJSONArray("dth").toString())
                                    Auth.saveCircles(response.optJSONArray("circle").toString())
                                    Auth.saveEbOperators(response.optJSONArray("eb").toString())
                                    Auth.saveService(response.optJSONArray("service").toString())
                                    Auth.savePrivilege(response.optJSONArray("privilege").toString())

                                    ToastUtil.makeText(this@LoginActivity, "Welcome ", 1000, true).show()
                                    startActivity(intentFor<HomeActivity>())
                                    finish()
                                } else {
                                    val alertDialog = LovelyStandardDialog(this@LoginActivity)
                                    alertDialog.setTopColor(ContextCompat.getColor(this@LoginActivity, R.color.color_deep_orange))
                                    alertDialog.setIcon(R.drawable.ic_warning)
                                    alertDialog.setTitle("Warning...!")
                                    alertDialog.setPositiveButton("Ok", View.OnClickListener { })
                                    alertDialog.setMessage(response.optString("message"))
                                    alertDialog.show()
                                }

                            }
                        }

                    }

                    // Network errors close the dialog and show a toast; the user can press login
                    // again.
                    override fun onError(anError: ANError) {
                        progress.dismiss()
                        ToastUtil.error(this@LoginActivity, "Unable to reach the server, please try again", 3000, true).show()
                    }
                })
    }

    /**
     * Builds and shows the waiting dialog and keeps the shown instance in progress for
     * postRequest's callbacks to dismiss.
     */
    fun showProgress() {
        val dialog = LovelyProgressDialog(this)
        dialog.setTitle("Please Wait..")
        dialog.setMessage("Authenticating...")
        dialog.setTopColor(ContextCompat.getColor(this, R.color.primary))
        progress = dialog.show()
    }
}
