/*
 * Declares the colours and drawables that each theme supplies to the theme screen, every one built
 * from a Context; LightTheme and NightTheme implement it, and it extends AppTheme from the
 * animated theme manager library.
 */
package com.dolatkia.example.themes

import android.content.Context
import android.graphics.drawable.Drawable
import com.dolatkia.animatedThemeManager.AppTheme

/** The colours a theme gives the theme screen. */
interface MyAppTheme : AppTheme {
    fun activityBackgroundColor(context: Context): Int
    fun activityBackgroundColorBackTop(context: Context): Int
    fun activityThemeButtonColor(context: Context): Drawable
    fun activityThemeButtonColorTint(context: Context): Drawable
    fun activityStatusColor(context: Context): Int
    fun activityTextColor(context: Context): Int
}
