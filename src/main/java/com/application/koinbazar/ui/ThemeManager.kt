package com.application.koinbazar.ui

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/** Switches the whole app between its light and dark (night) resources. */
class ThemeManager(context: Context) {
    fun applyLightTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    fun applyDarkTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
}
