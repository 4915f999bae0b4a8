package xyz.oblafen.kchart.utils

import java.lang.ref.WeakReference

/**
 * Receiver of a [doAsync] task: holds the task's owner weakly, so a running task does not keep a
 * finished screen alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Runs [f] on the main thread with the owner, if the owner still exists; returns false when it
 * has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    ContextHelper.handler.post { f(ref) }
    return true
}
