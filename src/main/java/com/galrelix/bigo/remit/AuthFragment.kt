/*
 * Runs a two-step mobile sign-in: a login request sends the mobile number, and on success the OTP
 * and name fields appear; submitting the OTP then verifies the account and swaps in a
 * BeneficiaryFragment. Both steps go through postRequest, which posts to the backend and routes
 * the JSON reply by a key, either "login" or "otp", to update the screen or show a
 * LovelyStandardDialog. The rid, mobile and userName fields carry state from the login reply into
 * the verify request and the next fragment. showProgress stores its dialog in the shared dialog
 * field, and each reply, error or view teardown dismisses it.
 */
package com.galrelix.bigo.remit

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import app.fragment.RequestParams
import com.google.android.material.textfield.TextInputLayout
import com.galrelix.bigo.auth.Auth
import com.galrelix.milopayplus.R
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [AuthFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AuthFragment : Fragment() {
    /**
     * Reassigned by showModal to each new dialog it builds.
     */
    lateinit var modal : LovelyStandardDialog
    /**
     * Mobile number copied from the input when a login or verify reply succeeds, then passed on to
     * BeneficiaryFragment.
     */
    var mobile : String = ""
    /**
     * Limit from the verify reply, parsed from its string form; it stays 0.0 until verification
     * succeeds.
     */
    var limit : Double = 0.0
    /**
     * Name returned by the server; a successful login reply also prefills the name field with it.
     */
    var userName : String = ""
    /**
     * Id from a successful login reply; submitOtp sends it with the OTP, and it stays empty until
     * a login reply succeeds.
     */
    var rid : String = ""


    /**
     * Login failure dialogs are shown with singleButton true, so showModal never invokes this
     * action.
     */
    private object LoginFailureAction : () -> Unit {
        override fun invoke() {

        }

    }

    /**
     * Used for the verify step the same way; the single-button dialog never invokes it.
     */
    private object OtpFailureAction : () -> Unit {
        override fun invoke() {

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's mode switch is hidden, leaving the mobile and OTP flow as the only path.
        requireView().findViewById<Switch>(R.id.auth_mode_switch).visibility = View.GONE
        // After a first successful login this button reads Resend, and pressing it repeats the
        // login request with a progress dialog.
        requireView().findViewById<Button>(R.id.auth_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestLogin(true);
            }
        })
        requireView().findViewById<Button>(R.id.otp_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitOtp();
            }
        })


        // When created through newInstance with a non-empty mobile, the number is filled in and
        // login starts at once, so the user goes straight to the OTP step if the server accepts
        // it.
        val bundle = this.arguments
        bundle?.also {
            if(it.containsKey("mobile") && it.getString("mobile") != ""){
                requireView().findViewById<EditText>(R.id.mobile).setText(it.getString("mobile"))
                requestLogin(true);
            }
        }



    }
    /**
     * Progress dialog from showProgress; every dismiss checks isInitialized first because
     * requestLogin(false) sends a request without ever setting it.
     */
    lateinit var dialog : Dialog

    fun requestLogin(withProgress : Boolean){

        // Only a minimum length is checked: "9876543210" (10 chars) passes, "98765" gets a field
        // error and no request is sent, and longer input also passes.
        if(requireView().findViewById<EditText>(R.id.mobile).text.length < 10){
            requireView().findViewById<EditText>(R.id.mobile).setError("Please provide a 10 digit mobile")
            return
        }

        if(withProgress){
            showProgress("Please wait..", "Signing in");
        }
        postRequest(
            "mt/login", "login",
            arrayListOf("mobile"),
            arrayListOf(requireView().findViewById<EditText>(R.id.mobile).text.toString())
        )
    }


    /**
     * Callers pass names and params index by index, so each value belongs to the name at the same
     * position; key picks which branch of onResponse handles the reply, and url is appended to the
     * api base, e.g. "mt/login".
     */
    fun postRequest(url : String,key : String,names : ArrayList<String>, params : ArrayList<String>){




        val request = AndroidNetworking.post("https://backend.example/api/${url}")
        request.addBodyParameter(RequestParams.buildParams(names,params))
        // The token header comes from the signed-in user and is null when Auth.getUser() returns
        // null.
        request.addHeaders("token", Auth.getUser()?.token)
        request.setPriority(Priority.HIGH)
        request.build().getAsJSONObject(object : JSONObjectRequestListener{
            // Network or HTTP failures only close the progress dialog and log the body; the user
            // sees no message.
            override fun onError(err: ANError?) {
                // The callback can arrive after the fragment is detached, when requireView would
                // throw, so all UI work is skipped then.
                if(this@AuthFragment.isAdded){
                    Log.w("ERROR",err?.errorBody.toString() + "\n" + err?.errorDetail.toString())
                    if (this@AuthFragment::dialog.isInitialized) {
                        this@AuthFragment.dialog.dismiss()
                    }
                }
            }

            override fun onResponse(response: JSONObject) {
                if(this@AuthFragment.isAdded) {

                    if (this@AuthFragment::dialog.isInitialized) {
                        this@AuthFragment.dialog.dismiss();
                    }else{
                        Log.w("LOGIN","not init")
                    }
                    Log.w("LOGIN", response.toString())
                    // A reply without an "error" field counts as an error because the default is
                    // true; only an explicit false reaches the key branches.
                    if (!response.optBoolean("error", true)) {
                        when (key) {
                            "login" -> {
                                // Success reveals the OTP and name inputs and relabels the auth
                                // button Resend.
                                if (response.optString("status") == "success") {
                                    this@AuthFragment.requireView()
                                        .findViewById<TextInputLayout>(R.id.otp_label).visibility =
                                        View.VISIBLE;
                                    this@AuthFragment.requireView()
                                        .findViewById<Button>(R.id.otp_button).visibility =
                                        View.VISIBLE;
                                    this@AuthFragment.requireView()
                                        .findViewById<TextInputLayout>(R.id.name_label).visibility =
                                        View.VISIBLE;
                                    this@AuthFragment.rid = response.optString("rid")
                                    this@AuthFragment.mobile =
                                        this@AuthFragment.requireView().findViewById<EditText>(R.id.mobile).text.toString()
                                    this@AuthFragment.userName = response.optString("name")
                                    this@AuthFragment.requireView().findViewById<EditText>(R.id.name)
                                        .setText(this@AuthFragment.userName)
                                    this@AuthFragment.requireView().findViewById<Button>(R.id.auth_button)
                                        .setText("Resend")
                                } else {
                                    // Any other status becomes the upper-cased dialog title, e.g.
                                    // "failed" shows as "FAILED".
                                    this@AuthFragment.showModal(
                                        true,
                                        response.optString("status").toUpperCase(),
                                        response.optString("description"),
                                        R.drawable.ic_warning,
                                        func = LoginFailureAction
                                    );
                                }
                            }
                            "otp" -> {
                                if (response.optString("status") == "success") {
                                    this@AuthFragment.mobile =
                                        this@AuthFragment.requireView().findViewById<EditText>(R.id.mobile).text.toString()
                                    this@AuthFragment.userName = response.optString("name")
                                    // The limit is read as a string and parsed, so "5000" becomes
                                    // 5000.0.
                                    this@AuthFragment.limit = response.optString("limit").toDouble()
                                    val detailFragment = BeneficiaryFragment.newInstance(
                                        this@AuthFragment.mobile,
                                        this@AuthFragment.rid,
                                        this@AuthFragment.userName,
                                        this@AuthFragment.limit
                                    )
                                    // The swap happens only when some fragment currently sits in
                                    // R.id.container; that fragment is removed and the beneficiary
                                    // screen replaces it in one transaction.
                                    this@AuthFragment.fragmentManager!!.findFragmentById(R.id.container)
                                        ?.also { fragment ->
                                            this@AuthFragment.fragmentManager!!.beginTransaction().also {
                                                it.remove(fragment)
                                                it.replace(R.id.container, detailFragment, "")
                                                it.commit()
                                            }
                                        }
                                } else {
                                    // Only status "failure" gets the error icon; any other
                                    // non-success status, e.g. "pending", is shown with the
                                    // success icon.
                                    val isFailed = response.optString("status") == "failure"
                                    val image =
                                        if (isFailed) R.drawable.ic_error else R.drawable.ic_success
                                    this@AuthFragment.showModal(
                                        true,
                                        response.optString("status").toUpperCase(),
                                        response.optString("description"),
                                        image,
                                        func = OtpFailureAction

                                    );
                                }
                            }
                        }
                    } else {
                        // When error is true or missing, the server's "message" field is shown in
                        // a warning dialog whose Ok handler does nothing further.
                        val ctx = this@AuthFragment.context
                        ctx?.also { ctx ->
                            LovelyStandardDialog(ctx).apply {
                                setTopColor(
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.color_orange
                                    )
                                )
                                setIcon(R.drawable.ic_warning)
                                setTitle("Warning...!")
                                setPositiveButton("Ok", object : View.OnClickListener {
                                    override fun onClick(v: View?) {

                                    }
                                })
                                setMessage(response.optString("message")).show();
                            }
                        }
                    }

                }
            }

        })
    }
    /**
     * Defaults let callers pass only func; with singleButton true the dialog has just an OK button
     * and func is never run, otherwise a confirm button runs func and cancel does nothing else.
     * Nothing is shown if the fragment has no context.
     */
    fun showModal(
        singleButton : Boolean = false,
        title: String = "Please Wait..",
        msg: String = "we are loading..",
        icon: Int = R.drawable.ic_info,
        button: String = "Confirm",
        func: () -> Unit
    ) {

        val ctx  = context

        ctx?.also { ctx ->
            modal = LovelyStandardDialog(ctx).apply {
                setTopColor(ContextCompat.getColor(ctx, R.color.color_orange))
                setIcon(icon)
                setTitle(title)
                setMessage(msg)
                if (singleButton) {
                    setNegativeButton("OK") {

                    }
                } else {
                    setPositiveButton(button) {
                        func()
                    }
                    setNegativeButton("cancel") {

                    }
                }

                show();
            }
        }

    }
    /**
     * Stores the shown dialog in dialog so the next reply or onDestroyView can close it; without a
     * context nothing is shown and dialog keeps its previous value.
     */
    fun showProgress(title: String, msg: String) {
        val ctx = context
        ctx?.also { ctx ->
            Log.w("PRO", "getting in")
            LovelyProgressDialog(ctx).apply {
                setTopColor(ContextCompat.getColor(ctx, R.color.primary_dark))
                setTitle(title)
                setMessage(msg)
            }.also {
                dialog = it.show()
                Log.w("PRO1", "end")
            }
        }

    }
    /**
     * Checks run in order mobile, OTP, name and stop at the first failure, so one press sets at
     * most one field error; e.g. a 3-digit OTP fails while 4 or more passes.
     */
    fun submitOtp(){

        if(requireView().findViewById<EditText>(R.id.mobile).text.length < 10){
            requireView().findViewById<EditText>(R.id.mobile).setError("Please provide a 10 digit mobile")
            return
        }
        if(requireView().findViewById<EditText>(R.id.otp).text.length < 4){
            requireView().findViewById<EditText>(R.id.otp).setError("Please provide a valid OTP")
            return
        }
        if(requireView().findViewById<EditText>(R.id.name).text.length < 3){
            requireView().findViewById<EditText>(R.id.name).setError("Please provide a valid Name")
            return
        }

        showProgress("Please wait..", "Verifying Account");
        // rid is the one value not read from the screen; it comes from the earlier login reply.
        postRequest(
            "mt/verify_mobile", "otp",
            arrayListOf("mobile", "otp", "rid", "name"),
            arrayListOf(
                requireView().findViewById<EditText>(R.id.mobile).text.toString(),
                requireView().findViewById<EditText>(R.id.otp).text.toString(),
                rid,
                requireView().findViewById<EditText>(R.id.name).text.toString()
            )
        )
    }
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.fragment_auth_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a reply that comes after the screen is left finds it detached and leaves its dialog here
        if (::dialog.isInitialized) dialog.dismiss()
    }


    companion object {
        /**
         * Only mobile goes into the arguments, which onViewCreated reads to start login
         * automatically.
         */
        fun newInstance(mobile : String, name : String) =
            AuthFragment().apply {
                arguments = Bundle().apply {
                    putString("mobile", mobile)
                }
            }
    }
}
