/*
 * Lets the user pick a DTH operator and request type, enter a number, confirm, and post the
 * request to the recharge/dth endpoint. onViewCreated runs setupViews, which fills the parallel
 * name and code lists, binds the spinner and radio group, and validates input on the request
 * button. Accepting the confirmation stores a progress dialog in progress and calls
 * submitRecharge, which hands off to postRequest. On a successful reply the callback closes that
 * dialog, stores the returned user, broadcasts the balance, resets the form and shows the server's
 * status.
 */
package app.ui.recharge

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.fragment.RequestParams
import app.recharge.ui.OperatorInfo
import app.util.drawable.ToastUtil

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.yarolegovich.lovelydialog.LovelyStandardDialog

import kotlinx.android.synthetic.main.fragment_dth_util.*

import org.jetbrains.anko.intentFor
import org.json.JSONObject

class DthUtilsFragment : Fragment()
{

    /**
     * The spinner listener sets this, and so does the request button from the spinner's current
     * position; showConfirmDialog reads its code, so it must be set before the confirmation's Ok
     * is pressed.
     */
    lateinit var operatorOb: OperatorInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dth_util, container, false)
    }

    private fun setupViews() {
        // Caps input at 20 characters; the request button separately requires at least 7.
        number.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        // This must run before the adapter is built, because loadOperators replaces both lists and
        // the adapter keeps whichever dthName instance it receives.
        loadOperators()

        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, dthName)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        operator.adapter = adapter
        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Index 0 is the placeholder, so it yields an OperatorInfo with empty name and
                // code; any other position reads both lists at the same index.
                if (position > 0) {

                    this@DthUtilsFragment.operatorOb = OperatorInfo(
                            dthName[position],
                            dthCode[position],
                            "", "", "")
                } else
                    this@DthUtilsFragment.operatorOb = OperatorInfo(
                            "",
                            "",
                            "", "", "")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // pack, addon and refresh use the plain number hint and show desc, with desc_hint shown
        // only for refresh; cust_id hides both and asks for a VC number or customer ID.
        util_type_group.setOnCheckedChangeListener { group, checkedId ->

            if (arrayOf(R.id.pack, R.id.addon,  R.id.refresh).contains(checkedId)) {
                number_layout.hint = "Number"
                if (checkedId == R.id.refresh) {
                    desc.visibility = View.VISIBLE

                    desc_hint.visibility = View.VISIBLE

                } else {
                    desc.visibility = View.VISIBLE
                    desc_hint.visibility = View.GONE
                }
            } else if (checkedId == R.id.cust_id) {
                desc.visibility = View.GONE
                desc_hint.visibility = View.GONE
                number_layout.hint = "VC Number/Customer ID"

            }

            title.text=util_type_group.findViewById<RadioButton>(checkedId).text



        }
        request.setOnClickListener {

            // For example, a 6-digit entry is rejected here and no dialog opens.
            if (number.text.length < 7) {
                number.error = "Please enter a valid number"
                return@setOnClickListener
            }

            // Position 0 is the placeholder, not an operator.
            if (operator.selectedItemPosition <= 0) {
                ToastUtil.error(requireContext(), "Please select operator", 2000, true).show()
                return@setOnClickListener
            }
            // Reads the spinner position at click time instead of trusting operatorOb.
            val optCode = dthCode[operator.selectedItemPosition]
            this@DthUtilsFragment.operatorOb = OperatorInfo(
                    operator.selectedItem.toString(),
                    optCode,
                    "", "", "")

            // Nothing is sent yet; the request goes out only after the Ok in this confirmation.
            showConfirmDialog(buildString {
                append("Number:");
                append(number.text.toString());
                append("\n");
                append("Type:");
                append(getSelectedTypeName());
                append("\n");
                append("Operator:");
                append(operator.selectedItem.toString());

            }, 4)


        }
    }
    

    /**
     * dthName and dthCode are parallel lists: index i of one pairs with index i of the other, and
     * index 0 of both holds the placeholder.
     */
    var dthName = ArrayList<String>()
        private set
    var dthCode = ArrayList<String>()
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // progress exists only after a confirmation was accepted; dismissing it here stops a
        // dialog opened for an unfinished request from outliving the view.
        if (::progress.isInitialized) progress.dismiss()
    }

    fun submitRecharge(opr: String, amt: String) {
        // Values pair with names by position, so both lists must keep the same length and order;
        // type is the numeric code from getSelectedType.
        postRequest("recharge/dth", "recharge", arrayListOf("operator", "amount", "number", "type"), arrayListOf(opr, "0", number.text.toString(), getSelectedType().toString()))
    }


    // Maps the checked type to the code the API expects
    fun getSelectedType(): Int {
        // For example, refresh gives 4, while pack or any unlisted id falls through to 2.
        return when (util_type_group.checkedRadioButtonId) {
            R.id.addon -> 3
            R.id.refresh -> 4
            R.id.cust_id -> 5
            else ->
                2
        }

    }

    fun getSelectedTypeName(): String {
        // Looks the button up by the checked id, so a button must be checked when this runs.
        return util_type_group.findViewById<RadioButton>(util_type_group.checkedRadioButtonId).text.toString()
    }


    /**
     * It is assigned only when the confirmation's Ok is pressed, which is why every read below is
     * guarded by isInitialized.
     */
    lateinit var progress: Dialog
    fun loadOperators() {
        // Fresh lists replace the old ones, so repeated calls never duplicate entries, and the
        // placeholder goes first in both to keep indexes aligned with the spinner.
        dthName = ArrayList<String>()
        dthCode = ArrayList<String>()
        dthName.add("--Operator--")
        dthCode.add("--Operator--")
        // Subtracting 1 makes an empty array give the range 0..-1, which runs no iterations and
        // leaves only the placeholder.
        for (i in 0..Auth.getDthOperators().length().minus(1)) {
            Auth.getDthOperators().optJSONObject(i).let {
                dthName.add(it.optString("operator"))
                dthCode.add(it.optString("operator_code"))
            }

        }
    }

    fun postRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {


        AndroidNetworking.enableLogging()

        // Builds a POST with the form body from RequestParams, the user's token as a header and
        // high priority; the listener receives the parsed JSON.
        AndroidNetworking.post("https://service.example/api/$url").apply {
            addBodyParameter(RequestParams.buildParams(names, params))

            addHeaders("token", Auth.getUser()?.token)
            setPriority(Priority.HIGH)
        }.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError?) {
                Log.w(key + " Erro", anError?.errorBody.toString() + " " + anError?.errorDetail.toString())
                // The reply can arrive after the fragment is detached, and requireContext would
                // then throw, so each UI step checks isAdded.
                if (this@DthUtilsFragment.isAdded)
                    if (::progress.isInitialized && progress.isShowing)
                        progress.dismiss()
                if (this@DthUtilsFragment.isAdded)
                    ToastUtil.error(requireContext(), "Please check in recharge history!", 3000, true).show()
            }

            override fun onResponse(response: JSONObject) {
                Log.w(key, response.toString())


                // Views and context are used past this point, so a reply for a detached fragment
                // is dropped.
                if (!this@DthUtilsFragment.isAdded)
                    return

                // The true default makes a missing error field count as an error; this dialog's Ok
                // logs the user out, opens LoginActivity and finishes the host activity.
                if (response.optBoolean("error", true)) {
                    context?.let {
                        val dialog = LovelyStandardDialog(it)
                        dialog.setTopColor(ContextCompat.getColor(it, R.color.color_deep_orange))
                        dialog.setIcon(R.drawable.ic_warning)
                        dialog.setTitle("Warning...!")
                        dialog.setPositiveButton("Ok", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                Auth.logout()
                                startActivity(context?.intentFor<LoginActivity>())
                                activity?.finish()
                            }
                        })
                        dialog.setMessage(response.optString("message"))
                        dialog.show()
                    }


                } else {
                    when (key) {

                        "recharge" -> {
                            //set balance
                            if (response.has("user") && !response.isNull("user")) {

                                Auth.saveUser("" + response.optJSONObject("user"), response.opt("news").toString())

                                val intent = Intent("balance")
                                // Truncates the balance to a whole number, so 152.75 becomes
                                // "152"; receivers registered for the balance action get it
                                // through LocalBroadcastManager.
                                intent.putExtra("balance", (Auth.getUser()!!.balance.toFloat().toInt().toString()))
                                context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                            }
                            number.setText("")
                            amount.setText("")
                            // Moving back to position 0 clears the operator choice, and the
                            // spinner listener then blanks operatorOb.
                            operator.setSelection(0)


                            if (::progress.isInitialized && progress.isShowing)
                                progress.dismiss()

                            context?.let {
                                val dialog = LovelyStandardDialog(it)
                                dialog.setTitle("Recharge status")
                                dialog.setPositiveButton("Ok", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                    }
                                })
                                dialog.setMessage(response.optString("message"))
                                // SUCCESS, FAILURE and PENDING change only the icon; any other
                                // status also replaces the server message with a pointer to the
                                // recharge history.
                                when (response.optString("status")) {
                                    "SUCCESS" -> {
                                        dialog.setTopColor(ContextCompat.getColor(it, android.R.color.white));
                                        dialog.setIcon(R.drawable.ic_success)
                                    }
                                    "FAILURE" -> {
                                        dialog.setTopColor(ContextCompat.getColor(it, android.R.color.white));
                                        dialog.setIcon(R.drawable.ic_error)
                                    }
                                    "PENDING" -> {
                                        dialog.setTopColor(ContextCompat.getColor(it, android.R.color.white));
                                        dialog.setIcon(R.drawable.ic_warning)
                                    }


                                    else -> {
                                        dialog.setTopColor(ContextCompat.getColor(it, android.R.color.white));
                                        dialog.setIcon(R.drawable.ic_info)
                                        dialog.setMessage("Please check in recharge history!")
                                    }
                                }

                                dialog.show();
                            }


                        }

                    }
                }
            }

        })
    }

    fun showConfirmDialog(msg: String, i: Int) {
        context?.let {
            val dialog = LovelyStandardDialog(it)
            dialog.setTopColor(ContextCompat.getColor(it, R.color.color_light_blue))
            dialog.setIcon(R.drawable.ic_warning)
            dialog.setTitle("Are You Sure...?")
            dialog.setPositiveButton("Ok", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val pd = LovelyProgressDialog(it)
                    pd.setTopColor(ContextCompat.getColor(it, R.color.primary))
                    pd.setTitle("Processing...")
                    // It is stored before submitting so the response handlers and onDestroyView
                    // can dismiss it.
                    progress = pd.show()

                    // The code is forced non-null here; the request button already rebuilt
                    // operatorOb from a non-placeholder position before this dialog opened.
                    submitRecharge(operatorOb.code!!, amount.text.toString())


                }
            })
            dialog.setNegativeButton("Cancel", object : View.OnClickListener {
                override fun onClick(v: View?) {
                }
            })
            dialog.setMessage(msg)
            dialog.show()
        }


    }

}
