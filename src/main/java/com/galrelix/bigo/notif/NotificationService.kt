/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token is stored through Auth, and each
 * data message for a logged-in user may update the saved user and then, by its "type" value,
 * either logs out and ends the process or fills a custom layout and posts it as a notification.
 * The message branches in onMessageReceived write the shared contentView field, and the posting
 * block after them reads it, so a layout must be built before anything is posted. Recharge and DTH
 * results choose a success or failure layout by "status", while fund and general messages share
 * one layout.
 */
package com.galrelix.bigo.notif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Process
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galrelix.bigo.auth.Auth
import com.galrelix.milopayplus.R
import kotlin.random.Random

class NotificationService : FirebaseMessagingService() {

    /**
     * Stays unset until a recognised payload builds a layout; a message that builds none returns
     * before posting, so only a layout built for the message is posted.
     */
    lateinit var contentView: RemoteViews
    /**
     * Used both for the builder and for the channel created on Android O and later, so posted
     * notifications land in that channel.
     */
    private val channelId = "10001"

    /**
     * Called with each new registration token; the token is stored via Auth and also written to
     * the log.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Auth.saveFcmToken(token)
        Log.w("FCM", token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.w("RDATE", message.data.toString())

        val dt = message.data
        // An empty payload or a logged-out user skips everything, including the user update.
        if (dt != null && dt.size > 0 && Auth.isLoggedIn) {

            // A blank "user" value is skipped, so Auth.saveUser only ever sees a non-empty
            // string.
            if (dt.containsKey("user") && dt["user"] != null && dt["user"] != "") {
                Log.w("USER", "found")
                dt["user"]?.let { Auth.saveUser(it) }
            } else {
                Log.w("USER", "NOT")
            }

            // A missing "type" yields null, which no branch matches, so it falls through to the
            // else, which returns without notifying.
            dt["type"].let {
                when (it) {
                    "logout" -> {
                        Auth.logout()
                        // Ends the app's own process right after clearing the session, so nothing
                        // below runs and no notification is posted.
                        Process.killProcess(Process.myPid())
                    }
                    "recharge" -> {
                        val num = dt["number"]
                        val status = dt["status"]
                        val amount = dt["amount"]
                        val txn = dt["optr_txn_id"]
                        val operator = dt["operator"]
                        // Only "SUCCESS" and "FAILURE" get a layout; any other or missing status
                        // returns without a notification.
                        when (status) {
                            "SUCCESS" -> {
                                contentView = RemoteViews(packageName, R.layout.recharge_success)
                            }

                            "FAILURE" -> {
                                contentView = RemoteViews(packageName, R.layout.recharge_failure)
                            }

                            else -> {
                                return
                            }
                        }
                        // Absent keys print as the text "null"; for example number 9876543210,
                        // status SUCCESS and no amount give "9876543210 SUCCESS null".
                        contentView.setTextViewText(R.id.message, "$num $status $amount")
                        contentView.setTextViewText(R.id.message2, "$operator $txn")
                    }
                    "fund" -> {

                        // Fund messages use the same layout as "general" ones, filling only the
                        // message view.
                        contentView = RemoteViews(packageName, R.layout.fund_noti)
                        val puser = dt["from_user"]
                        val amount = dt["amount"]
                        val msg = dt["message"]
                        contentView.setTextViewText(R.id.message, "Rs $amount $msg from $puser")

                    }
                    "dth_util" -> {


                        val num = dt["number"]
                        val status = dt["status"]
                        val txn = dt["optr_txn_id"]
                        val operator = dt["operator"]
                        when (status) {
                            "SUCCESS" -> {
                                contentView = RemoteViews(packageName, R.layout.recharge_success)
                            }

                            "FAILURE" -> {
                                contentView = RemoteViews(packageName, R.layout.recharge_failure)
                            }

                            else -> {
                                return
                            }
                        }
                        // Here it is the type value itself, so the third word is always
                        // "DTH_UTIL", e.g. "9876543210 FAILURE DTH_UTIL".
                        contentView.setTextViewText(R.id.message, "$num $status ${it?.toUpperCase()}")
                        contentView.setTextViewText(R.id.message2, "$operator $txn")


                    }
                    "general" -> {

                        contentView = RemoteViews(packageName, R.layout.fund_noti)
                        val msg = dt["message"]
                        // A missing message shows as "null" because toString is applied to the
                        // nullable value.
                        contentView.setTextViewText(R.id.message , msg.toString())

                    }

                    else -> {
                        return
                    }
                }

            }

           // Every branch that reaches here has set contentView for this message.
           if (this::contentView.isInitialized){
               val builder = NotificationCompat.Builder(this@NotificationService, channelId)
               builder.setSmallIcon(R.drawable.icon_release)
               builder.setContent(contentView)



               val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
               val notification = builder.build()
               // Auto-cancel removes the notification when it is tapped; sound and vibration are
               // added to whatever defaults the built notification already has.
               notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
               notification.defaults = notification.defaults or Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   val importance = NotificationManager.IMPORTANCE_HIGH
                   // Creating a channel whose id already exists leaves its importance, lights and
                   // vibration unchanged, so these settings take effect only when the channel is
                   // first created.
                   val notificationChannel = NotificationChannel(channelId, "BIGO_NOTI", importance)
                   notificationChannel.enableLights(true)
                   notificationChannel.lightColor = Color.RED
                   notificationChannel.enableVibration(true)
                   notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                   assert(mNotifyMgr != null)
                   builder.setChannelId(channelId)
                   mNotifyMgr.createNotificationChannel(notificationChannel)
               }
               // The id is random in 0 to 998, so separate messages usually get separate entries,
               // and a repeated id replaces the earlier notification.
               Random.nextInt(0, 999).let{
                   mNotifyMgr.notify(it, notification)
               }
           }else{
               Log.w("NOTI","not init")
           }
        }
    }
}
