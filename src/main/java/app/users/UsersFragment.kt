/*
 * Shows a searchable list of users fetched from a web service. requestUsers sends an authenticated
 * GET, and its callback hands the "users" array to populateUsers, which parses each element with
 * Gson and installs a new UserAdapter on the RecyclerView. The loading flag ties reloading to the
 * lifecycle: a request sets it, onPause clears it, and onResume reloads only when it is clear.
 * Pull-to-refresh reruns the same request, and the keyword field feeds the adapter's search. A
 * reply carrying "error" logs the user out and sends them to the login screen.
 */
package app.users

import com.yarolegovich.lovelydialog.LovelyProgressDialog
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.androidnetworking.AndroidNetworking
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import app.util.drawable.ToastUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.error.ANError
import com.google.gson.Gson
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.auth.model.User
import com.galrelix.milopayplus.R
import org.jetbrains.anko.intentFor
import org.json.JSONArray
import org.json.JSONObject

class UsersFragment(): Fragment() {
    /**
     * Null until the first successful users response, and replaced with a new instance on each
     * one, so the search listener always filters the latest list.
     */
    private var adapter:UserAdapter? = null
    lateinit var progress: Dialog
    /**
     * Set by every request and never reset by its callbacks, so the request started in
     * onViewCreated keeps the onResume that follows from sending a second one.
     */
    var loading:Boolean = false
    private var users:ArrayList<User> = ArrayList()

    /**
     * Returns null before any list has loaded.
     */
    fun getAdapter(): UserAdapter? {
        return adapter
    }

    fun populateUsers(data: JSONArray) {
        // A fresh list replaces the old one, so a reload never duplicates entries.
        users = ArrayList()

        // Walks indices 0 to length minus 1: an array of 3 gives 0, 1 and 2, and an empty array
        // runs no iterations and leaves an empty adapter.
        for (i in 0..(data.length() - 1)) {
            // Each element is turned back into JSON text so that Gson can map it onto User.
            val res: String = "" + data.optJSONObject(i)
            val user: User = Gson().fromJson(res, User::class.java)

            users.add(user)
        }

        // A new adapter is built each time rather than updating the old one, and the null-safe
        // view lookup still stores the data when there is no view.
        adapter = UserAdapter(users , childFragmentManager)
        view?.findViewById<RecyclerView>(R.id.users_rv)?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    fun requestUsers(url: String, key: String) {
        loading = true
        // A new progress dialog is created on every call, and later dismissed by whichever
        // callback runs; one still open from an earlier call is closed first. This throws if the
        // fragment has no context.
        if (::progress.isInitialized) progress.dismiss()
        progress = LovelyProgressDialog(context ?: throw NullPointerException())
            .setTopColor(ContextCompat.getColor(context ?: throw NullPointerException(), R.color.primary))
            .setTitle("Getting Data...")
            .show()

        // The url argument is appended to the service's API path, for example "user/list", and the
        // logged-in user's token goes in the "token" header.
        AndroidNetworking.get("https://service.example/api/$url")
            .addHeaders("token", Auth.getUser()?.token)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onError(error: ANError?) {
                    // isAdded guards the requireView and requireContext calls below, which would
                    // throw once the fragment is detached.
                    if (isAdded) {
                        val swipe:SwipeRefreshLayout = requireView().findViewById(R.id.swipe)

                        if (swipe.isRefreshing) {
                            swipe.isRefreshing = false
                        }

                        progress.dismiss()
                        ToastUtil.error(requireContext(), "Unable to load users", 3000, true).show()
                    }
                }

                override fun onResponse(response: JSONObject) {
                    if (isAdded) {
                        val swipe:SwipeRefreshLayout = requireView().findViewById(R.id.swipe)

                        if (swipe.isRefreshing) {
                            swipe.isRefreshing = false
                        }

                        progress.dismiss()

                        // Only the "users" key is handled; any other key just clears the spinner and
                        // the dialog.
                        when(key) {
                            "users" -> {
                                // A reply with an "error" key is treated as a rejected session;
                                // otherwise the "users" array is loaded.
                                if (!response.has("error")) {
                                    populateUsers(response.optJSONArray("users"))
                                } else {
                                    // The server rejected the request: warn and send the user back to login
                                    context?.let {
                                        val alert = LovelyStandardDialog(it)
                                            .setTopColor(ContextCompat.getColor(it, R.color.color_orange))
                                            .setIcon(R.drawable.ic_warning)
                                            .setTitle("Warning...!")
                                        alert.setPositiveButton("Ok", object: View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                Auth.logout()
                                                startActivity(context?.intentFor<LoginActivity>())
                                                activity?.finish()
                                            }
                                        })
                                        alert.setMessage(response.optString("message"))
                                        alert.show()
                                    }!!
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv:RecyclerView = requireView().findViewById(R.id.users_rv)
        // The RecyclerView needs a layout manager before an adapter is attached, or it lays out no
        // rows.
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // This sets loading, so the onResume that follows skips its own load.
        requestUsers("user/list", "users")

        val swipe:SwipeRefreshLayout = requireView().findViewById(R.id.swipe)
        swipe.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestUsers("user/list", "users")
            }
        })

        // Role "4" hides the add-user button; its click listener is still attached below, but the
        // button cannot be tapped while it is gone.
        when(Auth.getUser()?.role) {
            "4" -> {
                val new_user: ImageButton = requireView().findViewById(R.id.new_user)
                new_user.visibility = View.GONE
            }
        }

        val new_user: ImageButton = requireView().findViewById(R.id.new_user)
        new_user.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the flag lets the next onResume reload the list.
                loading = false
                val dialog = NewUserFragment()
                dialog.show(childFragmentManager, "new_user")
            }
        })

        val keyword: EditText = requireView().findViewById(R.id.keyword)
        keyword.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing before the first load does nothing, since there is no adapter to filter.
                if (adapter != null) {
                    adapter?.search("" + s)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_users, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Marks the list as stale so that the next onResume reloads it.
        loading = false
    }

    override fun onResume() {
        super.onResume()
        // Reload only if no request was started since the last pause
        if (!loading) {
            requestUsers("user/list", "users")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a reply that comes after the screen is left finds it detached and leaves its dialog here
        if (::progress.isInitialized) progress.dismiss()
    }
}
