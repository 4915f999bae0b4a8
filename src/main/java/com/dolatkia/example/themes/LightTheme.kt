/*
 * Light implementation of MyAppTheme: fixed colours, plus a back arrow that is loaded from ic_back
 * and tinted black on each call.
 */
package com.dolatkia.example.themes

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.application.koinbazar.R

/** White screen, light grey header, black text and back arrow. */
class LightTheme : MyAppTheme {
    override fun activityBackgroundColor(context: Context): Int = Color.WHITE
    override fun activityBackgroundColorBackTop(context: Context): Int = Color.parseColor("#F5F5F5")
    /**
     * Each call creates a new ColorDrawable, so callers never share one instance.
     */
    override fun activityThemeButtonColor(context: Context): Drawable = ColorDrawable(Color.parseColor("#F5F5F5"))
    override fun activityThemeButtonColorTint(context: Context): Drawable {
        // mutate() gives this instance its own state, so the black tint does not reach other users
        // of ic_back; !! turns a null load into an exception.
        val arrow = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_back)!!.mutate())
        DrawableCompat.setTint(arrow, Color.BLACK)
        return arrow
    }
    override fun activityStatusColor(context: Context): Int = Color.WHITE
    override fun activityTextColor(context: Context): Int = Color.BLACK
}
