package xyz.oblafen.kchart.utils

import android.os.Handler
import android.os.Looper

/** The main-thread handler the async helpers post back through. */
object ContextHelper {
    val handler = Handler(Looper.getMainLooper())
}
