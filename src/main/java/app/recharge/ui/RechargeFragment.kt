/*
 * Builds one recharge form that behaves as a prepaid, postpaid or DTH form depending on the "type"
 * argument. It fills operator and circle spinners from lists that Auth holds, and sends recharges
 * as POST requests. Control runs from onViewCreated into one setup method. The recharge button
 * then validates the input and opens a confirm dialog, whose Ok shows a progress dialog and calls
 * the matching recharge method. Every request goes through sendRequest, whose handler branches on
 * a key and updates shared fields such as operatorInfo, circleInfo, offer, tabs and the loading
 * flag.
 */
package app.recharge.ui

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.fragment.RequestParams
import app.offers.ui.OffersDialogFragment
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import app.util.drawable.ToastUtil

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R

import kotlinx.android.synthetic.main.fragment_recharge.*

import androidx.core.os.bundleOf
import org.jetbrains.anko.intentFor
import org.json.JSONObject

/**
 * Holds the form state for one recharge type. newInstance stores the type in arguments, and
 * onViewCreated reads it back, falling back to prepaid when it is absent.
 */
class RechargeFragment : Fragment() {
    /**
     * A successful verify response sets this to true. It is cleared after two seconds, by the
     * circle listener, or on every edit of the number. While it is true, loadPrepaidOffers sends
     * nothing and the prepaid spinner listeners keep the offer button visible.
     */
    var loading = false
    /**
     * Only the confirm dialog's Ok creates this. Every reader checks isInitialized first, because
     * it stays unset until the first confirmed recharge.
     */
    lateinit var progress: Dialog
    /**
     * Written by the spinner listeners, the verify response and the recharge button. Its code is
     * read with !! when the recharge is sent, so the last write before Ok decides the operator.
     */
    lateinit var operatorInfo: OperatorInfo
    /**
     * Set by the circle listener or by the verify response. Only the prepaid path reads it.
     */
    lateinit var circleInfo: CircleInfo

    /**
     * Holds one of the companion constants 1, 2 or 4. It selects the setup method, the validation
     * the recharge button applies and the endpoint used.
     */
    var rechargeType = RECHARGE_PREPAID
        private set
    /**
     * JSON array text from the last verify or offer response. It is passed to OffersDialogFragment
     * under "offer" and stays empty until such a response arrives.
     */
    var offer = ""
    /**
     * Built with a string template, so a response without a "tabs" array stores the text "null".
     */
    var tabs = ""

    /**
     * The two child codes from resolveChildCodes for the selected prepaid operator. An empty first
     * entry means the operator has no children.
     */
    var childCodes: Array<String> = arrayOf()

    /**
     * Fills the amount field from the local "amount" broadcast. If the number already looks
     * complete, it clicks recharge, so the normal validation and confirm dialog still run. Prepaid
     * needs exactly 10 characters; the other types need 6 or more. It is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private val amountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            amount.setText(intent?.getStringExtra("amount"))
            if (rechargeType == RECHARGE_PREPAID) {
                if (number.text.length == 10) reccharge.performClick()
                else number.requestFocus()
            } else {
                if (number.text.length >= 6) reccharge.performClick()
                else number.requestFocus()
            }
        }
    }

    /**
     * Prepaid spinner entries. Index 0 is the placeholder, and the same index in operatorCodes
     * gives the matching code.
     */
    var operatorNames = ArrayList<String>()
        private set
    var operatorCodes = ArrayList<String>()
        private set

    /**
     * Scratch objects for resolveChildCodes. They are reset at the start of each call and keep the
     * last result as fields afterwards.
     */
    private var matchedOperator = JSONObject()
    private var firstChild = JSONObject()
    private var secondChild = JSONObject()

    /**
     * DTH spinner entries, index-aligned with dthOperatorCodes and starting with the placeholder.
     */
    var dthOperatorNames = ArrayList<String>()
        private set
    var dthOperatorCodes = ArrayList<String>()
        private set

    /**
     * Postpaid spinner entries, index-aligned with postpaidOperatorCodes and starting with the
     * placeholder.
     */
    var postpaidOperatorNames = ArrayList<String>()
        private set
    var postpaidOperatorCodes = ArrayList<String>()
        private set

    /**
     * Circle spinner entries for prepaid, index-aligned with circleCodes. Position 0 is the
     * placeholder.
     */
    var circleNames = ArrayList<String>()
        private set
    var circleCodes = ArrayList<String>()
        private set

    /**
     * Reads the type, registers the amount receiver, offers contact picking only for phone-number
     * types, runs the matching setup, then wires the offer and recharge buttons. The setup must
     * run before any click, because the recharge handler indexes the code lists it fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // arguments!! throws if the fragment was created without arguments. newInstance always
        // supplies them.
        rechargeType=arguments!!.getInt("type",RECHARGE_PREPAID)
        context?.let { LocalBroadcastManager.getInstance(it).registerReceiver(amountReceiver, IntentFilter("amount")) }

        if (rechargeType in arrayOf(RECHARGE_PREPAID, RECHARGE_POSTPAID)) {
            pick_contact.setOnClickListener {
                // onActivityResult checks request code 0. The Phone content type makes the picker
                // return a phone row, whose data1 column holds the number.
                startActivityForResult(Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI).apply { type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE }, 0)
            }
        } else pick_contact.visibility = View.INVISIBLE

        when (rechargeType) {
            RECHARGE_PREPAID -> setupPrepaidForm()
            RECHARGE_POSTPAID -> setupPostpaidForm()
             RECHARGE_DTH -> setupDthForm()
        }
        // Passes the latest offer and tabs text plus the type to the offers dialog. Before any
        // response arrives, offer is the empty string.
        offer_button.setOnClickListener {
            OffersDialogFragment().apply {
                arguments = bundleOf("offer" to offer, "type" to rechargeType,"tabs" to tabs)
            }.show(fragmentManager!!, "offer")
        }

        // Each branch checks the number length and the amount, builds operatorInfo from the
        // spinner position, and hands a text summary to showConfirmDialog. Nothing is sent until
        // that dialog's Ok.
        reccharge.setOnClickListener {
            when (rechargeType) {
                RECHARGE_PREPAID -> {
                    if (number.text.length != 10) {
                        number.error = "Please enter 10 digit number"
                        return@setOnClickListener
                    }
                    // The amount must parse to at least 10. "9" is refused with this error and
                    // "10" passes; an empty field is caught before parsing.
                    if (amount.text.length == 0 || Integer.parseInt(amount.text.toString()) <= 9) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    // When the child group is visible, the checked radio button's tag is sent
                    // instead of the parent code. That tag is a child code stored by the operator
                    // listener, for example childCodes[0] when top-up is checked.
                    val optr = if(chils_group.visibility==View.VISIBLE){
                        if (chils_group.checkedRadioButtonId==R.id.topup) topup.tag.toString() else special.tag.toString()
                    }else operatorCodes[operator.selectedItemPosition]
                    operatorInfo = OperatorInfo(operator.selectedItem.toString(), optr, "", "", "")
                    showConfirmDialog("Number:${number.text}\nAmount:${amount.text}\nOperator:${operator.selectedItem}\nCircle:${circle.selectedItem}", RECHARGE_PREPAID)
                }
                RECHARGE_POSTPAID -> {
                    // The length filter caps postpaid numbers at 10 characters, so this check in
                    // effect requires exactly 10.
                    if (number.text.length < 10) {
                        number.error = "Please enter a valid number"
                        return@setOnClickListener
                    }
                    if (amount.text.length == 0 || Integer.parseInt(amount.text.toString()) <= 9) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    operatorInfo = OperatorInfo(operator.selectedItem.toString(), postpaidOperatorCodes[operator.selectedItemPosition], "", "", "")
                    showConfirmDialog("Number:${number.text}\nAmount:${amount.text}\nOperator:${operator.selectedItem}", RECHARGE_POSTPAID)
                }
                RECHARGE_DTH -> {
                    // DTH accepts 7 to 20 characters. The upper bound comes from the length filter
                    // in setupDthForm.
                    if (number.text.length < 7) {
                        number.error = "Please enter a valid number"
                        return@setOnClickListener
                    }
                    if (amount.text.length == 0 || Integer.parseInt(amount.text.toString()) <= 9) {
                        amount.error = "Please enter amount above 10 Rs"
                        return@setOnClickListener
                    }
                    operatorInfo = OperatorInfo(operator.selectedItem.toString(), dthOperatorCodes[operator.selectedItemPosition], "", "", "")
                    showConfirmDialog("Number:${number.text}\nAmount:${amount.text}\nOperator:${operator.selectedItem}", RECHARGE_DTH)
                }
            }
        }
    }

    /**
     * Shows the verify control, loads the operator and circle lists, and builds adapters over
     * them. It then installs listeners that request offers once both spinners hold a real choice.
     * The load calls replace the list fields, so the adapters must be built after them.
     */
    private fun setupPrepaidForm() {
        title.text = "PREPAID"

        verify_number.visibility = View.VISIBLE
        verify_number.setOnClickListener {
            if (number.text.length == 10) {
                pb_verify.visibility = View.VISIBLE
                verify_number.setTextColor(resources.getColor(R.color.color_red))
                // Verification uses the key "verify". The number travels in the query string and
                // the POST body is empty.
                sendRequest("ajax/number/verify?number=${number.text}", "verify", arrayListOf(), arrayListOf())
            } else number.error="Please Enter 10 Digit Number!"
        }

        // Limits input to 10 characters, which matches the exact length the verify and recharge
        // checks require.
        number.filters = arrayOf(InputFilter.LengthFilter(10))
        loadPrepaidOperators()

        loadCircles()
        ArrayAdapter(context, android.R.layout.simple_spinner_item, operatorNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            operator.adapter = this
        }

        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // p2 is the selected position. Position 0 is the placeholder, so it clears
            // operatorInfo instead.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (p2 > 0) {
                    loadPrepaidOffers(circle.selectedItemPosition, p2)
                    val optrCode = operatorCodes[p2]
                    // A non-empty first child code shows the top-up/special radio group. Both
                    // codes are stored as the radio buttons' tags for the recharge handler to
                    // read.
                    childCodes = resolveChildCodes(optrCode)
                    if (childCodes[0].isNotEmpty()) {
                        chils_group.visibility = View.VISIBLE

                        topup.tag = childCodes[0]
                        special.tag = childCodes[1]
                    }else{
                        chils_group.visibility = View.GONE
                        topup.tag=""
                        special.tag=""
                    }
                    operatorInfo = OperatorInfo(operatorNames[p2], operatorCodes[p2], "", "", "")
                } else {
                    operatorInfo = OperatorInfo("", "", "", "", "")
                }
                // Right after a verify response, loading is true and offer already holds that
                // response's data, so the button stays visible. Otherwise the button is hidden
                // until an offer or verify response shows it again.
                if (loading) {
                    offer_button.visibility = View.VISIBLE
                } else {
                    offer_button.visibility = View.GONE
                }
            }
        }

        ArrayAdapter(context, android.R.layout.simple_spinner_item, circleNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            circle.adapter = this
        }

        circle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (p2 > 0) {
                    loadPrepaidOffers(p2, operator.selectedItemPosition)
                    circleInfo = CircleInfo(circleNames[p2], circleCodes[p2])
                } else {
                    circleInfo = CircleInfo("", "")
                }
                if (loading) {
                    offer_button.visibility = View.VISIBLE
                } else {
                    offer_button.visibility = View.GONE
                }
                // Only the circle listener clears loading, so the next manual selection can
                // request offers again.
                loading = false
            }
        }

        // Only the prepaid form gets the number watcher, so only prepaid numbers verify
        // automatically.
        addNumberWatcher()
    }

    /**
     * Hides the circle spinner and the offer button, which postpaid does not use. Its operator
     * listener only tracks operatorInfo and requests no offers.
     */
    private fun setupPostpaidForm() {
        title.text = "POSTPAID"
        circle.visibility = View.GONE
        offer_button.visibility = View.GONE
        number.filters = arrayOf(InputFilter.LengthFilter(10))
        loadPostpaidOperators()

        ArrayAdapter(context, android.R.layout.simple_spinner_item, postpaidOperatorNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            operator.adapter = this
        }

        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (p2 > 0) {
                    operatorInfo = OperatorInfo(postpaidOperatorNames[p2], postpaidOperatorCodes[p2], "", "", "")
                } else operatorInfo = OperatorInfo("", "", "", "", "")
            }
        }

    }

    /**
     * Allows up to 20 characters and requests DTH offers on each real operator choice. The offer
     * button stays hidden until an offer response with a non-empty array shows it.
     */
    private fun setupDthForm() {
        title.text = "DTH"
        circle.visibility = View.GONE
        offer_button.visibility = View.GONE
        number.filters = arrayOf(InputFilter.LengthFilter(20))
        loadDthOperators()

        ArrayAdapter(context, android.R.layout.simple_spinner_item, dthOperatorNames).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            operator.adapter = this
        }

        operator.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (p2 > 0) {
                    operatorInfo = OperatorInfo(dthOperatorNames[p2], dthOperatorCodes[p2], "", "", "")
                    loadDthOffers(p2)
                } else {
                    operatorInfo = OperatorInfo("", "", "", "", "")
                }
            }
        }
    }

    // Only top-level operators (parent "0"); their children are the top-up / special variants
    fun loadPrepaidOperators() {
        // Replaces both lists on each call, so calling again does not append duplicates.
        operatorNames = ArrayList()
        operatorCodes = ArrayList()

        // The placeholder goes into both lists so that spinner positions and code indexes line up.
        operatorNames.add("--Operator--")
        operatorCodes.add("--Operator--")

        for (i in 0..Auth.getPrepaidOperators().length() - 1) {
            val json = Auth.getPrepaidOperators().optJSONObject(i)
            // Only entries with parent "0" are listed. This keeps operatorNames and operatorCodes
            // aligned by index with each other, but not with Auth.getPrepaidOperators().
            if (json.optString("parent") != "0") continue
            operatorNames.add(json.optString("operator"))
            operatorCodes.add(json.optString("operator_code"))
        }
    }

    /**
     * Unlike the prepaid list, every entry is listed with no parent filter, so array index i
     * becomes spinner position i+1.
     */
    fun loadPostpaidOperators() {
        postpaidOperatorNames = ArrayList()
        postpaidOperatorCodes = ArrayList()

        postpaidOperatorNames.add("--Operator--")
        postpaidOperatorCodes.add("--Operator--")

        for (i in 0..Auth.getPostpaidOperators().length() - 1) {
            val json = Auth.getPostpaidOperators().optJSONObject(i)
            postpaidOperatorNames.add(json.optString("operator"))
            postpaidOperatorCodes.add(json.optString("operator_code"))
        }
    }

    /**
     * Every entry is listed with no parent filter, so array index i becomes spinner position i+1.
     * An empty array leaves only the placeholder.
     */
    fun loadDthOperators() {
        dthOperatorNames = ArrayList()
        dthOperatorCodes = ArrayList()

        dthOperatorNames.add("--Operator--")
        dthOperatorCodes.add("--Operator--")

        for (i in 0..Auth.getDthOperators().length() - 1) {
            val json = Auth.getDthOperators().optJSONObject(i)
            dthOperatorNames.add(json.optString("operator"))
            dthOperatorCodes.add(json.optString("operator_code"))
        }
    }


    /**
     * Fills circleNames and circleCodes from the "circle" and "circle_code" fields, with the
     * placeholder at position 0.
     */
    fun loadCircles() {
        circleNames = ArrayList()
        circleCodes = ArrayList()

        circleNames.add("--Circle--")
        circleCodes.add("--Circle--")

        for (i in 0..Auth.getCircles().length() - 1) {
            val json = Auth.getCircles().optJSONObject(i)
            circleNames.add(json.optString("circle"))
            circleCodes.add(json.optString("circle_code"))
        }

    }

    // Returns the operator codes of the first two child operators of the given operator
    fun resolveChildCodes(optr: String): Array<String> {
        // Works in two passes. The first finds the operator whose code equals optr; the second
        // collects entries whose parent equals that operator's id.
        matchedOperator = JSONObject()
        firstChild = JSONObject()
        secondChild = JSONObject()
        for (i in 0..Auth.getPrepaidOperators().length() - 1) {
            val json = Auth.getPrepaidOperators().optJSONObject(i)
            if (json.optString("operator_code") == optr) {
                matchedOperator = json
                break
            }
        }
        for (i in 0..Auth.getPrepaidOperators().length() - 1) {
            val json = Auth.getPrepaidOperators().optJSONObject(i)
            // If no operator matched, matchedOperator is empty and optString("id") yields "". Only
            // entries whose parent is "" would then count as children.
            if (json.optString("parent") == matchedOperator.optString("id")) {
                // The first match fills firstChild and every later match overwrites secondChild.
                // With three children, the third one ends up as secondChild.
                if (!firstChild.has("id")) firstChild = json
                else secondChild = json
            }
        }
        // A missing child gives an empty string, because optString on an empty object returns "".
        // The prepaid listener tests childCodes[0] for exactly that.
        return arrayOf(firstChild.optString("operator_code"), secondChild.optString("operator_code"))
    }

    /**
     * Position 0 or below is the placeholder, so no request is sent. Otherwise it shows the offer
     * progress bar and asks for offers for that DTH code.
     */
    fun loadDthOffers(operatorPosition: Int) {
        if (operatorPosition <= 0) {
            return
        }
        pb_offer.visibility = View.VISIBLE
        sendRequest("ajax/offers?operator=${dthOperatorCodes[operatorPosition]}&service=dth", "offer", arrayListOf(), arrayListOf())
    }

    fun loadPrepaidOffers(circlePosition: Int, operatorPosition: Int) {
        // All three conditions must hold. With circle 3, operator 2 and loading false, a request
        // goes out; with loading true, as just after a verify, nothing is sent. The current number
        // text is included even if it is incomplete.
        if (circlePosition > 0 && operatorPosition > 0 && !loading) {
            pb_offer.visibility = View.VISIBLE
            val optrCode = operatorCodes[operatorPosition]
            val cir = circleCodes[circlePosition]
            sendRequest("ajax/offers?operator=$optrCode&circle=$cir&number=${number.text}&service=prepaid", "offer", arrayListOf(), arrayListOf())
        }
    }


    /**
     * names and params are parallel lists handed to RequestParams.buildParams, so their orders
     * must match. The number is read from the field at send time.
     */
    fun rechargePostpaid(opr: String, amt: String) {
        sendRequest("recharge/postpaid", "recharge", arrayListOf("operator", "amount", "number"), arrayListOf(opr, amt, number.text.toString()))
    }

    /**
     * Sends operator, circle, amount and number in that order, matching the names list position by
     * position.
     */
    fun rechargePrepaid(opr: String, cir: String, amt: String) {
        sendRequest("recharge/prepaid", "recharge", arrayListOf("operator", "circle", "amount", "number"), arrayListOf(opr, cir, amt, number.text.toString()))
    }

    /**
     * Uses the same parameter layout as postpaid but posts to the DTH endpoint.
     */
    fun rechargeDth(opr: String, amt: String) {
        sendRequest("recharge/dth", "recharge", arrayListOf("operator", "amount", "number"), arrayListOf(opr, amt, number.text.toString()))
    }

    /**
     * Posts to API_URL plus the relative url, with a token header and a body built from the
     * parallel names and params lists. The callback branches on key: "verify", "offer" or
     * "recharge". Both failures and error-flagged responses hide the progress bars and dismiss the
     * progress dialog if it is showing.
     */
    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {

        // The request is built with the fragment's view bindings, and the callbacks touch those
        // views directly, so a response that arrives after the fragment is removed is dropped.
        AndroidNetworking.enableLogging()

        Log.w("URL", API_URL + url)

        AndroidNetworking.post(API_URL + url).apply {
            addBodyParameter(RequestParams.buildParams(names, params))
            // The token comes from the stored user. With no stored user, the header value is null.
            addHeaders("token", Auth.getUser()?.token)
            setPriority(Priority.HIGH)
        }.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(error: ANError?) {
                if (!isAdded) return
                pb_verify.visibility = View.GONE
                // Turns the verify label back to green, undoing the red set when verification
                // started.
                verify_number.setTextColor(resources.getColor(R.color.color_green))
                pb_offer.visibility = View.GONE
                if (::progress.isInitialized && progress.isShowing) progress.dismiss()
                // Only recharge requests show a toast on failure. Verify and offer failures just
                // clear the progress indicators.
                if (key == "recharge") ToastUtil.error(requireContext(), "Please check in recharge history!", 3000, true).show()
            }

            override fun onResponse(response: JSONObject) {
                if (!isAdded) return
                Log.w(key, response.toString())
                pb_verify.visibility = View.GONE
                pb_offer.visibility = View.GONE
                // optBoolean defaults to true, so a response without an "error" field counts as an
                // error. For any error message, the warning dialog's Ok logs out, opens
                // LoginActivity and finishes the host activity.
                if (response.optBoolean("error", true)) {
                    if (::progress.isInitialized && progress.isShowing) progress.dismiss()
                    context?.let {
                        LovelyStandardDialog(it).apply {
                            setTopColor(ContextCompat.getColor(it, R.color.color_deep_orange))
                            setIcon(R.drawable.ic_warning)
                            setTitle("Warning...!")
                            setPositiveButton("Ok") {
                                Auth.logout()
                                startActivity(this@RechargeFragment.context?.intentFor<LoginActivity>())
                                activity?.finish()
                            }
                            setMessage(response.optString("message"))
                            show()
                        }
                    }
                } else {
                    when (key) {
                        "verify" -> {
                            // Set before the setSelection calls below, so the listener callbacks
                            // they cause see it. The timer further down clears it after two
                            // seconds.
                            loading = true
                            verify_number.setTextColor(resources.getColor(R.color.color_green))
                            // isNull is true for both a missing key and a JSON null, so either
                            // case keeps the previous circleInfo.
                            if (!response.isNull("circle")) {
                                val circle = response.optJSONObject("circle").optString("circle")
                                val circle_code = response.optJSONObject("circle").optString("circle_code")
                                circleInfo = CircleInfo(circle, circle_code)
                            }
                            if (!response.isNull("operator")) {
                                val opt = response.optJSONObject("operator").optString("operator")
                                val opt_code = response.optJSONObject("operator").optString("operator_code")
                                val opt_id = response.optJSONObject("operator").optString("id")
                                val opt_img = response.optJSONObject("operator").optString("image_url")
                                val opt_parent = response.optJSONObject("operator").optString("parent")
                                // Unlike the spinner listeners, this fills the id, image and
                                // parent fields as well.
                                operatorInfo = OperatorInfo(opt, opt_code, opt_id, opt_img, opt_parent)
                            }
                            if (!response.isNull("operator")) {
                                // The spinner is matched by name, not by code, so the server's
                                // operator name must equal a listed name exactly.
                                operator.setSelection(operatorNames.indexOf(operatorInfo.name))
                            }
                            if (!response.isNull("circle")) {
                                circle.setSelection(circleNames.indexOf(circleInfo.name))
                            }
                            offer = response.optJSONArray("offer").toString()
                            tabs="${response.optJSONArray("tabs")}"
                            // Verify shows the offer button whatever the offer array holds, unlike
                            // the offer branch, which checks its length.
                            offer_button.visibility = View.VISIBLE

                            // Keep the spinner selections above from triggering a new offer request
                            Handler().postDelayed({
                                loading = false
                            }, 2000)
                            return
                        }
                        "recharge" -> {
                            // Only a response carrying a user object refreshes the stored user and
                            // sends a "balance" local broadcast. The balance passes through Float
                            // to Int, so "105.75" is sent as "105".
                            if (response.has("user") && !response.isNull("user")) {
                                Auth.saveUser("${response.optJSONObject("user")}", "${response.opt("news")}")
                                val intent = Intent("balance").apply {
                                    putExtra("balance", (Auth.getUser()!!.balance.toFloat()).toInt().toString())
                                }
                                context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                            }

                            // The form is reset for every non-error recharge response, whatever
                            // its status.
                            number.setText("")
                            amount.setText("")
                            chils_group.visibility = View.GONE

                            // Moving the operator spinner back to 0 fires its listener if the
                            // position changes, and that listener clears operatorInfo.
                            operator.setSelection(0)
                            if (rechargeType == RECHARGE_PREPAID) {
                                circle.setSelection(0)
                                offer_button.visibility = View.GONE
                            }

                            circle.setSelection(0)
                            if (::progress.isInitialized && progress.isShowing) progress.dismiss()
                            context?.let {
                                LovelyStandardDialog(it).apply {
                                    setTitle("Recharge status")
                                    setPositiveButton("Ok") {
                                    }
                                    setMessage(response.optString("message"))

                                    // The status picks the icon: FAILURE shows error, SUCCESS
                                    // shows success and PENDING shows warning. Any other value
                                    // replaces the server message with a pointer to recharge
                                    // history.
                                    when {
                                        response.optString("status") == "FAILURE" -> {
                                            setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                            setIcon(R.drawable.ic_error)
                                        }
                                        response.optString("status") == "SUCCESS" -> {
                                            setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                            setIcon(R.drawable.ic_success)
                                        }
                                        response.optString("status") == "PENDING" -> {
                                            setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                            setIcon(R.drawable.ic_warning)
                                        }
                                        else -> {
                                            setTopColor(ContextCompat.getColor(it, android.R.color.white))
                                            setIcon(R.drawable.ic_info)
                                            setMessage("Please check in recharge history!")
                                        }
                                    }
                                    show()
                                }
                            }

                        }
                        "offer" -> {
                            // Stores offer and tabs for the offers dialog and shows the button
                            // only when the offer array is non-empty.
                            verify_number.setTextColor(resources.getColor(R.color.color_green))
                            offer = response.optJSONArray("offer").toString()
                            tabs="${response.optJSONArray("tabs")}"
                            if (response.optJSONArray("offer").length() > 0) offer_button.visibility = View.VISIBLE  else offer_button.visibility = View.GONE
                            return
                        }
                    }

                }
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recharge, container, false)
    }

    /**
     * Handles the contact picker started with request code 0. It reads the picked row's data1
     * column and strips dashes and spaces. For example, "+12 34567-89012" becomes "+123456789012",
     * and then its last ten digits, "3456789012".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 0) {
            val contactUri = data.data
            context?.let {
                val cursor = it.contentResolver.query(contactUri, null, null, null, null)
                cursor.moveToFirst()
                var phoneno = cursor.getString(cursor.getColumnIndex("data1"))
                if (phoneno.contains("-")) {
                    phoneno = phoneno.replace("-", "").trim()
                }
                if (phoneno.contains(" ")) {
                    phoneno = phoneno.replace(" ", "")
                }
                // Keep the last 10 digits, dropping any country prefix
                if (phoneno.length > 10) {
                    phoneno = phoneno.substring(phoneno.length - 10)
                }
                // Anything shorter than 10 characters after cleanup clears the field and shows a
                // toast.
                if (phoneno != null && phoneno.length == 10) {
                    // Setting the text fires the prepaid number watcher, which sends a verify
                    // request for a 10-character number.
                    number.setText(phoneno)
                } else {
                    ToastUtil.makeText(it, "Please choose a valid contact", 3000, true).show()
                    number.setText("")
                }
                cursor.close()
            }
        }
    }

    /**
     * Every edit clears loading. Reaching exactly 10 characters shows the verify progress bar and
     * sends a verify request, so a typed or picked full number is verified without pressing the
     * button.
     */
    fun addNumberWatcher() {

        number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    loading = false
                    if (s.length == 10 && !loading) {
                        pb_verify.visibility = View.VISIBLE
                        verify_number.setTextColor(resources.getColor(R.color.color_red))
                        sendRequest("ajax/number/verify?number=${number.text}", "verify", arrayListOf(), arrayListOf())
                    }
                }
            }
        })
    }

    /**
     * Unregisters the amount receiver and dismisses any progress dialog, so neither outlives the
     * view whose widgets they touch.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(amountReceiver) }
        if (::progress.isInitialized) progress.dismiss()
    }

    /**
     * Checks the spinner choices, then shows a confirm dialog. Only its Ok creates the progress
     * dialog and sends the recharge, using operatorInfo and, for prepaid, circleInfo.
     */
    fun showConfirmDialog(msg: String, service: Int) {
        // Position 0 of the operator and circle spinners is their placeholder, not a choice.
        if (operator.selectedItemPosition <= 0 || (service == RECHARGE_PREPAID && circle.selectedItemPosition <= 0)) {
            ToastUtil.error(requireContext(), if (service == RECHARGE_PREPAID) "Please select operator and circle" else "Please select operator", 2000, true).show()
            return
        }
        context?.let { it1 ->
            LovelyStandardDialog(it1).apply {
                setTopColor(ContextCompat.getColor(it1, R.color.color_light_blue))
                setIcon(R.drawable.ic_warning)
                setTitle("Are You Sure...?")
                setPositiveButton("Ok") {

                    // Assigned here so that sendRequest's callbacks and onDestroyView can dismiss
                    // it.
                    progress = LovelyProgressDialog(it1).apply {
                        setTopColor(ContextCompat.getColor(it1, R.color.primary))
                        setTitle("Processing...")
                    }.show()

                    when (service) {
                        RECHARGE_PREPAID -> {
                            // circleInfo.code is set by the circle listener whenever a real circle
                            // is chosen, and the check above requires such a circle for prepaid.
                            rechargePrepaid(operatorInfo.code!!, circleInfo.code!!, amount.text.toString())
                        }
                        RECHARGE_POSTPAID -> {
                            rechargePostpaid(operatorInfo.code!!, amount.text.toString())
                        }
                        RECHARGE_DTH -> {
                            rechargeDth(operatorInfo.code!!, amount.text.toString())
                        }
                    }

                }
                setNegativeButton("Cancel") {

                }
                setMessage(msg)
                show()
            }
        }
    }

    /**
     * The type constants are 1, 2 and 4. newInstance parses its string argument, so "2" gives a
     * postpaid form, while non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    companion object {
        /**
         * Joined directly with relative paths such as "recharge/prepaid", so it must keep its
         * trailing slash.
         */
        private const val API_URL = "https://recharge.example/api/"

        private const val RECHARGE_PREPAID = 1
        private const val RECHARGE_POSTPAID = 2
        private const val RECHARGE_DTH = 4

        fun newInstance(type:String): RechargeFragment {
            return RechargeFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", Integer.parseInt(type))
                }
            }
        }
    }
}
