/*
 * Sets up app-wide services when the process starts and serves as a key-value store for the rest
 * of the app. onCreate installs a default font for inflated views, configures the networking
 * client, keeps the application context in the companion, and calls setUp when a stored user
 * parses. Companion members keep each data set as a string in its own private SharedPreferences
 * file, under a key equal to the file name. Getters parse the string into a JSONArray or a User
 * and fall back to an empty array or null, and saveUser also broadcasts the new balance. No
 * companion member works until onCreate has assigned context, because lateinit throws when read
 * early.
 */
package com.galrelix.bigo.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication
import com.androidnetworking.AndroidNetworking
import com.google.gson.Gson
import com.galrelix.bigo.auth.model.User
import com.galrelix.milopayplus.R
import okhttp3.OkHttpClient
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class Auth : MultiDexApplication(){

     /**
      * The steps run in a set order. ViewPump is initialised before any view is inflated, and
      * context is assigned before the login check because that check reads it.
      */
     override fun onCreate() {
         super.onCreate()
         ViewPump.init(ViewPump.builder()
                 .addInterceptor(CalligraphyInterceptor(  //Change Font here
                         CalligraphyConfig.Builder()
                                 .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                                 .setFontAttrId(R.attr.fontPath)
                                 .build()))
                 .build())
         // Connect, read and write each time out after 120 seconds for every request sent through
         // AndroidNetworking.
         AndroidNetworking.initialize(applicationContext, OkHttpClient().newBuilder()
                 .connectTimeout(120,TimeUnit.SECONDS)
                 .readTimeout(120,TimeUnit.SECONDS)
                 .writeTimeout(120,TimeUnit.SECONDS)
                 .build()
         )
         // This must come before the next line, since isLoggedIn and getUser read context.
         context = applicationContext
         // isLoggedIn only checks that the string is non-empty, while getUser also parses it with
         // Gson, so both must pass before setUp runs.
         if (isLoggedIn && getUser() != null) {
             setUp()
         }
    }
     private fun setUp(){

     }
    companion object PrefsAccess {

 /**
  * Holds the application context, which lives as long as the process, so a static reference does
  * not outlive a screen.
  */
 @SuppressLint("StaticFieldLeak")
 lateinit var context: Context

 /**
  * Returns an empty array when the key is missing or its value is "". Otherwise it reads the
  * string a second time and parses it, so text that is not a JSON array throws JSONException to
  * the caller.
  */
 fun getEbOperators():JSONArray{
     val prefs = context.getSharedPreferences(
             "one1_eb_operator_prefs", Context.MODE_PRIVATE)

     if (prefs.contains("one1_eb_operator_prefs")) {
         val user = prefs.getString("one1_eb_operator_prefs", "")
         if (user.isNotEmpty())
         {
             return JSONArray(prefs.getString("one1_eb_operator_prefs", ""))
         }
     }
     return JSONArray()
        }
 /**
  * Stores the text as given without checking it, so bad JSON only fails later, in getEbOperators.
  * apply updates memory at once and writes to disk in the background, so a get right after sees
  * the new value.
  */
 fun saveEbOperators(user:String){
     val editor = context.getSharedPreferences("one1_eb_operator_prefs", Context.MODE_PRIVATE).edit()
     editor.putString("one1_eb_operator_prefs", user)
     editor.apply()
 }
          /**
           * Works like getEbOperators, but reads the DTH file.
           */
          fun getDthOperators():JSONArray{
                val prefs = context.getSharedPreferences(
                        "bigo_dth_operator_prefs", Context.MODE_PRIVATE)

                if (prefs.contains("bigo_dth_operator_prefs")) {
                    val user = prefs.getString("bigo_dth_operator_prefs", "")
                    if (user.isNotEmpty())
                    {
                        return JSONArray(prefs.getString("bigo_dth_operator_prefs", ""))
                    }
                }
                return JSONArray()
            }


            /**
             * Works like getEbOperators, but reads the circle file.
             */
            fun getCircles():JSONArray{
                val prefs = context.getSharedPreferences(
                        "bigo_circle_prefs", Context.MODE_PRIVATE)

                if (prefs.contains("bigo_circle_prefs")) {
                    val user = prefs.getString("bigo_circle_prefs", "")
                    if (user.isNotEmpty())
                    {
                        return JSONArray(prefs.getString("bigo_circle_prefs", ""))
                    }
                }
                return JSONArray()
            }

            /**
             * Works like getEbOperators, but reads the postpaid file.
             */
            fun getPostpaidOperators():JSONArray{
                val prefs = context.getSharedPreferences(
                        "bigo_postpaid_operator_prefs", Context.MODE_PRIVATE)

                if (prefs.contains("bigo_postpaid_operator_prefs")) {
                    val user = prefs.getString("bigo_postpaid_operator_prefs", "")
                    if (user.isNotEmpty())
                    {
                        return JSONArray(prefs.getString("bigo_postpaid_operator_prefs", ""))
                    }
                }
                return JSONArray()
            }

            fun savePostpaidOperators(user:String){
                val editor = context.getSharedPreferences("bigo_postpaid_operator_prefs", Context.MODE_PRIVATE).edit()
                editor.putString("bigo_postpaid_operator_prefs", user)
                editor.apply()
            }


            fun savePrivilege(user:String){
                val editor = context.getSharedPreferences("bigo_privilege_prefs", Context.MODE_PRIVATE).edit()
                editor.putString("bigo_privilege_prefs", user)
                editor.apply()
            }


    fun saveDthOperators(user:String){
        val editor = context.getSharedPreferences("bigo_dth_operator_prefs", Context.MODE_PRIVATE).edit()
        editor.putString("bigo_dth_operator_prefs", user)
        editor.apply()
    }

    fun saveCircles(user:String){
        val editor = context.getSharedPreferences("bigo_circle_prefs", Context.MODE_PRIVATE).edit()
        editor.putString("bigo_circle_prefs", user)
        editor.apply()
    }

    fun saveService(user:String){
        val editor = context.getSharedPreferences("bigo_service_prefs", Context.MODE_PRIVATE).edit()
        editor.putString("bigo_service_prefs", user)
        editor.apply()
    }

    /**
     * Asks PackageManager about the app's own package. If the lookup throws NameNotFoundException,
     * it prints the trace and returns 10000.
     */
    fun getVersionCode(): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            10000
        }
    }
            /**
             * Works like getEbOperators, but reads the prepaid file.
             */
            fun getPrepaidOperators():JSONArray{
                val prefs = context.getSharedPreferences(
                        "bigo_prepaid_operator_prefs", Context.MODE_PRIVATE)

                if (prefs.contains("bigo_prepaid_operator_prefs")) {
                    val user = prefs.getString("bigo_prepaid_operator_prefs", "")
                    if (user.isNotEmpty())
                    {
                        return JSONArray(prefs.getString("bigo_prepaid_operator_prefs", ""))
                    }
                }
                return JSONArray()
            }

            fun savePrepaidOperators(user:String){
                val editor = context.getSharedPreferences("bigo_prepaid_operator_prefs", Context.MODE_PRIVATE).edit()
                editor.putString("bigo_prepaid_operator_prefs", user)
                editor.apply()
            }


            /**
             * Android treats putString with null like remove, so saveFcmToken(null) makes
             * getFcmToken return "" again.
             */
            fun saveFcmToken( s: String?) {
                val editor = context.getSharedPreferences("bigo_fcm_token", Context.MODE_PRIVATE).edit()
                editor.putString("bigo_fcm_token", s)
                editor.apply()
            }
            /**
             * Returns "" when no token has been saved.
             */
            fun getFcmToken():String {
                return context.getSharedPreferences(
                        "bigo_fcm_token", Context.MODE_PRIVATE)
                        .getString("bigo_fcm_token", "")
            }

            /**
             * Reads preferences on every access and never parses. Any non-empty string, even
             * invalid JSON, counts as logged in.
             */
            val isLoggedIn: Boolean
                get() {
                    val prefs = context.getSharedPreferences(
                            "bigo_user_prefs", Context.MODE_PRIVATE)

                    if (prefs.contains("bigo_user_prefs")) {
                        val user = prefs.getString("bigo_user_prefs", "")
                        if (user.isNotEmpty())
                            return true
                    }
                    return false
                }

            /**
             * Returns null when the key is missing or empty. Gson throws JsonSyntaxException on
             * malformed text.
             */
            fun getUser():User?{
                val prefs = context.getSharedPreferences(
                        "bigo_user_prefs", Context.MODE_PRIVATE)

                if (prefs.contains("bigo_user_prefs")) {
                    val user = prefs.getString("bigo_user_prefs", "")
                    if (user.isNotEmpty())
                    {
                        return Gson().fromJson(prefs.getString("bigo_user_prefs", ""), User::class.java)
                    }
                }

                return null
            }

            /**
             * The raw string is stored before it is parsed, so text Gson cannot read is still
             * saved and makes isLoggedIn true.
             */
            fun saveUser(user:String, news:String=""): User?{
                val editor = context.getSharedPreferences("bigo_user_prefs", Context.MODE_PRIVATE).edit()
                editor.putString("bigo_user_prefs", user)
                editor.apply()



                try{

                    val u = Gson().fromJson(user, User::class.java)
                    // LocalBroadcastManager delivers this only inside this process, to receivers
                    // registered for the "balance" action.
                    val intent = Intent("balance")

                    // news is added only when it is non-empty, so receivers must allow the extra
                    // to be missing.
                    if (news !=  ""){
                        intent.putExtra("news",news)
                    }

                    // The value goes through Double and back to text, so a balance of 250 arrives
                    // as "250.0".
                    intent.putExtra("balance",u.balance.toDouble().toString())

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

                    Log.w("BROAD","YES")
                }catch (ex:Exception){
                    ex.printStackTrace()
                }


                return null
            }

            /**
             * Removes only the user entry, so the operator lists, the circles and the FCM token
             * are kept. Afterwards isLoggedIn is false and getUser is null.
             */
            fun logout() {
                val editor = context.getSharedPreferences("bigo_user_prefs", Context.MODE_PRIVATE).edit()
                editor.remove("bigo_user_prefs")
                editor.apply()
            }

        }

    }
