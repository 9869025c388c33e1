/*
 * Lets a remittance customer list saved beneficiaries or add a new one, and opens a remit dialog
 * when a beneficiary broadcast arrives. Every server call goes through postRequest, which first
 * runs a callback (usually to show a progress dialog), posts paired form fields with the user
 * token, and routes the JSON reply by a string key to populateBanks, populateBeneficiaries or a
 * result dialog. Customer details come from the arguments built by newInstance and are read in
 * onCreate, before the view exists. The banksLoaded and bankLoading flags decide when typing in
 * the bank field triggers another bank-list fetch. The progress dialog field is shared by
 * showProgressDialog, the response handlers and onDestroyView.
 */
package com.galrelix.bigo.remit

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog

import app.fragment.RequestParams
import app.util.drawable.ToastUtil

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.yp.beneficiary.Beneficiary
import com.galrelix.milopayplus.R

import kotlinx.android.synthetic.main.fragment_bene_page.*
import kotlinx.android.synthetic.main.fragment_bene_page.view.*

import androidx.core.os.bundleOf
import org.json.JSONArray
import org.json.JSONObject

class BeneficiaryFragment : Fragment() {
    /**
     * Assigned only by showProgressDialog, so every reader checks ::dialog.isInitialized before
     * dismissing, because it stays unset until the first request that shows a progress dialog.
     */
    lateinit var dialog: Dialog
    /**
     * These customer fields keep their defaults until onCreate copies them from the arguments.
     * customerId is also cleared to empty by a login or logout broadcast.
     */
    var customerMobile:String = ""
    var customerId:String = ""
    var customerLimit:Double = 0.0
    var customerName:String = ""
    /**
     * banksLoaded becomes true only on a successful bank_list reply. bankLoading is true while a
     * bank_list request is in flight. The text watcher fetches only when both are false.
     */
    var banksLoaded = false
    var bankLoading = false
    /**
     * The lateinit fields are filled lazily: banks by populateBanks, beneList and adapter by
     * populateBeneficiaries, modal by showConfirmDialog, and clickedBeneficiary by the receiver.
     */
    lateinit var banks: ArrayList<String>
    lateinit var beneList: ArrayList<Beneficiary>
    lateinit var adapter: BeneficiaryAdapter
    lateinit var modal: LovelyStandardDialog
    lateinit var clickedBeneficiary: Beneficiary
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bene_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.bene_list_rv)
        rv.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL, false)
        requireView().addr_label.visibility = View.GONE
        requireView().mobile_label.visibility = View.GONE
        requireView().ifsc_label.visibility = View.VISIBLE
        verify_bene_button.visibility = View.GONE
        // Turning the switch on reloads the list from the server on every toggle and shows the
        // list page. Turning it off shows the add-beneficiary form.
        requireView().bene_mode_switch.setOnCheckedChangeListener{_ , isChecked ->
            if(isChecked) {
                loadBeneficiaries(customerMobile)
                bene_list_page.visibility = View.VISIBLE
                add_bene_page.visibility = View.GONE
            }else{
                bene_list_page.visibility = View.GONE
                add_bene_page.visibility = View.VISIBLE
            }
        }
        requireView().find_ifsc .setOnClickListener {
            context?.let {
                val intent = Intent(context,IFSCSearchActivity::class.java)
                intent.putExtra("bank",bank.text.toString())
                // The typed bank name goes along as the "bank" extra. The picked code comes back
                // in onActivityResult under the same request code 6268.
                startActivityForResult(intent,6268)
            }
        }
        // customerName and customerLimit are already set here, because onCreate runs before
        // onViewCreated.
        requireView().cust_name.text = "Name: "+customerName
        requireView().cust_limit.text = "Limit: "+customerLimit
        if(context!=null){
            // A threshold of 1 makes the dropdown suggest bank names after a single typed
            // character.
            requireView().bank.threshold = 1
            requireView().bank.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                bank.setText(parent.getItemAtPosition(position).toString())
            }
            requireView().bank.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Example: a keystroke during the initial load sees bankLoading true and sends
                // nothing. If that load fails, both flags are false, so the next keystroke asks
                // again. After a success, banksLoaded stays true and typing never fetches again.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if(!banksLoaded && !bankLoading){
                        loadBankList("i")
                    }
                }
            })
        }
        // The initial fetch runs as soon as the view exists. It sets bankLoading, so the watcher
        // above does not send a duplicate request.
        loadBankList("i")
        // Registered here and unregistered in onDestroyView, so a fragment whose view is gone
        // (left on the back stack) answers no taps.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver((beneficiaryReceiver), IntentFilter("beneficiary"))
        }
        requireView().add_bene_button.setOnClickListener {
            addBeneficiary()

        }
    }

    /**
     * Fields are checked in order and checking stops at the first failure, so only one error shows
     * per tap. For example, a two-letter name is flagged even when the account is empty. Nothing
     * is sent until the dialog's Add button is pressed.
     */
    fun addBeneficiary() {
        if(requireView().name.text.length<3){
            requireView().name.error = "Please provide a valid name"
        }else if(requireView().bank.text.length<3){
            requireView().bank.error = "Please select a valid bank"
        }else if(requireView().account.text.length<6){
            requireView().account.error = "Please provide a valid account number"
        }else{
            showConfirmDialog(
                title = "Are you sure?",
                msg = "to add this beneficiary",
                button = "Add",
                icon = R.drawable.ic_info){
                // Keys and values are paired by index, so both lists must keep the same order and
                // length.
                val keys = arrayListOf(
                    "mobile",
                    "bene_mobile",
                    "bene_name",
                    "account_number",
                    "bank_name",
                    "ifsc",
                    "addr"
                )
                val values = arrayListOf(
                    customerMobile,
                    customerMobile,
                    requireView().name.text.toString(),
                    requireView().account.text.toString(),
                    requireView().bank.text.toString(),
                    requireView().ifsc.text.toString(),
                    "--"
                )

                // The callback shows the progress dialog before the request starts. The reply is
                // then handled under the "bene_add" key in postRequest.
                postRequest("mt/bene/add","bene_add",keys,values){
                    showProgressDialog("Please Wait","Adding beneficiary")
                }
            }
        }
    }

    /**
     * The flag and spinner are set here and cleared only by postRequest, either in its error path
     * or when the reply is a success or an error. The empty callback means no progress dialog is
     * shown.
     */
    fun loadBankList(search:String){
        bankLoading = true
        requireView().bank_loaded_pb.visibility = View.VISIBLE
        postRequest("mt/bank/list","bank_list", arrayListOf("search"), arrayListOf(search)) {}
    }

    /**
     * A reply with status "success" fills the RecyclerView. Any other status opens a dialog that
     * uses the status as its title.
     */
    fun loadBeneficiaries(mobile:String) {
        postRequest("mt/bene/list","bene_list", arrayListOf("mobile"), arrayListOf(mobile)){
            showProgressDialog("Please wait","getting beneficiay list")
        }
    }

    // Handles a picked beneficiary and login/logout broadcasts
    private val beneficiaryReceiver = object : BroadcastReceiver() {
        // A beneficiary extra with an empty customerId means a login or logout cleared the
        // session. In that case the user is offered a restart through showRemitFragment instead of
        // opening a remit dialog.
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!!.hasExtra("beneficiary")){
                if(customerId==""){
                    showConfirmDialog(
                        title = "Your session completed!",
                        msg = "Do you want to transfer again?",
                        button = "Yes",
                        icon = R.drawable.ic_info){
                            showRemitFragment()
                    }
                }else{
                    clickedBeneficiary = intent.getSerializableExtra("beneficiary") as Beneficiary
                    val remitDialog = RemitDialogFragment()
                    // These bundle keys match the ones newInstance writes, so the dialog receives
                    // the customer in the same shape as this fragment.
                    remitDialog.arguments = bundleOf(
                        "c_id" to customerId,
                        "c_mobile" to customerMobile,
                        "c_limit" to customerLimit,
                        "bene" to  clickedBeneficiary
                    );
                    remitDialog.show(fragmentManager!!,"remit")
                }
            }
            // This check comes after the beneficiary branch, so an intent carrying both extras
            // opens the remit dialog first and then clears customerId for the next tap.
            if(intent.hasExtra("login") || intent.hasExtra("logout")){
                customerId = ""
            }

        }
    }
    /**
     * Builds an AuthFragment from the stored mobile and name. It swaps fragments only when
     * R.id.container already holds one; otherwise nothing changes.
     */
    fun showRemitFragment(){
        val authFragment = AuthFragment.newInstance(customerMobile,customerName)
        val existingFragment= fragmentManager!!.findFragmentById(R.id.container)
        if(existingFragment!=null){
            val transaction = fragmentManager!!.beginTransaction()
            transaction.remove(existingFragment)
            transaction.replace(R.id.container,authFragment)
            transaction.commit()
        }
    }
    /**
     * Each entry's "name" becomes a dropdown item, and the adapter is replaced on every call. An
     * empty array gives an empty range here and an empty dropdown.
     */
    fun populateBanks(banksArray:JSONArray){
        banks = ArrayList<String>()
        var bank:JSONObject
        for(i in 0..banksArray.length()-1){
            bank = banksArray.optJSONObject(i)
            banks.add(bank.optString("name"))
        }
        val adapter =  ArrayAdapter(context,android.R.layout.simple_dropdown_item_1line,banks)
        requireView().bank.setAdapter(adapter)
    }

    /**
     * Gson maps each JSON object onto Beneficiary. A fresh adapter replaces the previous list on
     * every reload.
     */
    fun populateBeneficiaries(beneficiaries:JSONArray){
        beneList = ArrayList<Beneficiary>()
        for(i in 0..beneficiaries.length()-1){
                val bene = beneficiaries.optJSONObject(i)
                beneList.add(Gson().fromJson(bene.toString(), Beneficiary::class.java))
        }
        Log.w("BENE",beneList.toString())
        adapter = BeneficiaryAdapter(beneList)
        requireView().bene_list_rv.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * func runs synchronously before the request is built, which is why callers pass their
     * progress dialog in it. key only selects how the reply is handled.
     */
    fun postRequest(url:String,key:String,names:ArrayList<String>,params:ArrayList<String>,func:()->Unit){
        func()
        val request = AndroidNetworking.post("https://remittance-api.example/api/$url")
            .addBodyParameter(RequestParams.buildParams(names,params))
            .addHeaders("token",Auth.getUser()?.token)
            .setPriority(Priority.HIGH)
            .build()
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(e: ANError?) {
                // Replies that arrive after the fragment is detached are ignored, so no view or
                // context is touched.
                if (isAdded) {
                    Log.w("ERROR", "${e?.errorDetail}\n${e?.errorBody}")
                    // A failed bank list resets the in-flight flag and marks the field instead of
                    // showing a toast, so the next keystroke can retry.
                    if(key == "bank_list"){
                        bankLoading = false
                        bank.error = "unable to load bank list"
                        requireView().bank_loaded_pb.visibility = View.GONE
                    }
                    if (key != "bank_list") ToastUtil.error(requireContext(), "Request failed, please try again", 3000, true).show()
                    if (::dialog.isInitialized){
                        dialog.dismiss()
                    }

                }
            }
            override fun onResponse(response: JSONObject) {
                if (isAdded) {
                    // The dialog is dismissed before parsing, so the progress dialog closes
                    // whatever the reply contains.
                    if (::dialog.isInitialized){
                        dialog.dismiss()
                    }else{
                        Log.w("BENE","not init")
                    }
                    Log.w("LOGIN", response.toString())
                    // A missing "error" field counts as true. For example, {"status":"success"}
                    // alone goes to the warning branch.
                    val error = response.optBoolean("error", true)
                    if (!error) {
                        when (key) {
                            "bank_list" -> {
                                banksLoaded = true
                                bankLoading = false
                                requireView().bank_loaded_pb.visibility = View.GONE
                                populateBanks(response.optJSONArray("bank"))
                            }
                            "bene_list" -> {
                                // Filling the list needs both error false and status "success".
                                // Any other status is shown upper-cased as the dialog title, with
                                // "description" as its text.
                                if(response.optString("status")=="success"){
                                    populateBeneficiaries(response.optJSONArray("bene"))
                                }else{
                                    var status = response.optString("status")
                                    var msg = response.optString("description")
                                    showConfirmDialog(
                                        true,
                                        status.toUpperCase(),
                                        msg,
                                        R.drawable.ic_warning,
                                        func = {}
                                        )
                                }
                            }
                            "bene_add" -> {
                                // Status "failure" maps to the error icon and "pending" to the
                                // warning icon. Any other value, including an empty one, keeps the
                                // success icon.
                                var icon = R.drawable.ic_success
                                if(response.optString("status")=="failure"){
                                    icon = R.drawable.ic_error
                                }else if(response.optString("status")=="pending"){
                                    icon = R.drawable.ic_warning
                                }

                                showConfirmDialog(
                                    true,
                                    msg = response.optString("description"),
                                    icon = icon,
                                    func = {}
                                )
                            }
                        }
                    } else {
                        // a rejected bank list is no longer in flight: the next keystroke asks again
                        if (key == "bank_list") {
                            bankLoading = false
                            requireView().bank_loaded_pb.visibility = View.GONE
                        }
                        // This warning reads the "message" field, while the success-path dialogs
                        // read "description".
                        context?.let {
                            val warningModal = LovelyStandardDialog(it)
                            warningModal.setTopColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.color_orange
                                )
                            )
                            warningModal.setIcon(R.drawable.ic_warning)
                            warningModal.setTitle("Warning...!")
                            warningModal.setPositiveButton("Ok", View.OnClickListener { })
                            warningModal.setMessage(response.optString("message"))
                            warningModal.show()
                        }
                    }
                }
            }
        })
    }

    /**
     * With ok true, only an OK button that just closes the dialog is shown. Otherwise the action
     * button runs func and a cancel button is added. Nothing is shown when the fragment has no
     * context.
     */
    fun showConfirmDialog(
        ok:Boolean = false,
        title:String = "Please Wait..",
        msg:String = "we are loading..",
        icon:Int,
        button:String = "Confirm",
        func: () -> Unit
    ) {
        context?.let {
            modal = LovelyStandardDialog(it)
                .setTopColor(ContextCompat.getColor(it, R.color.primary_dark))
                .setIcon(icon)
                .setTitle(title)
                .setMessage(msg)
            if (!ok) {
                modal.setPositiveButton(button, View.OnClickListener { func() })
                modal.setNegativeButton("cancel", View.OnClickListener { })
            } else {
                modal.setNegativeButton("OK", View.OnClickListener { })
            }
            modal.show()
        }
    }
    /**
     * The dialog field is assigned only when a context exists, so with no context a later
     * isInitialized check may still find it unset.
     */
    fun showProgressDialog(title:String,msg:String){
        context?.let {
            dialog = LovelyProgressDialog(it)
                .setTopColor(
                    ContextCompat.getColor(
                        it,
                        R.color.primary_dark
                    )
                )
                .setTitle(title)
                .setMessage(msg)
                .show()
        }
    }
    companion object Factory{
        /**
         * These argument keys must match the ones onCreate reads, or the customer fields keep
         * their defaults.
         */
        fun newInstance(mobile: String,id: String,name: String,limit: Double) = BeneficiaryFragment().apply {
                arguments = Bundle().apply {
                putString("c_mobile", mobile)
                putString("c_id", id)
                putString("c_name", name)
                putDouble("c_limit", limit)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the IFSC search started from find_ifsc
        if(data!=null && requestCode==6268 && resultCode== Activity.RESULT_OK){
            // Only a result matching request code 6268, with RESULT_OK and data present, reaches
            // this line; the returned code is stored upper-cased.
            requireView().ifsc.setText(data.getStringExtra("ifsc").toUpperCase())
        }

    }
    /**
     * Runs before onCreateView, so the customer values are in place when onViewCreated writes the
     * name and limit labels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            customerMobile = it.getString("c_mobile")
            customerId = it.getString("c_id")
            customerLimit = it.getDouble("c_limit")
            customerName = it.getString("c_name")
        }
    }
    /**
     * This undoes the registration made in onViewCreated. It also dismisses any progress dialog
     * still open so it does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver((beneficiaryReceiver))
        }
        if (::dialog.isInitialized) dialog.dismiss()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
