// Stand-in for the Animated Theme Manager library (com.dolatkia.animatedThemeManager), which is not
// served: switches the theme of the ThemeActivity a view belongs to, revealing the new colours in
// a circle that grows from that view, and keeps the bar icons readable on a background colour.
package com.dolatkia.animatedThemeManager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot

class ThemeManager private constructor() {

    companion object {
        private val instance = ThemeManager()

        @JvmStatic
        fun getInstance(): ThemeManager = instance
    }

    /** Applies newAppTheme to the ThemeActivity that shows view. */
    fun changeTheme(newAppTheme: AppTheme, view: View) {
        val activity = findThemeActivity(view.context) ?: return
        activity.currentTheme = newAppTheme
        activity.syncTheme(newAppTheme)
        val root = activity.window.decorView
        if (root.isAttachedToWindow && root.width > 0 && root.height > 0) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val cx = location[0] + view.width / 2
            val cy = location[1] + view.height / 2
            val radius = hypot(root.width.toDouble(), root.height.toDouble()).toFloat()
            try {
                ViewAnimationUtils.createCircularReveal(root, cx, cy, 0f, radius).setDuration(300).start()
            } catch (e: Exception) {
                // The colours are already applied; only the reveal is skipped.
            }
        }
    }

    /** Dark status bar icons on a light background colour, light icons on a dark one. */
    fun syncStatusBarIconsColorWithBackground(activity: Activity, backgroundColor: Int) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (isLight(backgroundColor)) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** Dark navigation bar buttons on a light background colour, light ones on a dark one. */
    fun syncNavigationBarButtonsColorWithBackground(activity: Activity, backgroundColor: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val decor = activity.window.decorView
        activity.window.navigationBarColor = backgroundColor
        decor.systemUiVisibility = if (isLight(backgroundColor)) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    private fun isLight(color: Int): Boolean {
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return luminance > 0.5
    }

    private fun findThemeActivity(context: Context?): ThemeActivity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is ThemeActivity) return c
            c = c.baseContext
        }
        return null
    }
}
