/*
 * Dark implementation of MyAppTheme with the same shape as LightTheme: fixed colours, and a back
 * arrow that is loaded from ic_back and tinted white on each call.
 */
package com.dolatkia.example.themes

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.application.koinbazar.R

/** Near-black screen, dark grey header, white text and back arrow. */
class NightTheme : MyAppTheme {
    override fun activityBackgroundColor(context: Context): Int = Color.parseColor("#121212")
    override fun activityBackgroundColorBackTop(context: Context): Int = Color.parseColor("#1E1E1E")
    override fun activityThemeButtonColor(context: Context): Drawable = ColorDrawable(Color.parseColor("#1E1E1E"))
    override fun activityThemeButtonColorTint(context: Context): Drawable {
        // mutate() keeps the white tint on this instance only, instead of on state shared with
        // other ic_back drawables.
        val arrow = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_back)!!.mutate())
        DrawableCompat.setTint(arrow, Color.WHITE)
        return arrow
    }
    /**
     * In both themes the status colour is the same value as the background colour.
     */
    override fun activityStatusColor(context: Context): Int = Color.parseColor("#121212")
    override fun activityTextColor(context: Context): Int = Color.WHITE
}
