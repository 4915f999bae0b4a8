// Stand-in for the Animated Theme Manager library (com.dolatkia.animatedThemeManager), which is not
// served: an activity that starts in the theme getStartTheme() names and repaints itself through
// syncTheme() whenever ThemeManager switches the theme.
package com.dolatkia.animatedThemeManager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class ThemeActivity : AppCompatActivity() {

    /** The theme the screen shows now. */
    var currentTheme: AppTheme? = null
        internal set

    /** The theme to show when the activity opens. */
    abstract fun getStartTheme(): AppTheme

    /** Paints the activity's views in the given theme. */
    abstract fun syncTheme(appTheme: AppTheme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentTheme = getStartTheme()
    }

    // The subclass sets its content view in its onCreate, after ours has run; the start theme is
    // painted once the views exist.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        currentTheme?.let { syncTheme(it) }
    }
}
