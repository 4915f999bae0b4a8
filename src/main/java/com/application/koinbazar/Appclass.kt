/*
 * Sets up process-wide state once, when the app starts. It installs a crash handler, creates the
 * SharedPreference instance, initialises LStorage and forces the English locale. It then seeds
 * preference entries once and applies the saved theme through ThemeManager, falling back to light.
 * A single Volley queue is created on first use, and other code reaches it through the companion's
 * queue().
 */
package com.application.koinbazar

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Process
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.CrashActivity
import com.application.koinbazar.ui.ThemeManager
import xyz.oblafen.tools.LStorage
import java.util.Locale

class Appclass : Application()
{
    /**
     * Stays null until onCreate assigns it, so every !! on it relies on onCreate having run first.
     */
    var sharedPref: SharedPreference? = null

    /** The request queue that screens without one of their own share, built on first use. */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    /**
     * queue() throws if context is null, and its cast fails if the application object is not an
     * Appclass.
     */
    companion object {
        /** The app's shared request queue, in place of a new queue and its threads per request. */
        fun queue(context: Context?): RequestQueue = (context!!.applicationContext as Appclass).requestQueue
    }

    override fun onCreate() {
        // An uncaught exception opens CrashActivity with its stack trace, then ends this process.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            startActivity(Intent(this, CrashActivity::class.java).putExtra("APP_EXCEPTION", Log.getStackTraceString(e))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // Killing the process after starting CrashActivity stops the failed process from
            // running on; the two flags launch the screen as a fresh task.
            Process.killProcess(Process.myPid())
        }
        sharedPref = SharedPreference(this)
        LStorage.init(this)
        setLocale(this, Locale.ENGLISH)
        // Runs only while the "new_white_theme" marker is null or empty, so the theme is reset to
        // light once and later launches skip it.
        if(sharedPref!!.getPreferenz("new_white_theme").isNullOrEmpty())
        {
            sharedPref!!.setthme("theme","light")
            sharedPref!!.setthme("new_white_theme","set")
        }
        // Uses the same run-once marker pattern: the four stored lists are emptied through
        // setChart, then "new_pairlistz_new" is set so they are not cleared again.
        if(sharedPref!!.getPreferenz("new_pairlistz_new").isNullOrEmpty()) {
            sharedPref!!.setChart("trend_inr_pairs_listz","")
            sharedPref!!.setChart("gainers_listz","")
            sharedPref!!.setChart("new_pairs_listz","")
            sharedPref!!.setChart("loosers_listz","")
            sharedPref!!.setPreferenz("new_pairlistz_new","set")
        }
        var themeManager: ThemeManager = ThemeManager(this)

             // An empty or unrecognised theme value is rewritten to light; for example, "blue"
             // takes the final branch, is stored as "light" and the light theme is applied.
             if (sharedPref!!.getthme("theme") =="")
             {
                 sharedPref!!.setthme("theme","light")
              themeManager.applyLightTheme()

             }
              else if (sharedPref!!.getthme("theme") == "dark") {
                // previously selected theme is dark theme
                themeManager.applyDarkTheme()
            } else if (sharedPref!!.getthme("theme") ==  "light") {
                // previously selected theme is light theme
                themeManager.applyLightTheme()
            }
            else
            {
                sharedPref!!.setthme("theme","light")
                themeManager.applyLightTheme()
            }
        super.onCreate()

    }
    fun setLocale(context: Context, locale: Locale) {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.ENGLISH)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createConfigurationContext(config)
        }
        // Applies the copied configuration, with its English locale, to the given context's own
        // resources.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

}
