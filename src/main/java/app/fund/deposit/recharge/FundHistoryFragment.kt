/*
 * A fund history screen that fetches paged transactions as JSON and lists them, with a date range
 * filter and, in transfer mode, a user filter. onViewCreated reads the arguments, wires the
 * pickers and the filter button, and starts the first request. Each reply updates the total, the
 * next page number and, on reset requests, the user spinner, then bindTransactions appends the
 * rows. Scrolling to the end adds a placeholder row and asks for nextPage without reset, and both
 * callbacks drop the last row again. The transactions list is shared with the adapter, so it is
 * changed in place and never replaced.
 */
package app.fund.deposit.recharge

import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.common.Priority
import com.androidnetworking.AndroidNetworking
import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.recharge.OnLoadMoreListener
import com.androidnetworking.error.ANError
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.milopayplus.R
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_fh.*
import org.json.JSONArray
import org.json.JSONObject
import org.jetbrains.anko.intentFor

class FundHistoryFragment : Fragment() {

    companion object {
        /**
         * Stores the path suffix and the transfer flag as arguments, and onViewCreated reads them
         * back, so they outlive fragment re-creation.
         */
        fun newInstance(url: String, transfer: Boolean): FundHistoryFragment {
            val fragment = FundHistoryFragment()
            fragment.arguments = Bundle().apply { putString("url", url); putBoolean("transfer", transfer) }
            return fragment
        }
    }

    /**
     * Set on the first bind so that attachLoadMore runs once, after the adapter exists.
     */
    private var initialized = false
    /**
     * Set from arguments in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var url: String
    var adapter: RechargeAdapter? = null
    /**
     * Reassigned by every requestData call, so only the newest dialog is held here.
     */
    lateinit var progress: Dialog
    var transfer = false
    /**
     * Load-more needs currentPage < nextPage; both start at 1, so no extra page is requested until
     * a reply raises nextPage.
     */
    var currentPage = 1
    var nextPage = 1
    var totalCount = 0
    var transactions = ArrayList<TransactionItem>()
    /**
     * Kept parallel to userNames: index 0 pairs the "-USER-" entry with an empty id, so a spinner
     * position maps directly to an id.
     */
    var userIds = ArrayList<String>()
    var userNames = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fh, container, false)
    }

    private class DateSetListener(val target: EditText): android.app.DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // DatePicker months are zero-based, so month 0 is written as 1; the text is
            // day-month-year with no zero padding and is sent to the server as typed.
            target.setText("$dayOfMonth-${month+1}-$year")
        }

    }

    /**
     * Opens the picker preset to today's date and writes the chosen date into target.
     */
    fun showDatePicker(target: EditText) {
        val newCalendar: Calendar = Calendar.getInstance()
        val year = newCalendar.get(Calendar.YEAR)
        val month = newCalendar.get(Calendar.MONTH)
        val day = newCalendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(activity, FundHistoryFragment.DateSetListener(target), year, month, day).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.also {
            url = it.getString("url")
            transfer = it.getBoolean("transfer")
        }
        fhistory_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        from.setOnClickListener {
            showDatePicker(from)
        }
        to.setOnClickListener {
            showDatePicker(to)
        }
        filter.setOnClickListener {
            // The query uses the raw field text, so an empty field sends an empty value; getOrElse
            // gives "" when the spinner position is outside the list, such as -1 with nothing
            // loaded. reset defaults to true, so the list is replaced.
            requestData("fund/$url?from=${from.text}&to=${to.text}&user=${userIds.getOrElse(user.selectedItemPosition) { "" }}", "funds")
        }
        // First load, with no filters and reset true.
        requestData("fund/$url", "funds")
    }

    @SuppressLint("SetTextI18n")
    fun bindTransactions(data: JSONArray) {
        for (i in 0 until data.length()) {
            val tmp = data.optJSONObject(i)
            transactions.add(
                TransactionItem(
                    txn = tmp.optString("transaction_id"),
                    amount = tmp.optString("amount"),
                    user_prev = tmp.optString("previous_balance"),
                    user_after = tmp.optString("after_balance"),
                    status = tmp.optString("status"),
                    date = tmp.optString("created_at"),
                    desc = tmp.optString("description"),
                    received_from = tmp.optString("received_from"),
                    user = tmp.optString("user"),
                    transfer = transfer
                )
            )
        }
        // One adapter serves every bind, so the load-more listener attached once stays with it.
        if (adapter == null) adapter = RechargeAdapter(fhistory_rv, transactions)
        // The adapter is set again on every bind, and notifyDataSetChanged then redraws everything
        // after appends or a clear.
        fhistory_rv.adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.setLoaded()
        if (!initialized) {
            initialized = true
            attachLoadMore()
        }
    }

    fun attachLoadMore() {
        // The listener keeps the adapter it was attached to
        adapter?.let { loadMoreAdapter ->
            loadMoreAdapter.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Stops once the loaded count reaches the server total or the last reply gave
                    // no higher page number.
                    if (transactions.size < totalCount && currentPage < nextPage) {
                        // Appended as the last row while the page loads; requestData's callbacks
                        // remove it as the last item.
                        transactions.add(
                            TransactionItem(
                                txn = "1.0",
                                amount = "",
                                user_prev = "",
                                user_after = "",
                                status = "",
                                date = "",
                                desc = "",
                                received_from = "",
                                user = "",
                                transfer = transfer
                            )
                        )
                        // The placeholder sits at the final index, so only that position is
                        // reported as inserted.
                        loadMoreAdapter.notifyItemInserted(transactions.size -1)
                        // The page parameter is nextPage, not currentPage, and currentPage is
                        // never advanced here.
                        requestData("fund/$url?from=${from.text}&to=${to.text}&user=${userIds.getOrElse(user.selectedItemPosition) { "" }}&page=${nextPage}", "funds", false)
                    } else {
                        // Shown on every scroll to the end once either limit in the condition is
                        // reached.
                        Toast.makeText(context, "Loading data completed", Toast.LENGTH_SHORT).show()
                    }
                }

            })
        }
    }

    /**
     * key selects how the reply is parsed, and only "funds" is handled. With reset true, the rows
     * (and the users in transfer mode) are replaced; with false, the rows are appended.
     */
    fun requestData(url: String, key: String, reset: Boolean = true) {
        AndroidNetworking.enableLogging()
        // The fragment must be attached here, since !! throws when context is null.
        progress = context?.let {
            LovelyProgressDialog(it)
                .setTopColor(ContextCompat.getColor(it, R.color.primary))
                .setTitle("Getting Data...")
                .show()
        }!!
        AndroidNetworking.get("https://wallet.example/api/" + url)
            .addHeaders("token", Auth.getUser()?.token)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // On error the dialog is closed, and a placeholder added by load-more is dropped so
                // that the next scroll asks for that page again.
                override fun onError(anError: ANError?) {
                    if (isAdded) {
                        progress.dismiss()
                    }
                    // Only load-more calls pass reset false, and only they add a placeholder row.
                    if (!reset) {
                        transactions.removeAt(transactions.size - 1)
                        adapter?.notifyItemRemoved(transactions.size)
                        adapter?.setLoaded()
                    }
                }

                override fun onResponse(response: JSONObject) {
                    // A reply that arrives after the fragment is detached is ignored entirely.
                    if (isAdded) {
                        progress.dismiss()
                        // For a reset request the removed row is a real one, but the clear further
                        // down empties the list anyway.
                        if (transactions.size > 0) {
                            transactions.removeAt(transactions.size - 1)
                            adapter?.notifyItemRemoved(transactions.size)
                        }
                        // Any other key only dismisses the dialog and drops the last row.
                        when (key) {
                            "funds" -> {
                                if (!response.has("error")) {
                                    // The user list is rebuilt only on reset requests, so paging
                                    // keeps the current spinner selection.
                                    if (reset && transfer) {
                                        userIds = ArrayList()
                                        userNames = ArrayList()
                                        userNames.add("-USER-")
                                        userIds.add("")
                                        val usersData = response.optJSONArray("users")
                                        for (i in 0 until usersData.length()) {
                                            val item = usersData.optJSONObject(i)
                                            userNames.add(item.optString("name"))
                                            userIds.add(item.optString("id"))
                                        }
                                        user.adapter =
                                            ArrayAdapter<String>(
                                                context,
                                                android.R.layout.simple_spinner_item,
                                                userNames
                                            ).apply {
                                                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                            }
                                    }
                                    // The total is read on every reply, so the load-more limit
                                    // follows the latest filter.
                                    totalCount = response.optJSONObject("transactions").optInt("total")
                                    val next_page = response.optJSONObject("transactions").optString("next_page_url", "")
                                    // Android's optString gives "null" for a JSON null, so on the
                                    // last page nextPage keeps its previous value.
                                    if (next_page != "null") {
                                        // The number after the last "=" is read, so "...page=12"
                                        // gives 12; a non-number there throws.
                                        nextPage = next_page.substringAfterLast("=").toInt()
                                    }
                                    // Emptied in place: the adapter holds this list.
                                    if (reset) transactions.clear()
                                    // The rows are appended to what is left after the optional
                                    // clear, so a page reply extends the list.
                                    bindTransactions(response.optJSONObject("transactions").optJSONArray("data"))
                                } else {
                                    // A reply carrying "error" shows the server message, and
                                    // pressing Ok logs out, opens LoginActivity and finishes the
                                    // host activity.
                                    context?.let {
                                        LovelyStandardDialog(it)
                                            .setTopColor(ContextCompat.getColor(it, R.color.color_deep_orange))
                                            .setIcon(R.drawable.ic_warning)
                                            .setTitle("Warning...!")
                                            .setPositiveButton("Ok", View.OnClickListener {
                                                Auth.logout()
                                                startActivity(context?.intentFor<LoginActivity>())
                                                activity?.finish()
                                            })
                                            .setMessage(response.optString("message"))
                                            .show()
                                    }!!
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a reply that comes after the screen is left finds it detached and leaves its dialog here
        if (::progress.isInitialized) progress.dismiss()
    }
}
