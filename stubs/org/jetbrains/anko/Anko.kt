// Stand-in for Anko (library not served by any registry here): intentFor, doAsync and uiThread,
// as far as the app's callers use them.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** An Intent that starts the component T from this context. */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

/** The receiver of a doAsync task: gives the task access to what it was started on. */
class AnkoAsyncContext<T>(val receiver: T)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { task ->
    Thread(task, "anko-async").apply { isDaemon = true }
}

/** Runs task on a background thread; a throwable it raises is logged, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.w("Anko", "doAsync task failed", t)
        }
    }
}

/** Runs f with the doAsync receiver on the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    // Anko skips f once the receiver is garbage-collected; this stub keeps it alive.
    Handler(Looper.getMainLooper()).post { f(receiver) }
}
