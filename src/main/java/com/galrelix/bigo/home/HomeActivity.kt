/*
 * Runs the main screen, where a toolbar balance label, a side drawer and a bottom navigation bar
 * each swap fragments into R.id.container through FragmentNavigator.replaceFragment. onCreate sets
 * the lateinit toolbar before it registers the balance receiver and builds the drawer, because
 * both of them read it. A local "balance" broadcast refreshes the toolbar label and can fill the
 * news marquee. The update check sent at start-up can also fill the marquee, open UpdateActivity
 * or force a logout. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galrelix.bigo.home

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.recharge.electricity.ElectricityFragment
import app.about.AboutFragment
import app.dashboard.DashFragment
import app.ui.recharge.DthUtilsFragment
import app.fragment.FragmentNavigator
import app.fragment.RequestParams
import app.fund.deposit.recharge.FundHistoryFragment
import app.recharge.RechargeHistoryFragment
import app.recharge.ui.RechargeFragment
import app.users.UsersFragment
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import co.zsmb.materialdrawerkt.builders.accountHeader
import co.zsmb.materialdrawerkt.builders.drawer
import co.zsmb.materialdrawerkt.builders.footer
import co.zsmb.materialdrawerkt.draweritems.badgeable.primaryItem
import co.zsmb.materialdrawerkt.draweritems.divider
import co.zsmb.materialdrawerkt.draweritems.expandable.expandableItem
import co.zsmb.materialdrawerkt.draweritems.profile.profile
import com.androidnetworking.error.ANError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.update.UpdateActivity
import com.galrelix.milopayplus.R
import com.mikepenz.materialdrawer.Drawer
import org.json.JSONArray
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar

    /**
     * Assigned by setupDrawer. onBackPressed reads it, so the drawer must exist before the first
     * back press or the lateinit access throws.
     */
    lateinit var drawer: Drawer
    /**
     * Set by the first back press on the dashboard and cleared by a delayed post 2000 ms later, so
     * only a second press inside that window finishes the activity.
     */
    var backPressedOnce = false
    /**
     * Returning true marks the tapped bottom item as selected, while the trailing false leaves the
     * selection unchanged for any id not listed here.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                val dash = DashFragment()
                FragmentNavigator.replaceFragment(dash, this@HomeActivity, R.id.container, "frag", 250)
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_history -> {
                val fragment = RechargeHistoryFragment()
                FragmentNavigator.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250)
                return@OnNavigationItemSelectedListener true
            }

            R.id.dth_recharge -> {
                val bundle = Bundle()
                // Type 4 is the same argument the drawer's DTH item passes, so RechargeFragment
                // gets identical input from both menus.
                bundle.putInt("type", 4)
                val fragment = RechargeFragment()
                fragment.arguments = bundle
                FragmentNavigator.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250)
                return@OnNavigationItemSelectedListener true
            }

            R.id.prepaid_recharge -> {
                val bundle = Bundle()
                // Type 1 is the same argument the drawer's PREPAID item passes.
                bundle.putInt("type", 1)
                val fragment = RechargeFragment()
                fragment.arguments = bundle
                FragmentNavigator.replaceFragment(fragment, this@HomeActivity, R.id.container, "frag", 250)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }
    /**
     * Listens for the local "balance" action registered in onCreate, and it reads toolbar, which
     * is already set by that point.
     */
    private val balanceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let {
                val balance = toolbar.findViewById<TextView>(R.id.balance_top)
                // If the broadcast has no "balance" extra, getStringExtra gives null and the label
                // is cleared rather than left as it was.
                balance.text = intent.getStringExtra("balance")

                // News is parsed only when the extra is present, non-null and non-empty. A string
                // that is not a JSON array makes the JSONArray constructor throw here.
                if (it.hasExtra("news")) {
                    if (it.getStringExtra("news") != null) {
                        val news = it.getStringExtra("news")

                        if (news != "") {
                            showNews(JSONArray(intent.getStringExtra("news") ?: ""))
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the side drawer with the MaterialDrawer Kotlin DSL. Every onClick returns false,
     * which lets the drawer close after the item's action runs.
     */
    private fun setupDrawer() {
        drawer = drawer {
            hasStableIds = true
            // Header showing the signed-in user's balance and e-mail
            accountHeader {
                alternativeSwitching = true
                backgroundScaleType = ImageView.ScaleType.FIT_END
                background = R.drawable.nav_header

                // The profile is added only when a user is signed in. Its name shows the balance
                // with the fraction dropped, so 125.75 becomes "125".
                Auth.getUser()?.let { user ->
                    profile {
                        name = user.balance.toFloat().toInt().toString()
                        email = user.email
                    }
                }

                selectionListEnabledForSingleProfile = false
                textColorRes = android.R.color.black
                profileImagesVisible = false
            }
            primaryItem {
                name = "Home"
                // This runs once while the drawer is being built, not on click. onCreate has also
                // turned off title display.
                supportActionBar?.setTitle("SampleApp")
                onClick { _ ->
                    val dash = DashFragment()
                    FragmentNavigator.replaceFragment(dash, this@HomeActivity, R.id.container, "frag", 250)
                    supportActionBar?.setTitle("SampleApp")
                    false
                }
            }

            // Groups the service screens. Each child builds a fresh fragment with its own "type"
            // argument.
            expandableItem {
                name = "Services"
                primaryItem {
                    name = "PREPAID"
                    onClick { _ ->
                        val fragment = RechargeFragment()
                        fragment.arguments = bundleOf("type" to 1)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }
                }
                primaryItem {
                    name = "DTH"
                    onClick { _ ->
                        val fragment = RechargeFragment()
                        fragment.arguments = bundleOf("type" to 4)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }
                }

                primaryItem {
                    name = "POSTPAID"
                    onClick { _ ->
                        val fragment = RechargeFragment()
                        fragment.arguments = bundleOf("type" to 2)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }

                }

                primaryItem {
                    name = "ELECTRICITY"
                    onClick { _ ->
                        val fragment = ElectricityFragment()
                        // ElectricityFragment gets the same "type" value, 2, that the POSTPAID
                        // item gives RechargeFragment.
                        fragment.arguments = bundleOf("type" to 2)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }

                }
                primaryItem {
                    name = "DTH UTILS"
                    onClick { _ ->
                        val fragment = DthUtilsFragment()
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }

                }
            }
            divider {}
            expandableItem {
                name = "History"
                primaryItem {
                    name = "Recharge"
                    onClick { _ ->
                        val fragment = RechargeHistoryFragment()
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }

                }
                primaryItem {
                    name = "Fund Received"
                    onClick { _ ->
                        val fragment = FundHistoryFragment()
                        // The "url" and "transfer" pair picks which fund list FundHistoryFragment
                        // receives. Here it is "received" with false, and the next item passes
                        // "transfer" with true.
                        fragment.arguments = bundleOf("url" to "received", "transfer" to false)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }

                }

                primaryItem {
                    name = "Fund Transferred"
                    onClick { _ ->
                        val fragment = FundHistoryFragment()
                        fragment.arguments = bundleOf("url" to "transfer", "transfer" to true)
                        FragmentNavigator.replaceFragment(
                            fragment,
                            this@HomeActivity,
                            R.id.container,
                            "frag",
                            250
                        )
                        false
                    }
                }
            }
            divider {}

            primaryItem {
                name = "Users"
                onClick { _ ->
                    FragmentNavigator.replaceFragment(
                        UsersFragment(),
                        this@HomeActivity,
                        R.id.container,
                        "user",
                        250
                    )
                    false
                }
            }

            divider {}
            primaryItem {
                name = "Logout"
                onClick { _ ->
                    Auth.logout()
                    startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
                    finish()
                    false
                }
            }
            primaryItem {
                name = "Exit"
                onClick { _ ->
                    finish()
                    false
                }
            }

            divider {}
            footer {
                primaryItem {
                    name = "About Us?"
                    icon = R.drawable.ic_supervisor_account_black_24dp
                    onClick { _ ->
                        val dialog = AboutFragment()
                        // show with the fragment manager opens AboutFragment as a dialog over the
                        // current screen instead of replacing the container.
                        dialog.show(supportFragmentManager, "about")
                        false
                    }
                }


            }


        }

        // Links the drawer layout to the toolbar so the navigation icon opens the drawer. This is
        // why toolbar has to be set before setupDrawer runs.
        val toggle =
            ActionBarDrawerToggle(this, drawer.getDrawerLayout(), toolbar, R.string.drawer_open, R.string.drawer_closed)
        drawer.actionBarDrawerToggle = toggle

    }

    /**
     * Sends one name/value pair under the key "update", which is the only key onResponse acts on.
     */
    fun checkForUpdate() {
        val names = arrayListOf("iex")
        val params = arrayListOf("14")
        sendRequest("ajax/update/check", "update", names, params)
    }

    /**
     * Posts the form body built from the parallel names and params lists, with the user's token as
     * a header. The token is null when no user is signed in. Failures are only logged, and
     * responses for keys other than "update" are logged and otherwise ignored.
     */
    fun sendRequest(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>) {
        val request = AndroidNetworking.post("https://api-host.example/api/${url}")
        val requestParams = RequestParams.buildParams(names, params)
        request.addBodyParameter(requestParams)
        request.addHeaders("token", Auth.getUser()?.token)
        request.setPriority(Priority.HIGH).build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(error: ANError?) {
                Log.w("DASH", "${error?.errorDetail}\n${error?.errorBody}")
            }

            override fun onResponse(response: JSONObject) {
                // The response arrives asynchronously, so the UI is touched only while the
                // activity is not finishing.
                if (!isFinishing) {
                    Log.w("DASH", "${response}")
                    if (key == "update") {
                        // A missing "error" field counts as an error. For example,
                        // {"error":false,"update":true} opens UpdateActivity, while
                        // {"message":"x"} shows the warning dialog with "x".
                        if (!response.optBoolean("error", true)) {
                            if (response.has("news")) {
                                showNews(response.optJSONArray("news"))
                            }

                            // A missing "update" field reads as false, so the activity stays open.
                            val update = response.optBoolean("update")
                            if (update) {
                                startActivity(Intent(this@HomeActivity, UpdateActivity::class.java))
                                finish()
                            }

                        } else {
                            val alertDialog = LovelyStandardDialog(this@HomeActivity)
                            alertDialog.setTopColor(
                                ContextCompat.getColor(
                                    this@HomeActivity,
                                    R.color.color_orange
                                )
                            )
                            alertDialog.setIcon(R.drawable.ic_warning)
                            alertDialog.setTitle("Warning...!")
                            // Ok logs out, opens LoginActivity from Auth.context and
                            // finishes this activity.
                            alertDialog.setPositiveButton("Ok", View.OnClickListener {
                                Auth.logout()
                                startActivity(Intent(Auth.context, LoginActivity::class.java))
                                finish()
                            })
                            alertDialog.setMessage(response.optString("message"))
                            alertDialog.show()

                        }
                    }
                }
            }


        })

    }

    /**
     * Fills the scrolling marquee from a news array. An empty array leaves its current text alone.
     */
    fun showNews(news: JSONArray) {
        if (news.length() > 0) {
            var data = ""
            // The "news" field of each element is joined into one string, with the separator
            // between elements.
            for (i in 0..news.length() - 1) {
                // Every element except the last gets the "\t|\t" separator, so
                // [{"news":"A"},{"news":"B"}] becomes "A\t|\tB". An element without "news" adds an
                // empty string.
                if (i < news.length() - 1) {
                    data = "$data${news.optJSONObject(i).optString("news")}\t|\t"
                } else {
                    data = "$data${news.optJSONObject(i).optString("news")}"
                }
            }
            val marquee = findViewById<TextView>(R.id.marquee)
            marquee.text = data
            // A TextView set to marquee only scrolls while it is selected.
            marquee.isSelected = true

        }
    }

    /**
     * Wrapping the base context lets ViewPump interceptors act on every view inflated in this
     * activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * An open drawer is closed first. On the dashboard, two presses within 2000 ms exit the
     * activity, and on every other fragment the default back handling runs.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen) drawer.closeDrawer()
        else {
            // The current screen is identified by the simple class name of the fragment in the
            // container.
            val frag = supportFragmentManager.findFragmentById(R.id.container)
            val currentFragment = frag?.javaClass?.simpleName

            if (currentFragment == DashFragment::class.java.simpleName) {
                // On the second press, finish runs, and the flag, snackbar and timer below still
                // execute during that same call.
                if (backPressedOnce) {
                    finish()
                }
                this.backPressedOnce = true
                Snackbar.make(
                    findViewById<View>(R.id.root),
                    "Please click BACK again to exit",
                    Snackbar.LENGTH_SHORT
                ).show()

                // The Handler is created on the main thread and so posts there. It resets the flag
                // after 2000 ms, so a third press later starts over.
                Handler().postDelayed({
                    backPressedOnce = false
                }, 2000)


            } else {
                super.onBackPressed()
            }
        }
    }

    @SuppressLint("RestrictedApi")
    fun setupBottomNavigation(view: BottomNavigationView) {
    }

    /**
     * Order matters: the toolbar is set before the receiver is registered and before the drawer is
     * built, and the dashboard is placed in the container before the menus can replace it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)
        val balance = toolbar.findViewById<TextView>(R.id.balance_top)
        val user = Auth.getUser()
        // With no signed-in user the chain gives null and the label stays empty. Otherwise the
        // balance is shown with its fraction dropped.
        balance.text = user?.balance?.toFloat()?.toInt()?.toString()


        LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, IntentFilter("balance"))

        FragmentNavigator.replaceFragment(DashFragment(), this, R.id.container, "frag", 250)

        val navView = findViewById<BottomNavigationView>(R.id.navigation)


        setupBottomNavigation(navView)
        setupDrawer()
        // The bottom bar's listener is attached only after the drawer exists. The update request
        // is sent last.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(navigationListener)
        checkForUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver)
    }


}
