/*
 * Shows a full-screen deposit dialog for the user passed in its arguments, asks for confirmation,
 * then posts the deposit and reports the outcome. A click on the deposit button leads to
 * showConfirmDialog, and its Ok button shows a progress dialog and calls requestDeposit. The
 * network callbacks save any returned user, broadcast the new balance, dismiss the progress dialog
 * and, for a non-error response, show a status dialog whose Ok closes this fragment. The user and
 * progress fields are shared between these steps, so each must be assigned before the code that
 * reads it runs.
 */
package app.fund.deposit

import com.androidnetworking.AndroidNetworking
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import android.widget.TextView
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
import com.galrelix.bigo.auth.model.User
import com.galrelix.milopayplus.R
import org.json.JSONObject

class DepositFragment : DialogFragment() {

    /**
     * Assigned only from the "user" argument; the deposit click reads its name for the message and
     * its username for the request.
     */
    private lateinit var user: User
    /**
     * Holds the progress dialog that showConfirmDialog opens, so both network callbacks can
     * dismiss it later through getProgress.
     */
    private lateinit var progress: Dialog

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null)
            // Resizes the dialog's window to fill the screen each time the fragment starts, once
            // the dialog exists.
            dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fd, container, false)
    }


    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup, including the click listener, runs only when arguments are present, so with
        // no arguments the deposit button does nothing.
        arguments?.let { m ->
            if (m.containsKey("user")) {
                user = m.getSerializable("user") as User
                view.findViewById<TextView>(ResourceIds.name).setText(user.name)
            }
            view.findViewById<Button>(ResourceIds.deposit).setOnClickListener {
                // The amount is read when the button is clicked, so typing 500 for a user named X
                // gives "Are you sure to transfer Rs 500 to X".
                val msg =
                    "Are you sure to transfer Rs ${view.findViewById<EditText>(ResourceIds.amount).text} to ${user.name}"
                showConfirmDialog(msg, view.findViewById<EditText>(ResourceIds.amount).text.toString(), user.username)
            }
        }
    }

    /**
     * Here user is the recipient's username string, which shadows the User field of the same name.
     */
    fun showConfirmDialog(msg: String, amount: String, user: String) {
        // If the fragment has no context, no dialog is shown and no request is sent.
        context?.apply {
            val cd = LovelyStandardDialog(this@apply)
            cd.setTopColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_light_blue
                )

            )
            cd.setIcon(R.drawable.ic_warning)
            cd.setTitle("Are You Sure...?")
            cd.setPositiveButton("Ok") {
                val pd = LovelyProgressDialog(this@apply)

                pd.setTopColor(
                    ContextCompat.getColor(
                        this,
                        R.color.primary
                    )
                )
                pd.setTitle("Processing...")
                // Stores the shown progress dialog before the request starts, because both
                // callbacks dismiss it through getProgress.
                setProgress(pd.show())
                // Keys and values are listed in the same order, so each key lines up with the
                // value at the same index.
                val keys = arrayListOf<String>("user", "amount", "deposit_type")
                val values = arrayListOf<String>(user, amount, "1")
                requestDeposit("fund/deposit", "fund", keys, values)
            }

            // Cancel sends no request.
            cd.setNegativeButton("Cancel") {

            }
            cd.setMessage(msg)
            cd.show()
        }
    }

    fun requestDeposit(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        val request = AndroidNetworking.post("https://wallet-service.example/api/$url")
        request.addBodyParameter(RequestParams.buildParams(names, params))
        request.setPriority(Priority.HIGH)
        val currentUser = Auth.getUser()
        request.addHeaders("token", currentUser?.token)
        request.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError) {
                // Callbacks can arrive after the fragment has been removed, and requireContext
                // throws when it is not attached, so all work is skipped in that case.
                if (isAdded) {

                    if (getProgress().isShowing) {
                        getProgress().dismiss()
                    }
                    ToastUtil.error(requireContext(), "Please check in fund history!", 3000, true).show()
                }
            }

            override fun onResponse(response: JSONObject) {
                if (isAdded) {
                    response.toString().apply { Log.w("FFD", this) }
                    // The stored user is replaced only when "user" is present and not JSON null;
                    // the new balance is then read back from Auth.
                    if (response.has("user") && !response.isNull("user")) {
                        Auth.saveUser(
                            "" + response.optJSONObject("user")
                        )
                        val newIntent = Intent("balance")
                        newIntent.putExtra(
                            "balance",
                            Auth.getUser()!!.balance.toFloat().toInt().toString()
                        )
                        // Sends a local "balance" broadcast that receivers inside the app can pick
                        // up.
                        context?.let {
                            LocalBroadcastManager.getInstance(it)
                                .sendBroadcast(newIntent)
                        }
                    }
                    // Dismissed after the user update, whatever the error flag says.
                    if (getProgress().isShowing) {
                        getProgress().dismiss()
                    }
                    // A missing "error" counts as true, so only an explicit false shows a status
                    // dialog; for example {"error":false,"status":"SUCCESS","message":"Done"}
                    // gives the success icon with "Done".
                    if (!response.optBoolean("error", true)) {
                        context?.apply {

                            val dialog = LovelyStandardDialog(this)

                            dialog.setTitle("Deposit status")
                            dialog.setPositiveButton("Ok") {

                                this@DepositFragment.dismiss()
                            }
                            dialog.setMessage(response.optString("message"))
                            // Matching is exact and case-sensitive, so "success" falls into the
                            // else branch.
                            when (response.optString("status")) {
                                "FAILURE" -> {
                                    dialog.setTopColor(ContextCompat.getColor(this, android.R.color.white))
                                    dialog.setIcon(R.drawable.ic_error)

                                }
                                "SUCCESS" -> {
                                    dialog.setTopColor(ContextCompat.getColor(this, android.R.color.white))
                                    dialog.setIcon(R.drawable.ic_success)
                                }
                                else -> {
                                    dialog.setTopColor(ContextCompat.getColor(this, android.R.color.white))
                                    dialog.setIcon(R.drawable.ic_info)
                                    // Replaces the server message set above.
                                    dialog.setMessage("Please check in fund history!")
                                }
                            }
                            dialog.show()
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Precondition: setProgress must have run first, since reading an unset lateinit property
     * throws.
     */
    fun getProgress(): Dialog {
        return progress
    }

    fun setProgress(progress: Dialog) {
        this.progress = progress
    }

    /**
     * Throws the same way if no "user" argument was supplied.
     */
    fun getUser(): User {
        return user
    }
}
