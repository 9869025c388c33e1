/*
 * Runs a money transfer to one beneficiary inside a full-screen dialog. The fragment's arguments
 * supply the beneficiary, customer id, mobile and monthly limit, and the deposit button checks the
 * entered amount before asking for confirmation. On Ok, ConfirmTransferListener shows a progress
 * dialog and calls sendRequest. The response is parsed as one JSON object or an array of them; any
 * returned user is saved and its balance broadcast, and showTransferStatus shows each result.
 * Closing the final status dialog broadcasts a logout flag, unless the status is FAILURE, and
 * dismisses the fragment.
 */
package com.galrelix.bigo.remit

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.res.ResourceIds
import app.fragment.RequestParams
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.yp.beneficiary.Beneficiary
import com.galrelix.milopayplus.R
import org.json.JSONArray
import org.json.JSONObject

class RemitDialogFragment : DialogFragment() {

    /**
     * Set from the arguments in onViewCreated; reading it before then throws.
     */
    lateinit var bene: Beneficiary
    var monthlyLimit = 0.0
        private set
    var customerId = ""
        private set
    var customerMobile = ""
        private set
    /**
     * Assigned by ConfirmTransferListener before it calls sendRequest, and read by both response
     * callbacks, so sendRequest must not run before it is set.
     */
    lateinit var progress: Dialog

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen in both directions.
        dialog?.let { it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing is bound and the deposit button gets no listener.
        arguments?.run {
            bene = getSerializable("bene") as Beneficiary
            customerId = getString("c_id")
            customerMobile = getString("c_mobile")
            monthlyLimit = getDouble("c_limit")
            requireView().findViewById<View>(ResourceIds.remit_bene_item).run {
                findViewById<TextView>(ResourceIds.name).text = bene.beneName
                findViewById<TextView>(ResourceIds.account).text = bene.accountNumber
                findViewById<TextView>(ResourceIds.bank).text = bene.bankName
                findViewById<TextView>(ResourceIds.mobile).text = bene.beneMobile
                findViewById<LinearLayout>(ResourceIds.bene_icon_container).visibility = View.GONE
            }
            // Empty or non-numeric input counts as 0 and is reported as an invalid amount
            requireView().findViewById<Button>(ResourceIds.deposit).setOnClickListener {
                // The checks run in order, limit first, then positive. With a limit of 5000.0,
                // "6000" fails the limit check. Because toIntOrNull takes only whole numbers, "0",
                // "abc" and "10.5" all end as 0 or less and get the invalid error. "2500" goes on
                // to confirmation, passing the raw text as the amount.
                if ((requireView().findViewById<EditText>(ResourceIds.amount).text.toString().toIntOrNull() ?: 0) > monthlyLimit) {
                    requireView().findViewById<EditText>(ResourceIds.amount).error = "Amount is greater than monthly limit"
                } else if ((requireView().findViewById<EditText>(ResourceIds.amount).text.toString().toIntOrNull() ?: 0) <= 0) {
                    requireView().findViewById<EditText>(ResourceIds.amount).error = "Invalid amount"
                } else confirmTransfer("Are you sure to transfer Rs ${requireView().findViewById<EditText>(ResourceIds.amount).text} to ${bene.beneName}  ${bene.accountNumber}", requireView().findViewById<EditText>(ResourceIds.amount).text.toString())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_remit_dialog, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Posts the named parameters to the given path under the fixed API base, with the current
     * user's token as a header; names and params are parallel lists matched by index.
     */
    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        AndroidNetworking.post("https://remit-api.example/api/$url").run {
            addBodyParameter(RequestParams.buildParams(names, params))
            setPriority(Priority.HIGH)
            addHeaders("token", Auth.getUser()?.token)
            build()
        }.getAsString(object : StringRequestListener {
            override fun onResponse(data: String) {
                // Once the fragment is detached the response is ignored, since the dialogs need
                // its context.
                if (!isAdded) return
                Log.w("MTR", data)
                if (progress.isShowing) progress.dismiss()
                // A body that is no JSON (empty, or an error text) carries no status, so the
                // transfer is left to the history.
                if (data.isEmpty() || data[0] !in "{[") return showTransferStatus(data, "", true)
                // A leading '{' means a single result object, anything else is parsed as an array
                // of results.
                if (data[0] == '{') {
                    j_object = JSONObject(data)
                    if (j_object.has("user") && !j_object.isNull("user")) {
                        // The user is saved and the balance broadcast before the status dialog
                        // appears.
                        updateUserAndBalance((j_object.optJSONObject("user").toString()))
                    }
                    showTransferStatus(j_object.optString("description"), j_object.optString("status"), true)
                } else {
                    j_array = JSONArray(data)
                    // Each element gets its own status dialog, but only the last is final, so only
                    // its Ok closes the fragment: three results give three dialogs, with isFinal
                    // true on the third. An empty array runs no iteration and shows no dialog at
                    // all.
                    for (i in 0..j_array.length() - 1) {
                        j_object = j_array.optJSONObject(i)
                        if (j_object.has("user") && !j_object.isNull("user")) {
                            updateUserAndBalance((j_object.optJSONObject("user").toString()))
                        }
                        if (i == j_array.length() - 1)
                            showTransferStatus(j_object.optString("description"), j_object.optString("status"), true)
                        else showTransferStatus(j_object.optString("description"), j_object.optString("status"), false)
                    }

                }
            }


            override fun onError(anError: ANError?) {
                if (!isAdded) return
                if (progress.isShowing) progress.dismiss()
                // An error leaves the transfer's outcome unknown, which the status dialog points
                // to the history for.
                Log.w("FD", "${anError?.errorDetail}\n${anError?.errorBody}")
                showTransferStatus("", "", true)
            }

        })
    }


    /**
     * Saves the user JSON first and then reads it back through Auth, so the broadcast carries the
     * saved balance; if getUser returns null, nothing is sent.
     */
    fun updateUserAndBalance(user: String) {
        Auth.saveUser(user)
        Auth.getUser()?.run {
            val intent = Intent("balance")
            // The balance is cut to a whole-number string, so 1234.75 is sent as "1234".
            intent.putExtra("balance", balance.toFloat().toInt().toString())
            context?.let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            }
        }
    }

    fun confirmTransfer(msg: String, amount: String) {
        context?.let {
            val alertDialog = LovelyStandardDialog(it)
            alertDialog.setTopColor(getColor(it, R.color.color_light_blue))
            alertDialog.setIcon(R.drawable.ic_warning)
            alertDialog.setTitle("Are You Sure...?")
            // Ok passes the amount text on to ConfirmTransferListener, which starts the request.
            alertDialog.setPositiveButton("Ok", ConfirmTransferListener(it, this, amount, msg))
            alertDialog.setNegativeButton("Cancel", CancelTransferListener())
            alertDialog.setMessage(msg)
            alertDialog.show()
        }
    }

    /**
     * isFinal marks the dialog whose Ok ends the transfer flow; for earlier dialogs in a batch,
     * the Ok handler does nothing.
     */
    fun showTransferStatus(desc: String, status: String, isFinal: Boolean) {
        context?.let {
            val alertDialog = LovelyStandardDialog(it)
            alertDialog.setTitle("Transfer status")
            alertDialog.setPositiveButton("Ok", object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isFinal) {
                        // Any status other than FAILURE, an unknown one included, sends action
                        // "beneficiary" with logout set to true. The beneficiary list uses the
                        // same action for selection, so receivers tell the two apart by their
                        // extras.
                        if (status != "FAILURE") {
                            val intent = Intent("beneficiary")
                            intent.putExtra("logout", true)
                            context?.run {
                                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                            }
                        }
                        dismiss()
                        dismissAllowingStateLoss()
                    }
                }
            })
            // An unknown status replaces the description with a hint to check the history
            alertDialog.setMessage(desc)
            // Every branch sets a white top, and only the icon differs; the else branch also
            // replaces the message.
            when (status) {
                "SUCCESS" -> {
                    alertDialog.setTopColor(getColor(it, android.R.color.white))
                    alertDialog.setIcon(R.drawable.ic_success)
                }
                "FAILURE" -> {
                    alertDialog.setTopColor(getColor(it, android.R.color.white))
                    alertDialog.setIcon(R.drawable.ic_error)
                }
                else -> {
                    alertDialog.setTopColor(getColor(it, android.R.color.white))
                    alertDialog.setIcon(R.drawable.ic_info)
                    alertDialog.setMessage("Please check in history!")
                }
            }
            alertDialog.show()
        }
    }


    /**
     * Shows a progress dialog and stores it in the fragment for the response callbacks, then sends
     * the remit request. Values follow the order of the names: mobile, beneficiary id,
     * beneficiary's bene id, amount, account number, customer id.
     */
    class ConfirmTransferListener(private val context: Context, private val fragment: RemitDialogFragment, private val amount: String, msg: String) : View.OnClickListener {
        override fun onClick(view: View?) {
            val progress = LovelyProgressDialog(context)
            progress.setTopColor(getColor(context, R.color.primary))
            progress.setTitle("Remiting...")
            fragment.progress = progress.show()
            fragment.sendRequest("mt/remit", "remit",
                    arrayListOf("mobile", "id", "bene_id", "amount", "number", "rid"),
                    arrayListOf(fragment.customerMobile, fragment.bene.id, fragment.bene.beneId, amount, fragment.bene.accountNumber, fragment.customerId))
        }
    }

    /**
     * Cancel does no work of its own in this handler.
     */
    class CancelTransferListener : View.OnClickListener {
        override fun onClick(view: View?) {

        }
    }


    /**
     * Hold the most recently parsed response and are reassigned on each one; for an array,
     * j_object ends as the last element.
     */
    lateinit var j_array: JSONArray
    lateinit var j_object: JSONObject

}
