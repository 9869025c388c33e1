/*
 * Shows the home dashboard: a three-column grid of navigation cards plus labels with transaction
 * totals loaded from a server. onViewCreated builds the cards, broadcasts the stored balance and
 * posts the dashboard request; swipe-to-refresh repeats the same request. A successful reply fills
 * the amount and count labels, saves the returned user and news through Auth and broadcasts the
 * new balance. A reply flagged as an error, or one with no error field, shows a warning whose
 * button logs out and returns to login. Views are found through requireView, so each step that
 * uses them must run while the view exists.
 */
package app.dashboard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.ResourceIds
import app.about.AboutFragment
import app.ui.nav.NavItem
import app.ui.recharge.DthUtilsFragment
import app.fragment.RequestParams
import app.fund.deposit.recharge.FundHistoryFragment
import app.recharge.RechargeHistoryFragment
import app.recharge.ui.RechargeFragment
import app.users.UsersFragment
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.remit.AuthFragment
import com.galrelix.milopayplus.R
import org.jetbrains.anko.intentFor
import org.json.JSONObject

class DashFragment: Fragment() {
    /**
     * Both lateinit fields are set only by setupDashItems, so reading them before onViewCreated
     * runs throws.
     */
    lateinit var dash:ArrayList<NavItem>
    lateinit var dash_adapter:DashAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A span count of 3 lays the nine cards out in three rows of three.
        requireView().findViewById<RecyclerView>(ResourceIds.dash_rv).layoutManager = GridLayoutManager(context,3)
        requireView().findViewById<RecyclerView>(ResourceIds.dash_rv).addItemDecoration(SpacingItemDecoration(context!!,R.dimen.dash_item_offset))

        // This has to come after onCreateView because setupDashItems attaches the adapter through
        // requireView. The broadcast below reads the locally stored user, so a balance shows
        // before the server answers.
        setupDashItems()

        //broadcast balance at first
        broadcastBalance()


        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe).setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                requestDashboard("dashboard","dash",ArrayList<String>(), ArrayList<String>())
            }
        })

        // The first load uses the same path and key as a swipe, with empty name and value lists.
        requestDashboard("dashboard","dash",ArrayList<String>(), ArrayList<String>())
    }

    /**
     * Posts to the api path named by url. The body is built from the names and params lists by
     * RequestParams.buildParams, and the stored user's token goes in a header, null when no user
     * is stored. key picks how the JSON reply is handled; only "dash" has a branch, so other keys
     * just stop the spinner.
     */
    fun requestDashboard(url:String,key:String, names:ArrayList<String>, params:ArrayList<String>){
        val request = AndroidNetworking.post("https://service.example/api/$url")

        request.addBodyParameter(RequestParams.buildParams(names,params))

        val user = Auth.getUser()

        request.addHeaders("token",user?.token)

        request.setPriority(Priority.HIGH).build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(e: ANError?) {
                // The reply can arrive after the fragment is detached or its view is gone, so the
                // spinner is touched only when both are still present. Apart from that, failures
                // are silent.
                if (isAdded && view?.findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe)!=null){
                    if (requireView().findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe).isRefreshing)
                        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe).setRefreshing(false)
                }
            }

            override fun onResponse(response: JSONObject) {
                Log.w("DASH",response.toString())

                // A reply that arrives after the fragment was removed is dropped entirely.
                if (isAdded) {
                    if (view?.findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe)!=null){
                        if (requireView().findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe).isRefreshing)
                            requireView().findViewById<SwipeRefreshLayout>(ResourceIds.dash_swipe).setRefreshing(false)
                    }


                    when(key){
                        "dash"->{

                            // optBoolean defaults to true, so a reply with no error field goes to
                            // the sign-out branch instead of updating the labels.
                            if (!response.optBoolean("error", true)) {

                                // Amounts come as strings and are truncated, not rounded: "125.75"
                                // becomes 125.75f, then 125, shown as "Rs 125".
                                requireView().findViewById<AppCompatTextView>(ResourceIds.success).text = "Rs ${response.optString("success").toFloat().toInt()}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.pending).text = "Rs ${response.optString("pending").toFloat().toInt()}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.failure).text = "Rs ${response.optString("failure").toFloat().toInt()}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.refunded).text = "Rs ${response.optString("refunded").toFloat().toInt()}"

                                // Counts are shown exactly as sent, with no numeric parsing.
                                requireView().findViewById<AppCompatTextView>(ResourceIds.pending_count).text = "PENDING * ${response.optString("pending_count")}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.success_count).text = "SUCCESS * ${response.optString("success_count")}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.failure_count).text = "FAILURE * ${response.optString("failure_count")}"
                                requireView().findViewById<AppCompatTextView>(ResourceIds.refunded_count).text = "REFUNDED * ${response.optString("refunded_count")}"

                                //store the updated user and news
                                Auth.saveUser(response.optJSONObject("user").toString(),"${response.opt("news")}")

                                //broadcast balance
                                broadcastBalance()

                            } else {//signout
                                context?.let {
                                    // The dialog is built only while a context exists, and its
                                    // text is the server's message field.
                                    LovelyStandardDialog(it).apply {
                                        setTopColor(ContextCompat.getColor(it,R.color.color_deep_orange))
                                        setIcon(R.drawable.ic_warning)
                                        setTitle("Warning...!")
                                        setPositiveButton("Ok", object :View.OnClickListener{
                                            override fun onClick(v: View?) {
                                                Auth.logout()

                                                // Starts login and finishes the home screen.
                                                startActivity(context?.intentFor<LoginActivity>())
                                                // Without finish, pressing Back on the login screen
                                                // would return to this dashboard after the session
                                                // was cleared.
                                                activity?.finish()
                                            }
                                        })
                                        setMessage("${response.optString("message")}")
                                    }.show()
                                }

                            }

                        }
                    }
                }
            }
        })
    }

    /**
     * Sends a local broadcast with action "balance". Its extra "balance" is the stored balance
     * truncated to a whole number and turned into a string, so "99.9" gives "99". With no stored
     * user the extra is null, and nothing is sent while the fragment has no context.
     */
    fun broadcastBalance(){
        val intent = Intent("balance")

        val user = Auth.getUser()
        val balance = user?.balance?.toFloat()?.toInt()?.toString()

        intent.putExtra("balance",balance)
        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
    }

    /**
     * Builds the nine cards in display order. Each position also picks its background from
     * dash_colors, so reordering the cards shifts their colors. Each fragment is created once here
     * and reused on every tap.
     */
    fun setupDashItems(){
        dash =  ArrayList<NavItem>()

        var nav = NavItem("Prepaid",resources.getDrawable(R.drawable.ic_phone_android_black_24dp),RechargeFragment.newInstance("1"))
        dash.add(nav)
        nav = NavItem("Postpaid",resources.getDrawable(R.drawable.ic_phone_android_black_24dp),RechargeFragment.newInstance("2"))
        dash.add(nav)
        nav = NavItem("DTH",resources.getDrawable(R.drawable.ic_live_tv_black_24dp),RechargeFragment.newInstance("4"))
        dash.add(nav)
        nav = NavItem("DTH UTILS",resources.getDrawable(R.drawable.ic_settings_black_24dp),DthUtilsFragment())
        dash.add(nav)
        nav = NavItem("DMT",resources.getDrawable(R.drawable.ic_account_balance_black_24dp),AuthFragment())
        dash.add(nav)
        nav = NavItem("Agents",resources.getDrawable(R.drawable.ic_person_black_24dp),UsersFragment())
        dash.add(nav)
        nav = NavItem("Funds",resources.getDrawable(R.drawable.ic_monetization_on_black_24dp),FundHistoryFragment.newInstance("transfer",true))
        dash.add(nav)
        nav = NavItem("Recharges",resources.getDrawable(R.drawable.ic_history_black_24dp),RechargeHistoryFragment())
        dash.add(nav)
        nav = NavItem("About",resources.getDrawable(R.drawable.ic_info_black_24dp), AboutFragment())
        dash.add(nav)

        // The adapter reads colors from this TypedArray on each bind, so it has to stay usable for
        // as long as the adapter lives.
        val colors = resources.obtainTypedArray(R.array.dash_colors)

        // The cast expects the host activity to be an AppCompatActivity and throws if it is not.
        dash_adapter = DashAdapter(dash,activity as AppCompatActivity,colors)

        requireView().findViewById<RecyclerView>(ResourceIds.dash_rv).adapter = dash_adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dash,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
