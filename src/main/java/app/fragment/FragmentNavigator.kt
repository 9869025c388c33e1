package app.fragment

import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

object FragmentNavigator {


    /**
     * Set to 1 after each replace and decremented after each delayed removal, so it counts commits
     * made through this object and can go below zero.
     */
    var pendingCount = 0

    fun removeFragment(
        fragment: Fragment,
        activity: AppCompatActivity,
        delay: Long
    ) {
        // The removal runs on the calling thread's looper after the delay, so the fragment and
        // activity are held until then.
        Handler().postDelayed({
            activity.supportFragmentManager.beginTransaction().also {
                it.remove(fragment)
            }.commit()
            // Pops one back stack entry right after the removal commit, so the entry added by
            // replaceFragment is dropped as well.
            activity.supportFragmentManager.popBackStackImmediate()
            pendingCount--
        }, delay)

    }


    fun replaceFragment(
        fragment: Fragment,
        activity: AppCompatActivity,
        containerId: Int,
        tag: String,
        delay: Long = 250L
    ) {
        // A fragment of the same class already in the container is removed first
        val current = activity.supportFragmentManager.findFragmentById(containerId)
        // Matches on simple class name only, so two fragments of the same class are treated as
        // duplicates even with different arguments.
        if (current != null && current.javaClass.simpleName == fragment::class.java.simpleName) {
            // Runs with a 1 ms delay; it also pops the current fragment's back stack entry.
            removeFragment(current, activity, 1L)
        }

        val handler = Handler()
        handler.postDelayed({
            activity.supportFragmentManager.beginTransaction().also {
                it.replace(containerId, fragment, tag)
                // Every replace is put on the back stack under an empty name, so back undoes one
                // replace at a time.
                it.addToBackStack("")
            }.commit()
            pendingCount = 1

        }, delay)


    }
}
