/*
 * Lists users in a RecyclerView, narrows them by a case-insensitive keyword search, and lets each
 * row toggle the user's status or open a deposit dialog for that user. The adapter keeps the full
 * list and a filter list; binding and item count both read filter, which each search replaces.
 * Each bound row fills in the user's details and may fetch the creating user's name in the
 * background. A status tap posts the flipped status and updates the bound User and icon when the
 * server reports no error; an error reply offers a dialog whose Ok signs out.
 */
package app.users

import com.androidnetworking.AndroidNetworking
import app.util.drawable.ToastUtil
import androidx.core.content.ContextCompat
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import app.fund.deposit.DepositFragment
import app.fragment.RequestParams
import com.androidnetworking.common.Priority
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.yarolegovich.lovelydialog.LovelyStandardDialog
import com.androidnetworking.error.ANError
import com.galrelix.bigo.auth.Auth
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.auth.model.User
import com.galrelix.milopayplus.R
import java.net.URL
import java.net.URLEncoder
import androidx.core.os.bundleOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class UserAdapter(private val users: ArrayList<User>, private val fm: FragmentManager): RecyclerView.Adapter<UserAdapter.UserViewHolder>(){
    /**
     * Starts as the same list object as users, so every row shows until the first non-empty
     * search.
     */
    private var filter = users

    /**
     * Each search runs over users, not the last result, so a new keyword never narrows a previous
     * match.
     */
    fun search(keyword: String){
        // Only an exact empty string restores the full list; a keyword made of spaces is searched
        // like any other text.
        filter = if(keyword == ""){
            this.users
        }else{
            val matches = ArrayList<User>()
            // A user is kept if any one of the six fields contains the keyword, ignoring case; each
            // user is added at most once.
            users.forEach {user ->
                if(listOf(user.name, user.email, user.mobile, user.shopName, user.username, user.address).any { field ->
                    field.toLowerCase().contains(keyword.toLowerCase())
                }){
                    // For example, the keyword "RAM" keeps a user named "Ramesh", since both sides
                    // are lowercased.
                    matches.add(user)
                }
            }
            ArrayList(matches)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(filter[position], fm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item, parent, false))
    }

    override fun getItemCount(): Int {
        return filter.size
    }

    class UserViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
       fun bind(user: User, fm: FragmentManager){
           // A parent-name lookup still in flight for a user this row showed before finds another tag.
           itemView.tag = user
           itemView.findViewById<TextView>(ResourceIds.name).text = user.name
           itemView.findViewById<TextView>(ResourceIds.email).text = user.email
           itemView.findViewById<TextView>(ResourceIds.mobile).text = user.mobile
           // The balance is cut to a whole number toward zero, so 125.75 shows as 125 and -3.9 as
           // -3.
           itemView.findViewById<TextView>(ResourceIds.balance).text = "${user.balance.toFloat().toInt()}"
           // Role "1" sees the parent's name, fetched unless the parent is the current user
           if(Auth.getUser()?.role == "1" && user.createdBy != Auth.getUser()?.id){
               itemView.findViewById<TextView>(ResourceIds.parents).text = ""
               // The name is the whole body of a GET request read on a background thread, with the
               // token and parent id URL-encoded into the query. The field is cleared first, so a
               // recycled row does not show the previous user's parent while it loads.
               doAsync {
                   val parentName = URL("https://service.example/api/user/get/name?token=${URLEncoder.encode("${Auth.getUser()?.token}", "UTF-8")}&parent=${URLEncoder.encode(user.createdBy, "UTF-8")}").readText()
                   uiThread {
                       if (itemView.tag === user) itemView.findViewById<TextView>(ResourceIds.parents).text = parentName
                   }
               }
           }else{
               // Other viewers, and users created by the current user, show the current user's
               // name as the parent.
               itemView.findViewById<TextView>(ResourceIds.parents).text = Auth.getUser()?.name
           }
           itemView.findViewById<Button>(ResourceIds.deposit).setOnClickListener(DepositClickListener(user, fm))
           // Status "0" shows the error icon; any other value shows the success icon.
           if(user.status == "0"){
               itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_error)
           }else{
               itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_success)
           }
           // The listener reads user.status when tapped, so after a successful update the next tap
           // sends the opposite value: "0" sends "1", and anything else sends "0".
           itemView.findViewById<ImageButton>(ResourceIds.status).setOnClickListener {
               // The button stays hidden behind the progress bar until one of updateStatus's
               // callbacks shows it again.
               itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_warning)
               itemView.findViewById<ImageButton>(ResourceIds.status).visibility = View.GONE
               itemView.findViewById<ProgressBar>(ResourceIds.status_pb).visibility = View.VISIBLE
               updateStatus("user/status/update", "status",
                       arrayListOf("user", "status"), arrayListOf(user.id, if(user.status == "0") "1" else "0"), itemView.context, user)
           }
       }
       fun updateStatus(url: String, key: String, names: ArrayList<String>, params: ArrayList<String>, context: Context, user: User){
           AndroidNetworking.enableLogging()
           AndroidNetworking.post("https://service.example/api/$url")
                   .addBodyParameter(RequestParams.buildParams(names, params))
                   .addHeaders("token", Auth.getUser()?.token)
                   .setPriority(Priority.HIGH)
                   .build().getAsJSONObject(object : JSONObjectRequestListener{
                       override fun onResponse(response: JSONObject) {
                           Log.w("DASH",response.toString())
                           // Only the key "status" has a response branch; any other key leaves the
                           // row unchanged.
                           when(key){
                               "status" ->{
                                   // The button and progress bar are restored before the error
                                   // check, so both outcomes end with the button visible.
                                   itemView.findViewById<ImageButton>(ResourceIds.status).visibility = View.VISIBLE
                                   itemView.findViewById<ProgressBar>(ResourceIds.status_pb).visibility = View.GONE
                                   // A reply without an error field is treated as an error and
                                   // shows the warning dialog.
                                   if(!response.optBoolean("error", true)){
                                       // The icon and the bound user follow the status that was
                                       // sent, rebuilt from the same names and params.
                                       user.status = RequestParams.buildParams(names, params)["status"]!!
                                       if(RequestParams.buildParams(names, params)["status"] == "0"){
                                           itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_error)
                                       }else{
                                           itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_success)
                                       }

                                       ToastUtil.makeText(context, response.optString("message"), 2000, true).show()
                                   }else{
                                       // The warning shows the server's message, and sign-out
                                       // happens only when Ok is pressed.
                                       context.let {
                                           LovelyStandardDialog(it).apply {
                                               setTopColor(ContextCompat.getColor(it, R.color.color_orange))
                                               setIcon(R.drawable.ic_warning)
                                               setTitle("Warning...!")
                                               setPositiveButton("Ok"){
                                                   Auth.logout()
                                                   // The intent is built from Auth.context, and the
                                                   // passed context is finished only if it is an
                                                   // Activity.
                                                   context.startActivity(Auth.context?.let { it1 -> Intent(it1, LoginActivity::class.java) })
                                                   (context as? Activity)?.finish()
                                               }
                                               setMessage(response.optString("message"))
                                           }.show()
                                       }
                                   }
                               }
                               else->{}
                           }
                       }
                       override fun onError(anError: ANError?) {
                           itemView.findViewById<ImageButton>(ResourceIds.status).setImageResource(R.drawable.ic_warning)
                           // The warning icon stays on the button, which can be tapped again.
                           itemView.findViewById<ImageButton>(ResourceIds.status).visibility = View.VISIBLE
                           itemView.findViewById<ProgressBar>(ResourceIds.status_pb).visibility = View.GONE
                           // The bound User keeps its old status here, so the next tap sends the
                           // same value again.
                           Log.w("DASH", "${anError?.errorDetail}\n${anError?.errorBody}")
                       }
                   })
       }

        /**
         * Opens a DepositFragment for the row's user, passed in its arguments under "user";
         * bundleOf accepts the User only if it is a type a Bundle can hold.
         */
        class DepositClickListener(val user: User, val fm: FragmentManager): View.OnClickListener{
            override fun onClick(v: View?) {
                DepositFragment().apply {
                    arguments = bundleOf(
                            "user" to user
                    )
                }.show(fm, "")
            }
        }
    }
}
