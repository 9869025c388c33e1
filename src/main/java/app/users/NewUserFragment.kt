/*
 * Shows a full-screen form that creates a user by posting six fields to the signup endpoint, then
 * reports the server's answer. Tapping create opens a progress dialog and stores it in progress
 * before sendRequest runs. Both response callbacks close that dialog, so a request must not be
 * sent before progress is set. A reply with error false shows the returned status and message in a
 * dialog whose Ok closes the form; any other reply signs the user out and opens the login screen.
 * Callbacks do nothing once the fragment is no longer added.
 */
package app.users

import com.androidnetworking.AndroidNetworking
import androidx.core.content.ContextCompat
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.res.ResourceIds
import app.fragment.RequestParams
import app.util.drawable.ToastUtil
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.androidnetworking.error.ANError
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import org.json.JSONObject

class NewUserFragment : DialogFragment() {

    lateinit var progress: Dialog

    /**
     * The dialog's window exists by onStart, so it is stretched here to fill the screen both ways.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Field values are read when create is tapped, not when the form opens, and empty fields
        // are sent as they are.
        view.findViewById<Button>(ResourceIds.create).setOnClickListener {
            context?.let { ctx ->
                LovelyProgressDialog(ctx).apply {
                    setTopColor(ContextCompat.getColor(ctx, R.color.primary))
                    setTitle("Creating user...")
                    this@NewUserFragment.progress = show()
                }
                // The names list and the values list line up position by position, with the role
                // last.
                sendRequest("user/signup", "create", arrayListOf("name", "email", "mobile", "username", "password", "role"),
                        arrayListOf(requireView().findViewById<EditText>(ResourceIds.name).text.toString(),
                                requireView().findViewById<EditText>(ResourceIds.email).text.toString(),
                                requireView().findViewById<EditText>(ResourceIds.mobile).text.toString(),
                                requireView().findViewById<EditText>(ResourceIds.username).text.toString(),
                                requireView().findViewById<EditText>(ResourceIds.password).text.toString(),
                                getRole().toString()
                                )
                )
            }
        }
    }

    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        AndroidNetworking.post("https://service.example/api/$url")
                .addBodyParameter(RequestParams.buildParams(names, params))
                .setPriority(Priority.HIGH)
                .addHeaders("token", Auth.getUser()?.token)
                .build().getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // isAdded guards against a reply that arrives after the fragment is gone,
                        // when its context and activity would be unavailable.
                        if(isAdded) {
                            Log.w("FFD", response.toString())
                            if (progress.isShowing) {
                                progress.dismiss()
                            }
                            // A missing error field counts as true, so a reply without it takes
                            // the sign-out branch below.
                            if (!response.optBoolean("error", true)) {
                                context?.let {
                                    LovelyStandardDialog(it).apply {
                                        setTitle(response.optString("status"))
                                        // Ok dismisses this whole fragment, not only the message
                                        // dialog, so the form closes whatever the status.
                                        setPositiveButton("Ok"){
                                            this@NewUserFragment.dismiss()
                                        }
                                        setMessage(response.optString("message"))
                                        // The status is both the title and the icon choice:
                                        // "SUCCESS" gets ic_success and "FAILURE" gets ic_error,
                                        // each on a white top, while any other status shows no
                                        // icon and keeps the dialog's default top colour.
                                        when (response.optString("status")) {
                                            "SUCCESS" -> {
                                                setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                                setIcon(R.drawable.ic_success)
                                            }
                                            "FAILURE" -> {
                                                setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                                setIcon(R.drawable.ic_error)
                                            }
                                        }
                                        show()
                                    }
                                }
                            } else {
                                // Request rejected: sign out and return to the login screen
                                Auth.logout()
                                startActivity(context?.let { Intent(it, LoginActivity::class.java) })
                                activity?.finish()
                            }
                        }
                    }
                    // On a failed request the progress dialog is closed and the failure shown; the
                    // form stays open with its input.
                    override fun onError(e: ANError?) {
                       if(isAdded){
                           if(progress.isShowing){
                               progress.dismiss()
                           }
                           // requireContext cannot fail here because isAdded was checked just
                           // above.
                           ToastUtil.error(requireContext(), "Unable to create user", 3000, true).show()
                       }
                    }
                })
    }

    /**
     * Always returns 2, which the click handler sends as the string "2" for the role field.
     */
    fun getRole():Int{
        return 2
    }


}
