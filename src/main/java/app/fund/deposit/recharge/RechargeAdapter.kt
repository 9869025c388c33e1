/*
 * Feeds a RecyclerView with transaction rows and asks for more data as the user scrolls near the
 * end. A scroll listener fires onLoadMore once and then blocks further calls until setLoaded
 * clears the loading flag. Items whose txn is "1.0" are drawn as a spinner row and all other items
 * as transaction rows. Each transaction row fills its fields at once and resolves its counterpart
 * label on a background thread, writing it only if the row still shows that item.
 */
package app.fund.deposit.recharge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import app.recharge.OnLoadMoreListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.milopayplus.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.net.URL
import java.net.URLEncoder

/**
 * The RecyclerView must already have a LinearLayoutManager, because the cast in init fails if it
 * is missing or of another type.
 */
class RechargeAdapter(
    private val recyclerView: RecyclerView,
    private val recharges: ArrayList<TransactionItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {// The minimum amount of items to have below your current scroll position
    // before loading more.

    private val visibleThreshold = 4
    /**
     * View type 0 inflates fund_item; any other type, including loadingViewType 1, inflates
     * item_loading.
     */
    private val itemViewType: Int = 0
    private var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * Set when load-more fires and cleared only by setLoaded, which the caller must call after
     * adding items, or no further loads happen.
     */
    private var loading: Boolean = false

    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0

    private val loadingViewType: Int = 1

    init {

        val linearLayoutManager = recyclerView
            .layoutManager as LinearLayoutManager


        recyclerView
            .addOnScrollListener(
                object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)

                        // With 20 items, last visible position 16 triggers a load because 20 <= 16
                        // + 4, while position 15 does not because 20 > 19.
                        totalItemCount = linearLayoutManager.itemCount
                        lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition()
                        if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                            // End has been reached
                            onLoadMoreListener?.onLoadMore()
                            // The flag is set even when no listener is registered.
                            loading = true
                        }
                    }
                }
            )
    }

    fun setLoaded() {
        loading = false
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * The count includes loading placeholder entries, because they sit in the same list.
     */
    override fun getItemCount(): Int {
        return (recharges.size)
    }

    // an item whose id is "1.0" stands for the loading row
    override fun getItemViewType(position: Int): Int {
        return if (recharges.get(position).txn == "1.0")
            loadingViewType
        else
            itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RechargeViewHolder) {
            val rechargeRequestLog = recharges[position]

            holder.bind(rechargeRequestLog)
        } else if (holder is LoadingViewHolder) {

            holder.bind()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.fund_item, parent, false)
            RechargeViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(v)
        }
    }

    class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Recomputed on every bind, since holders are recycled between items.
         */
        var arrow = ""


        fun bind(d: TransactionItem) {
            // A transfer item gets " -> "; any other item gets " <- ".
            arrow = if (d.transfer) " -> " else " <- "

            itemView.findViewById<TextView>(ResourceIds.amount).text =
                d.amount.toFloat().toInt().toString()
            itemView.findViewById<TextView>(ResourceIds.prev_balance).text =
                d.user_prev.toFloat().toInt().toString()
            itemView.findViewById<TextView>(ResourceIds.desc).text = d.desc
            itemView.findViewById<TextView>(ResourceIds.after_balance).text =
                d.user_after.toFloat().toInt().toString()
            itemView.findViewById<TextView>(ResourceIds.date).text = d.date
            // the counterpart's name may need a network lookup, so it is resolved off the main thread
            // and shown only if this row still holds the same item
            itemView.tag = d
            // Cleared so the previous item's label does not show while the lookup runs.
            itemView.findViewById<TextView>(ResourceIds.user).text = ""
            doAsync {
                var userName: String

                // Transfers show the arrow plus received_from, a role of "1" shows "ME  <- ADMIN",
                // and every other case fetches the name with a blocking call on this background
                // thread.
                if (d.transfer) {
                    userName = arrow + "${d.received_from}"
                } else if (Auth.getUser()?.role == "1") {
                    userName = "ME " + arrow + "ADMIN"
                } else {
                    val username =
                        URL(
                            "https://wallet-service.example/api/" + "user/get/name?token=${URLEncoder.encode("${Auth.getUser()?.token}", "UTF-8")}&parent=${URLEncoder.encode(d.received_from, "UTF-8")}"
                        ).readText()
                    userName = "ME " + arrow + username

                }
                // Strips newlines, so a response body of "abc\n" shows as "ME  <- abc".
                if (userName.contains("\n")) {
                    userName = userName.replace("\n", "")
                }

                uiThread {
                    if (itemView.tag === d) itemView.findViewById<TextView>(ResourceIds.user).text = userName
                }
            }
        }
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The loading row only shows an indeterminate spinner and binds no item data.
         */
        fun bind() {
            itemView.findViewById<ProgressBar>(ResourceIds.progressBar1).apply {
                isIndeterminate = true
            }
        }
    }
}
