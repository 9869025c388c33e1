/*
 * Shows recharge records in a RecyclerView with endless-scroll paging. A scroll listener set up at
 * construction checks how close the last visible row is to the end. Once within the threshold, it
 * calls the registered OnLoadMoreListener and sets the loading flag, which blocks further calls
 * until finishLoading clears it. Records whose number is "1.0" are drawn as a spinner row. All
 * others are drawn as a detail row coloured by status, with operator labels looked up from
 * operator lists held by Auth.
 */
package app.recharge

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import com.galrelix.bigo.auth.Auth
import com.galrelix.milopayplus.R

/**
 * The RecyclerView must already have a LinearLayoutManager, or the cast in init throws; recharges
 * is read by index but never changed here.
 */
class RechargeAdapter(private var recyclerView: RecyclerView, private var recharges: ArrayList<RechargeRecord>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var loadMoreListener: OnLoadMoreListener? = null
    /**
     * True from a load-more trigger until finishLoading is called; it is set even when no listener
     * is registered.
     */
    private var loading = false

    /**
     * How many positions past the last visible one still count as near the end.
     */
    private val threshold = 4

    var lastVisiblePosition = 0

    private var totalItemCount = 0

    private val loadingViewType = 1

    private var itemViewType = 0


    init {

        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager.itemCount
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                if (!loading) {
                    // Example: with 20 items and last visible position 16, 20 <= 20 holds, so
                    // loading starts; at position 15, 20 <= 19 does not.
                    if (totalItemCount <= lastVisiblePosition + threshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener!!.onLoadMore()
                        }
                        loading = true
                    }
                }
            }
        })
    }

    /**
     * Call once a load is handled so that a later scroll near the end can trigger again.
     */
    fun finishLoading() {
        loading = false
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        loadMoreListener = mOnLoadMoreListener
    }

    override fun getItemCount(): Int {
        return recharges.size
    }

    override fun getItemViewType(position: Int): Int {
        // A record whose number is exactly the string "1.0" marks a spinner row at that position;
        // loading rows use type 1, detail rows type 0.
        return if (recharges[position].number == "1.0") loadingViewType else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is RechargeViewHolder) {
            holder.bind(recharges[position])
        } else if (holder is LoadingViewHolder) {
            holder.bindProgress()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 0 gets the loading layout.
        if (viewType == itemViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recharge_item, parent, false)
            return RechargeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }

    }

    class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: RechargeRecord) {

            // Statuses other than these four set no colour, so the row keeps its current
            // background.
            when (data.status) {
                "SUCCESS" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.success))
                "FAILURE" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.failure))
                "PENDING" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.pending))
                "REFUNDED" -> itemView.setBackgroundColor(itemView.context.resources.getColor(R.color.refunded))
            }

            // Only services 8, 9 and 10 show the download button; it is hidden for the others, as a
            // recycled row may have shown it.
            if (data.service == "9" || data.service == "10" || data.service == "8") {
                itemView.findViewById<Button>(ResourceIds.download).apply {
                    visibility = View.VISIBLE
                }

                // The click builds a view intent from the transaction id and the current user's
                // token, and starts it only if some app can handle it; Auth.getUser() must not be
                // null at tap time, or the !! throws.
                itemView.findViewById<Button>(ResourceIds.download).setOnClickListener {
                    val uri =
                        Uri.parse("https://recharge-portal.example/api/mt/mtbill/download?txn=${data.txn}&token=${Auth.getUser()!!.token}")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (intent.resolveActivity(itemView.context.packageManager) != null) {
                        itemView.context.startActivity(intent)
                    }
                }
            } else itemView.findViewById<Button>(ResourceIds.download).visibility = View.GONE


            itemView.findViewById<TextView>(ResourceIds.number).text = data.number
            // Amount and balances are parsed as floats and truncated, so "150.75" shows as 150; a
            // non-numeric string throws NumberFormatException.
            itemView.findViewById<TextView>(ResourceIds.amount).text = data.amount.toFloat().toInt().toString()
            // Joins the two labels with "--": service "1" gives name--PREPAID, service "8" gives
            // DMR--DMR, and an unknown service gives just "--".
            itemView.findViewById<TextView>(ResourceIds.operator).text =
                getOperatorNames(data.operator, data.service)[0] + "--" + getOperatorNames(
                    data.operator,
                    data.service
                )[1]
            itemView.findViewById<TextView>(ResourceIds.operator_txn).text = data.optr_txn
            itemView.findViewById<TextView>(ResourceIds.prev_balance).text =
                data.user_prev.toFloat().toInt().toString()
            itemView.findViewById<TextView>(ResourceIds.txn_id).text = data.txn
            itemView.findViewById<TextView>(ResourceIds.after_balance).text =
                data.user_after.toFloat().toInt().toString()
            itemView.findViewById<TextView>(ResourceIds.date).text = data.date
            // Cost is shown as a Double string, so "12" becomes 12.0.
            itemView.findViewById<TextView>(ResourceIds.cost).text = data.cost.toDouble().toString()

        }


        /**
         * Services 1, 2 and 4 scan the matching Auth operator array for the first object whose id
         * string equals optr, and return its operator name with a type label. No match, or any
         * service other than 8, 9 and 10, falls through to two empty strings.
         */
        fun getOperatorNames(optr: String, service: String): Array<String> {

            when (service) {
                "1" -> {
                    for (x in 0 until Auth.getPrepaidOperators().length()) {
                        val obj = Auth.getPrepaidOperators().optJSONObject(x)
                        if (obj.optString("id") == optr) {
                            return arrayOf(obj.optString("operator").toString(), "PREPAID")
                        }
                    }
                }
                "2" -> {
                    for (x in 0 until Auth.getPostpaidOperators().length()) {
                        val obj = Auth.getPostpaidOperators().optJSONObject(x)
                        if (obj.optString("id") == optr) {
                            return arrayOf(obj.optString("operator").toString(), "POSTPAID")
                        }
                    }
                }
                "4" -> {
                    for (x in 0 until Auth.getDthOperators().length()) {
                        val obj = Auth.getDthOperators().optJSONObject(x)
                        if (obj.optString("id") == optr) {
                            return arrayOf(obj.optString("operator").toString(), "DTH")
                        }
                    }
                }
                "8" -> return arrayOf("DMR", "DMR")
                "9" -> {
                    return arrayOf("EB", "EB")
                }
                "10" -> {
                    return arrayOf("INSURANCE", "INS")
                }
            }
            return arrayOf("", "")
        }
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindProgress() {
            // Loading rows carry no progress value, so the spinner is set indeterminate.
            itemView.findViewById<ProgressBar>(ResourceIds.progressBar1).isIndeterminate = true
        }
    }
}
