/*
 * Shows a filterable history of transactions, with summary totals and a list that loads more pages
 * as the user scrolls. onViewCreated sets up the filter spinners, the date fields and the filter
 * button, then starts a first load. requestHistory shows a progress dialog and sends a GET with
 * the user's token. On a fresh load, its reply rebuilds the user spinner and the totals. Every
 * successful reply updates totalCount and page and hands the rows to loadRecords, which appends
 * them and attaches PagingListener once. PagingListener adds a placeholder row and asks for the
 * next page with firstTime false, and the reply removes that row before appending.
 */
package app.recharge

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import org.jetbrains.anko.intentFor
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class RechargeHistoryFragment : Fragment() {
    /**
     * Holds the dialog of the latest request; each requestHistory call replaces it, and
     * onDestroyView dismisses it only if one was ever made.
     */
    lateinit var progress: Dialog
    /**
     * Total row count the server reports for the current filter; paging stops once records reaches
     * it.
     */
    var totalCount = 0
    var historyAdapter: RechargeAdapter? = null
        private set
    private var initialLoaded = false
    /**
     * Number of the next page to request, parsed from next_page_url; it keeps its old value when
     * that URL is null.
     */
    var page = 1
    /**
     * Paging asks for more rows only while this is below page.
     */
    var lastPage = 1
        private set
    var records = ArrayList<RechargeRecord>()
    /**
     * userIds and userNames are parallel lists: index i of the user spinner shows userNames[i] and
     * filters by userIds[i].
     */
    var userIds = ArrayList<String>()
    var userNames = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Position 0 of each spinner is a header meaning no filter; getStatusFilter and
        // getServiceEndpoint test for it.
        val statusAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item,
            arrayOf("-STATUS-","SUCCESS", "PENDING", "FAILURE", "REFUNDED").toList())
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.status).adapter = statusAdapter

        val serviceAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item,
            arrayOf("-SERVICE-", "RECHARGE", "DMT").toList())
        serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.service).adapter = serviceAdapter

        val rv = requireView().findViewById<RecyclerView>(R.id.rhistory_rv)
        rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // A tap on either date field opens a picker that writes the chosen day into that same
        // field.
        requireView().findViewById<EditText>(R.id.from).setOnClickListener {
            showDatePicker(requireView().findViewById(R.id.from))
        }

        requireView().findViewById<EditText>(R.id.to).setOnClickListener {
            showDatePicker(requireView().findViewById(R.id.to))
        }

        // Filtering runs a fresh load with no page parameter and firstTime left true, so records
        // are cleared and the user list is rebuilt. Unset filters go as empty values, e.g. status=
        // when "-STATUS-" is selected.
        requireView().findViewById<Button>(R.id.filter).setOnClickListener {
            requestHistory(getServiceEndpoint() + "?from=" + requireView().findViewById<EditText>(R.id.from).text.toString() + "&to=" + requireView().findViewById<EditText>(R.id.to).text + "&status=" + getStatusFilter() + "&number=" + getMobile() + "&user=" + getUserFilter(), "rh")
        }

        // The first load sends no query at all, only the endpoint for the selected service.
        requestHistory("" + getServiceEndpoint(), "rh")
    }

    /**
     * Appends each JSON object of a page to records in server order and redraws the list; for a
     * fresh load the caller clears records first.
     */
    fun loadRecords(data: JSONArray) {
        for (i in 0 until data.length()) {
            data.optJSONObject(i).let {
                records.add(
                    RechargeRecord(
                        it.optString("number"),
                        it.optString("transaction_id"),
                        it.optString("amount"),
                        it.optString("previous_balance"),
                        it.optString("after_balance"),
                        it.optString("brand_previous_balance"),
                        it.optString("brand_after_balance"),
                        it.optString("operator_transaction_id"),
                        it.optString("status"),
                        it.optString("created_at"),
                        it.optString("operator"),
                        it.optString("service"),
                        it.optString("actual_amount"),
                        it.optString("brand_actual_cost")
                    )
                )
            }
        }
        // One adapter serves every load, so the paging listener attached once stays with it.
        if (historyAdapter == null) historyAdapter = RechargeAdapter(requireView().findViewById(R.id.rhistory_rv), records)
        requireView().findViewById<RecyclerView>(R.id.rhistory_rv).adapter = historyAdapter
        historyAdapter?.notifyDataSetChanged()
        historyAdapter?.finishLoading()
        // The paging listener needs the adapter, which exists only after the first load, so it is
        // attached here exactly once.
        if (!initialLoaded) {
            initialLoaded = true
            attachPagingListener()
        }
    }

    fun getMobile(): String {
        return requireView().findViewById<EditText>(R.id.mobile).text.toString()
    }

    /**
     * key selects the reply handler, and only "rh" is handled. firstTime true means a fresh load
     * that rebuilds the users and replaces records. False means a next page appended after the
     * placeholder row.
     */
    fun requestHistory(url: String, key: String, firstTime: Boolean = true) {
        AndroidNetworking.enableLogging()
        // With no context this throws before any request goes out.
        progress = context?.let {
            LovelyProgressDialog(it).apply {
                setTopColor(ContextCompat.getColor(it, R.color.primary))
                setTitle("Getting Data...")
            }.show()
        } ?: throw NullPointerException()

        AndroidNetworking.get("https://service.example/api/$url").apply {
            addHeaders("token", Auth.getUser()?.token)
            setPriority(Priority.HIGH)
        }.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError?) {
                // UI work happens only while the fragment is attached; on failure the totals tiles
                // are hidden.
                if (isAdded) {
                    requireView().findViewById<LinearLayout>(R.id.tile1).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.tile2).visibility = View.GONE
                    progress.dismiss()
                    Log.w("RHe", "${anError?.errorDetail}\n${anError?.errorBody}")
                }
                // a failed page takes its placeholder row away, and the next scroll asks for it again
                if (!firstTime) {
                    records.removeAt(records.size - 1)
                    historyAdapter?.notifyItemRemoved(records.size)
                }
                historyAdapter?.finishLoading()
            }

            override fun onResponse(response: JSONObject) {
                // A reply that arrives after detachment is dropped entirely, placeholder row
                // included.
                if (isAdded) {
                    progress.dismiss()
                    Log.w("RHr", response.toString())
                    // drop the loading placeholder row added before a page request
                    if (records.size > 0) {
                        // After removeAt, the old last index equals the new size: with 21 rows,
                        // index 20 is removed and position 20 is notified. On a filter reload this
                        // row is a real record, but the clear below empties the list anyway.
                        records.removeAt(records.size - 1)
                        historyAdapter?.notifyItemRemoved(records.size)
                    }
                    when (key) {
                        "rh" -> {
                            // A reply with an "error" key shows its message, and Ok signs the user
                            // out, opens the login screen and finishes the host activity.
                            if (response.has("error")) {
                                context?.let { ctx ->
                                    LovelyStandardDialog(ctx).apply {
                                        setTopColor(ContextCompat.getColor(ctx, R.color.color_orange))
                                        setIcon(R.drawable.ic_warning)
                                        setTitle("Warning...!")
                                        setPositiveButton("Ok") {
                                            Auth.logout()
                                            startActivity(context?.intentFor<LoginActivity>())
                                            activity?.finish()
                                        }
                                        setMessage(response.optString("message"))
                                    }.show()
                                } ?: throw NullPointerException()
                            } else {
                                // Only a fresh load rebuilds the user spinner and shows the totals
                                // tiles; page replies keep the user already chosen.
                                if (firstTime) {
                                    userNames = ArrayList()
                                    userIds = ArrayList()
                                    userNames.add("-USER-")
                                    userIds.add("")
                                    if (!response.isNull("users")) {
                                        // With an empty users array the range 0..-1 runs no
                                        // iterations.
                                        for (i in 0..(response.optJSONArray("users").length() - 1)) {
                                            response.optJSONArray("users").optJSONObject(i).let {
                                                userNames.add(it.optString("name"))
                                                userIds.add(it.optString("id"))
                                            }
                                        }
                                    }
                                    
                                    val userAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, userNames)
                                    userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                    requireView().findViewById<Spinner>(R.id.user).adapter = userAdapter

                                    requireView().findViewById<LinearLayout>(R.id.tile1).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.tile2).visibility = View.VISIBLE
                                }
                                // Amounts arrive as text and are cut to whole rupees by toInt,
                                // e.g. "125.75" shows as Rs 125.
                                requireView().findViewById<TextView>(R.id.success).text = "Rs ${response.optString("success").toFloat().toInt()}"
                                requireView().findViewById<TextView>(R.id.pending).text = "Rs ${response.optString("pending").toFloat().toInt()}"
                                requireView().findViewById<TextView>(R.id.failure).text = "Rs ${response.optString("failure").toFloat().toInt()}"
                                requireView().findViewById<TextView>(R.id.refunded).text = "Rs ${response.optString("refunded").toFloat().toInt()}"

                                requireView().findViewById<TextView>(R.id.pending_count).text = "pending * ${response.optString("pending_count")}"
                                requireView().findViewById<TextView>(R.id.success_count).text = "success * ${response.optString("success_count")}"
                                requireView().findViewById<TextView>(R.id.failure_count).text = "failure * ${response.optString("failure_count")}"
                                requireView().findViewById<TextView>(R.id.refunded_count).text = "refunded * ${response.optString("refunded_count")}"

                                // total counts rows across all pages; PagingListener compares it
                                // with records.size.
                                totalCount = response.optJSONObject("RechargeHistory").optInt("total")
                                // the next page number is read after the last "=" of next_page_url
                                if (response.optJSONObject("RechargeHistory").optString("next_page_url", "") != "null") {
                                    // A URL ending in "page=12" gives page 12; a non-number there
                                    // throws.
                                    page = Integer.parseInt(response.optJSONObject("RechargeHistory").optString("next_page_url", "").substringAfterLast("="))
                                }
                                // Only a fresh load clears; a page reply keeps the earlier rows,
                                // and loadRecords appends to them.
                                if (firstTime) {
                                    records.clear()
                                }
                                loadRecords(response.optJSONObject("RechargeHistory").optJSONArray("data"))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * loadRecords sets historyAdapter before its single call here.
     */
    fun attachPagingListener() {
        historyAdapter?.setOnLoadMoreListener(PagingListener(historyAdapter!!, this))
    }

    /**
     * Runs when the adapter asks for more rows. It holds the fragment to reach the shared records,
     * page, totalCount and filter fields.
     */
    class PagingListener(private val adapter: RechargeAdapter, private val fragment: RechargeHistoryFragment) : OnLoadMoreListener {
        override fun onLoadMore() {
            // For example, total 45 with 20 rows loaded, page 2 and lastPage 1 requests page 2.
            // Once 45 rows are loaded, it shows the completion toast instead.
            if (fragment.records.size < fragment.totalCount && fragment.lastPage < fragment.page) {
                // placeholder row shown while the next page loads
                fragment.records.add(RechargeRecord("1.0", "", "", "", "", "", "", "", "", "", "", "", "", ""))
                adapter.lastVisiblePosition = fragment.records.size - 1
                // Same filters as the filter button, plus page; firstTime false makes the reply
                // append rather than replace.
                fragment.requestHistory(fragment.getServiceEndpoint() + "?from=" + fragment.requireView().findViewById<EditText>(R.id.from).text.toString() + "&to=" + fragment.requireView().findViewById<EditText>(R.id.to).text + "&page=" + fragment.page + "&status=" + fragment.getStatusFilter() + "&number=" + fragment.getMobile() + "&user=" + fragment.getUserFilter(), "rh", false)
            } else {
                Toast.makeText(fragment.context, "Loading data completed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Writes the picked date as day-month-year; DatePicker months start at 0, so month 2 is
     * written as 3.
     */
    class DatePickerListener internal constructor(private val target: EditText) : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            target.setText("$dayOfMonth-${month+1}-$year")
        }
    }

    /**
     * The picker opens on today's date each time, not on the date already in the field.
     */
    fun showDatePicker(target: EditText) {
        val calendar = Calendar.getInstance()
        DatePickerDialog(
            requireActivity(),
            DatePickerListener(target),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * The item text itself, e.g. "PENDING", is the filter value sent to the server.
     */
    fun getStatusFilter(): String {
        if (requireView().findViewById<Spinner>(R.id.status).selectedItemPosition == 0) {
            return ""
        } else {
            return requireView().findViewById<Spinner>(R.id.status).selectedItem.toString()
        }
    }

    // Position 0 is the "-USER-" entry, whose id is empty.
    fun getUserFilter(): String {
        // getOrElse also covers -1, the position a spinner reports before the first reply has
        // given it an adapter.
        return userIds.getOrElse(requireView().findViewById<Spinner>(R.id.user).selectedItemPosition) { "" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a reply that comes after the screen is left finds it detached and leaves its dialog here
        if (::progress.isInitialized) progress.dismiss()
    }

    fun getServiceEndpoint(): String {
        // Positions 0 and 1 ("-SERVICE-" and "RECHARGE") both use the recharge history; only "DMT"
        // at position 2 switches endpoints.
        return if (requireView().findViewById<Spinner>(R.id.service).selectedItemPosition == 0 || requireView().findViewById<Spinner>(R.id.service).selectedItemPosition == 1) "transaction/rechargehistory" else "mt/history"
    }
}
