/*
 * Builds a parameter map from parallel name and value lists, adds version and FCM token, and logs
 * it.
 */
package app.fragment

import android.util.Log
import com.galrelix.bigo.auth.Auth
import java.util.ArrayList
import java.util.HashMap

object RequestParams {


    fun buildParams(
            name: ArrayList<String>,
            param: ArrayList<String>
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Extra values are ignored; fewer values than names throws.
        for (x in name.indices) {
            params[name[x]] = param[x]
        }
        params["version"] = Auth.getVersionCode().toString()
        params["fcm_token"] = Auth.getFcmToken()
        Log.w("POST", params.toString())
        return params
    }


}
