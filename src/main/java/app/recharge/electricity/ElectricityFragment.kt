package app.recharge.electricity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.fragment.RequestParams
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

import kotlinx.android.synthetic.main.fragment_electricity.*

import org.json.JSONObject

/**
 * The drawer's ELECTRICITY screen: an electricity bill payment, built like RechargeFragment's
 * postpaid form. HomeActivity passes "type" 2, which this screen does not need.
 */
class ElectricityFragment : Fragment() {
    lateinit var progress: Dialog

    var ebOperatorNames = ArrayList<String>()
        private set
    var ebOperatorCodes = ArrayList<String>()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_electricity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.text = "ELECTRICITY"
        number.filters = arrayOf(InputFilter.LengthFilter(10))
        loadEbOperators()

        ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, ebOperatorNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            operator.adapter = this
        }

        pay_bill.setOnClickListener {
            // The postpaid checks: at least 10 characters, an amount of 10 or more, and an operator
            // (position 0 is the placeholder).
            if (number.text.length < 10) {
                number.error = "Please enter a valid number"
                return@setOnClickListener
            }
            if (amount.text.length == 0 || Integer.parseInt(amount.text.toString()) <= 9) {
                amount.error = "Please enter amount above 10 Rs"
                return@setOnClickListener
            }
            if (operator.selectedItemPosition <= 0) {
                ToastUtil.error(requireContext(), "Please select operator", 2000, true).show()
                return@setOnClickListener
            }
            showConfirmDialog("Number:${number.text}\nAmount:${amount.text}\nOperator:${operator.selectedItem}",
                    ebOperatorCodes[operator.selectedItemPosition])
        }
    }

    // Every EB operator the login saved, after a placeholder at index 0, names and codes aligned.
    fun loadEbOperators() {
        ebOperatorNames = ArrayList()
        ebOperatorCodes = ArrayList()

        ebOperatorNames.add("--Operator--")
        ebOperatorCodes.add("--Operator--")

        val operators = Auth.getEbOperators()
        for (i in 0 until operators.length()) {
            val json = operators.optJSONObject(i) ?: continue
            ebOperatorNames.add(json.optString("operator"))
            ebOperatorCodes.add(json.optString("operator_code"))
        }
    }

    fun payBill(opr: String, amt: String) {
        sendRequest("recharge/eb", arrayListOf("operator", "amount", "number"), arrayListOf(opr, amt, number.text.toString()))
    }

    fun sendRequest(url: String, names: ArrayList<String>, params: ArrayList<String>) {
        Log.w("URL", API_URL + url)

        AndroidNetworking.post(API_URL + url).apply {
            addBodyParameter(RequestParams.buildParams(names, params))
            addHeaders("token", Auth.getUser()?.token)
            setPriority(Priority.HIGH)
        }.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(error: ANError?) {
                if (!isAdded) return
                if (::progress.isInitialized && progress.isShowing) progress.dismiss()
                ToastUtil.error(requireContext(), "Please check in recharge history!", 3000, true).show()
            }

            override fun onResponse(response: JSONObject) {
                // a reply to a screen already left is dropped; onDestroyView closed its dialog
                if (!isAdded) return
                Log.w("eb", response.toString())
                // A missing "error" key counts as an error; Ok then logs out and opens the login
                // screen.
                if (response.optBoolean("error", true)) {
                    if (::progress.isInitialized && progress.isShowing) progress.dismiss()
                    context?.let { ctx ->
                        LovelyStandardDialog(ctx).apply {
                            setTopColor(ContextCompat.getColor(ctx, R.color.color_deep_orange))
                            setIcon(R.drawable.ic_warning)
                            setTitle("Warning...!")
                            setPositiveButton("Ok", View.OnClickListener {
                                Auth.logout()
                                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                                activity?.finish()
                            })
                            setMessage(response.optString("message"))
                            show()
                        }
                    }
                    return
                }

                if (response.has("user") && !response.isNull("user")) {
                    Auth.saveUser("${response.optJSONObject("user")}", "${response.opt("news")}")
                    val intent = Intent("balance").apply {
                        // Truncated toward zero, as RechargeFragment sends it: "125.75" goes as "125".
                        putExtra("balance", (Auth.getUser()!!.balance.toFloat()).toInt().toString())
                    }
                    context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                }

                number.setText("")
                amount.setText("")
                operator.setSelection(0)
                if (::progress.isInitialized && progress.isShowing) progress.dismiss()

                context?.let {
                    LovelyStandardDialog(it).apply {
                        setTitle("Bill payment status")
                        setPositiveButton("Ok", View.OnClickListener { })
                        setMessage(response.optString("message"))
                        setTopColor(ContextCompat.getColor(it, android.R.color.white))
                        // FAILURE, SUCCESS and PENDING show the server's message; any other status
                        // points to the recharge history.
                        when (response.optString("status")) {
                            "FAILURE" -> setIcon(R.drawable.ic_error)
                            "SUCCESS" -> setIcon(R.drawable.ic_success)
                            "PENDING" -> setIcon(R.drawable.ic_warning)
                            else -> {
                                setIcon(R.drawable.ic_info)
                                setMessage("Please check in recharge history!")
                            }
                        }
                        show()
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::progress.isInitialized) progress.dismiss()
    }

    fun showConfirmDialog(msg: String, operatorCode: String) {
        context?.let { it1 ->
            LovelyStandardDialog(it1).apply {
                setTopColor(ContextCompat.getColor(it1, R.color.color_light_blue))
                setIcon(R.drawable.ic_warning)
                setTitle("Are You Sure...?")
                setPositiveButton("Ok", View.OnClickListener {
                    // Made before the request is sent, so that onResponse and onError can dismiss it.
                    progress = LovelyProgressDialog(it1).apply {
                        setTopColor(ContextCompat.getColor(it1, R.color.primary))
                        setTitle("Processing...")
                    }.show()
                    payBill(operatorCode, amount.text.toString())
                })
                setNegativeButton("Cancel", View.OnClickListener { })
                setMessage(msg)
                show()
            }
        }
    }

    companion object {
        private const val API_URL = "https://recharge.example/api/"
    }
}
