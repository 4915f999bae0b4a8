package xyz.oblafen.kchart.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Future

private val crashLogger: (Throwable) -> Unit = { throwable: Throwable -> throwable.printStackTrace() }

/**
 * Executes [task] in background on the global thread pool
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {

    // Holds the receiver weakly so a pending task does not keep it alive.
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            task(context)
        } catch (e: Throwable) {
            // With a null handler, errors are dropped and the Future still completes normally.
            exceptionHandler?.invoke(e)
        }
    }
}

/**
 * Executes [f] on the Android main thread
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    // Runs inline when already on the main thread; otherwise it posts and returns before f has
    // run.
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f()
    } else {
        ContextHelper.handler.post {
            f()
        }
    }
}

/**
 * Start activity by class.(inline function for easy use)
 *
 * @param T  class type which extend [Activity]
 */
inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
