package com.galrelix.bigo

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start, as the host starts the app: the backend stand-in, then the launcher from the manifest
 * (the Application Auth first), then what the screen shows. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Backend.start()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val launch: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("Screen: ${activity.javaClass.simpleName}")
        show(activity.window.decorView)
    }

    private fun show(v: View) {
        // A hidden view is skipped with all its children.
        if (v.visibility != View.VISIBLE) return
        // 0x7f is the app's own resource package, so framework and unnamed views are skipped.
        if (v.id != View.NO_ID && v.id > 0x7f000000) {
            val text = (v as? TextView)?.text ?: ""
            println("  ${v.resources.getResourceEntryName(v.id)} (${v.javaClass.simpleName}) $text")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
    }
}
