package testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.androidnetworking.AndroidNetworking
import com.galrelix.bigo.auth.LoginActivity
import com.galrelix.bigo.home.HomeActivity
import com.galrelix.milopayplus.R
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Drives the app against the backend stand-in: real HTTP replies arrive on other threads, so wait, then idle. */
object AppDriver {
    val context: Context get() = org.robolectric.RuntimeEnvironment.getApplication()

    fun freshBackend() {
        Backend.start()
        Backend.reset()
    }

    /** Idles the main looper until [done] holds (replies from the stand-in), or fails after [seconds]. */
    fun waitUntil(seconds: Long = 15, done: () -> Boolean) {
        // The limit is real time; replies come from HTTP threads, not the looper.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // Real time for those threads to move on between idles.
            Thread.sleep(20)
        }
        fail("timed out waiting")
    }

    /** The last HomeActivity that [login] opened, to pause, resume or recreate it. */
    lateinit var homeController: ActivityController<HomeActivity>

    /** Logs in through LoginActivity, as a user does, and returns the HomeActivity it opens. */
    fun login(username: String = Backend.RETAILER_USERNAME, password: String = Backend.RETAILER_PASSWORD): HomeActivity {
        freshBackend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText(username)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.login).performClick()
        // LoginActivity finishes once it has started HomeActivity.
        waitUntil { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        homeController = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        return homeController.get()
    }

    /** From now on requests whose URL holds [path] get [body] as the server's answer, or fail as on a dropped connection when it is null; the others reach the stand-in. */
    fun answer(path: String, body: String?) = AndroidNetworking.initialize(context, OkHttpClient.Builder().addInterceptor { c ->
        when {
            // This replaces AndroidNetworking's client for every request, so each call drops the
            // last answer; an empty [path] matches every URL.
            path !in c.request().url().toString() -> c.proceed(c.request())
            // An IOException is what a dropped connection looks like to the caller.
            body == null -> throw IOException("offline")
            else -> Response.Builder().request(c.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, body)).build()
        }
    }.build())

    /** Every request fails as on a dropped connection, until [online]. */
    fun offline() = answer("", null)

    /**
     * A plain client: no request is answered or held here any more.
     */
    fun online() = AndroidNetworking.initialize(context, OkHttpClient())

    /** Holds every request until the returned gate is opened, as a slow network does; they then reach the stand-in. */
    fun slow() = CountDownLatch(1).also { gate ->
        AndroidNetworking.initialize(context, OkHttpClient.Builder().addInterceptor { gate.await(); it.proceed(it.request()) }.build())
    }

    /** The shown dialogs that are still on screen, by their texts. */
    fun showing(): List<List<String>> = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { dialogTexts(it) }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Every TextView text under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Empty when no dialog or window is there.
     */
    fun dialogTexts(dialog: Dialog? = latestDialog()): List<String> = dialog?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** Clicks the button with [text] in [dialog]. */
    fun click(dialog: Dialog?, text: String) {
        fun find(v: View): Button? = when (v) {
            is Button -> v.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The failure lists the dialog's texts to show which buttons it had.
        val b = dialog?.window?.decorView?.let { find(it) } ?: throw AssertionError("no button $text in ${dialogTexts(dialog)}")
        b.performClick()
        // Runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> T.idle(): T = apply { shadowOf(Looper.getMainLooper()).idle() }

    /** Idles until no request to the stand-in is in flight and every reply has been handled (fragments start theirs after 250 ms). */
    fun settle() {
        // The dispatcher of whichever client answer, offline, online or slow last installed.
        val calls = com.androidnetworking.AndroidNetworking.getClient().dispatcher()
        do {
            // 300 ms of looper time lets requests started after 250 ms go out before counting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            waitUntil { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0)
    }

    /** The fragment in R.id.container: its class, plus its "url" or "type" argument, e.g. "RechargeFragment type=4". */
    fun screen(activity: androidx.fragment.app.FragmentActivity): String {
        val f = activity.supportFragmentManager.findFragmentById(R.id.container) ?: return "none"
        val a = f.arguments
        val arg = when {
            a == null -> ""
            a.containsKey("url") -> " url=" + a.getString("url")
            // get, not getString: "type" may be stored as a non-string.
            a.containsKey("type") -> " type=" + a.get("type")
            else -> ""
        }
        return f.javaClass.simpleName + arg
    }

    /** POSTs [fields] straight to the stand-in's `/api/[path]` with header token (to make records in a test's setup); returns the answer. */
    fun api(path: String, token: String?, vararg fields: Pair<String, String>): String {
        // Goes around AndroidNetworking, so no interceptor from answer, offline or slow applies.
        val c = java.net.URL("https://service.example/api/$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        token?.let { c.setRequestProperty("token", it) }
        // Only values are URL-encoded; keys are sent as given.
        c.outputStream.use { o -> o.write(fields.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /** Opens the drawer and taps its rows named [names] in turn (e.g. "History", "Fund Received"), then lets FragmentNavigator show the screen. */
    fun drawer(home: HomeActivity, vararg names: String) {
        val d = home.drawer
        // false opens it without animation.
        d.drawerLayout.openDrawer(d.slider, false)
        for (name in names) {
            // Lets the previous tap's screen change run before the next row is looked for.
            home.idle()
            val pos = (0 until d.adapter.itemCount).firstOrNull {
                (d.adapter.getItem(it) as? com.mikepenz.materialdrawer.model.interfaces.Nameable<*>)?.name?.text?.toString() == name
            } ?: throw AssertionError("no drawer item $name")
            // Only a laid-out row has a view holder; findViewHolderForAdapterPosition returns null
            // otherwise.
            d.recyclerView.scrollToPosition(pos)
            home.idle()
            d.recyclerView.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        }
        // Time for FragmentNavigator to show the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }
}
