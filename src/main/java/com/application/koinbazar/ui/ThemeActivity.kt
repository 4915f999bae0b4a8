/*
 * Lets the user switch between a light and a dark look with an animated change, saves the choice
 * under the "theme" preference key, and returns to HomeActivity with a flag. onCreate reads the
 * stored value to set the status bar icon flags, and changeview ticks the matching radio button.
 * getStartTheme maps the same value to the starting AppTheme, and syncTheme repaints the screen's
 * views each time the animated manager applies a theme. Each of the four click targets starts the
 * animated change, sets home_page to "false", and saves and shows the choice through changelight
 * or changedark. It then disables all four controls until a 300 ms timer re-enables them.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.dolatkia.animatedThemeManager.AppTheme
import com.dolatkia.animatedThemeManager.ThemeManager as AnimatedThemeManager
import com.dolatkia.example.themes.LightTheme
import com.dolatkia.example.themes.MyAppTheme
import com.dolatkia.example.themes.NightTheme

class ThemeActivity : com.dolatkia.animatedThemeManager.ThemeActivity() {
    var sharedPref: SharedPreference? = null
    /**
     * Starts as "true" and becomes "false" once any theme control is clicked; backClick forwards
     * it to HomeActivity as the "theme" extra.
     */
    var home_page: String? = "true"
    var models:String = ""
    /**
     * Only the first changelight call in this activity instance applies the light theme at once
     * through onThemeChange; changedark never reads this flag.
     */
    var frst = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_theme)
        models = Build.MANUFACTURER
        sharedPref = SharedPreference(this)
        // A missing or empty stored value counts as light, so the status bar gets dark icons; for
        // "dark" or any other value the visibility flags are left as they were.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (sharedPref!!.getthme("theme").equals("light")) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        // clickEvents wires the listeners, and changeview then ticks the radio button for the
        // stored value without applying a theme.
        clickEvents()
        changeview()
    }

    override fun onBackPressed() {
        // The default back handling runs first, and backClick then still opens HomeActivity with
        // the current home_page flag.
        super.onBackPressed()
        backClick()
    }

    /**
     * Delegates to the ThemeManager in this package (not the aliased animated manager); it is
     * called from the timers in changelight and changedark.
     */
    private fun onThemeChange(isDarkMode: Boolean) {
        val tm = ThemeManager(this)
        if (isDarkMode) {
            tm.applyDarkTheme()
        } else {
            tm.applyLightTheme()
        }
    }

    fun backClick() {
        println("shares--->"+home_page)
        // Starts a new HomeActivity instead of returning to an earlier one, passing "true" if no
        // theme control was clicked and "false" otherwise.
        val i = Intent(this, HomeActivity::class.java)
        i.putExtra("theme",home_page)
        startActivity(i)
        finish()
    }

    fun clickEvents() {
        findViewById<ImageView>(R.id.colorback).setOnClickListener {
            backClick()
        }

        findViewById<RelativeLayout>(R.id.darkmode_layout).setOnClickListener {
            // Disables the opposite layout right away; disableLayout then disables all four
            // controls once the theme is saved.
            findViewById<RelativeLayout>(R.id.lightmode_layout).isEnabled = false
            AnimatedThemeManager.getInstance()
                .changeTheme(NightTheme(),view = it)
            home_page = "false"
            changedark()
            disableLayout()
        }

        findViewById<RelativeLayout>(R.id.lightmode_layout).setOnClickListener {
            findViewById<RelativeLayout>(R.id.darkmode_layout).isEnabled = false
            AnimatedThemeManager.getInstance()
                .changeTheme(view= it,newAppTheme = LightTheme())
            home_page = "false"
            changelight()
            disableLayout()
        }


        // The radio buttons repeat the layout handlers but do not disable the opposite layout
        // before the animated change starts.
        findViewById<RadioButton>(R.id.lightmode_rbtn).setOnClickListener {
            AnimatedThemeManager.getInstance()
                .changeTheme(view= it,newAppTheme = LightTheme())
            home_page = "false"
            changelight()
            disableLayout()
        }

        findViewById<RadioButton>(R.id.darkmode_rbtn).setOnClickListener {
            AnimatedThemeManager.getInstance()
                .changeTheme(NightTheme(),view = it)
            home_page = "false"
            changedark()
            disableLayout()
        }

    }

    override fun onNightModeChanged(mode: Int) {
        super.onNightModeChanged(mode)
    }

    /**
     * "dark" gives NightTheme; an empty string, "light", null or any other stored value falls
     * through to LightTheme.
     */
    override fun getStartTheme(): AppTheme {
        // Assigns sharedPref here as well, so this lookup does not depend on whether onCreate has
        // set it yet.
        sharedPref = SharedPreference(this)
        if (sharedPref!!.getthme("theme").equals("")) {
            return LightTheme()
        } else if (sharedPref!!.getthme("theme").equals("dark")) {
            return NightTheme()
        } else if (sharedPref!!.getthme("theme").equals("light")) {
            return LightTheme()
        }
        return LightTheme()

    }


    /**
     * The cast throws for any AppTheme that is not a MyAppTheme, so every theme passed to
     * changeTheme must implement it.
     */
    override fun syncTheme(appTheme: AppTheme) {
        val myAppTheme = appTheme as MyAppTheme
        findViewById<ConstraintLayout>(R.id.themes_).setBackgroundColor(
            myAppTheme.activityBackgroundColor(
                this
            )
        )
        findViewById<ConstraintLayout>(R.id.sett_head).setBackgroundColor(
            myAppTheme.activityBackgroundColorBackTop(
                this
            )
        )
        findViewById<ConstraintLayout>(R.id.theme_title).background =
            myAppTheme
                .activityThemeButtonColor(this)
        findViewById<ImageView>(R.id.colorback).setImageDrawable(
            myAppTheme.activityThemeButtonColorTint(
                this
            )
        )
        // Sets the status bar colour first; syncStatusBarIconColors then picks icon contrast
        // against the activity background.
        window.statusBarColor = myAppTheme.activityStatusColor(this)
        findViewById<TextView>(R.id.title_).setTextColor(myAppTheme.activityTextColor(this))

        findViewById<TextView>(R.id.select_title).setTextColor(myAppTheme.activityTextColor(this))

        syncStatusBarIconColors(myAppTheme)

    }

    /**
     * Both the status bar icons and the navigation bar buttons are matched to the activity
     * background colour, not to the status bar colour.
     */
    private fun syncStatusBarIconColors(myAppTheme: MyAppTheme) {
        AnimatedThemeManager.getInstance().syncStatusBarIconsColorWithBackground(
            this,
            myAppTheme.activityBackgroundColor(this)
        )
        AnimatedThemeManager.getInstance().syncNavigationBarButtonsColorWithBackground(
            this,
            myAppTheme.activityBackgroundColor(this)
        )
    }

    fun enableLayout(){
        findViewById<RelativeLayout>(R.id.lightmode_layout).isEnabled = true
        findViewById<RadioButton>(R.id.lightmode_rbtn).isEnabled = true
        findViewById<RadioButton>(R.id.darkmode_rbtn).isEnabled = true
        findViewById<RelativeLayout>(R.id.darkmode_layout).isEnabled = true
    }

    /**
     * Blocks repeated taps until the 300 ms timer in changelight or changedark calls enableLayout.
     */
    fun disableLayout(){
        findViewById<RelativeLayout>(R.id.lightmode_layout).isEnabled = false
        findViewById<RadioButton>(R.id.lightmode_rbtn).isEnabled = false
        findViewById<RadioButton>(R.id.darkmode_rbtn).isEnabled = false
        findViewById<RelativeLayout>(R.id.darkmode_layout).isEnabled = false
    }
    fun changelight() {
        try {
            // Saves the choice before the views change, so getStartTheme and the onCreate checks
            // read "light" on the next launch.
            sharedPref!!.setthme("theme", "light")
            findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = false
            findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = true
            findViewById<ImageView>(R.id.light_themeimage).setImageResource(R.drawable.verifyactive)
            findViewById<ImageView>(R.id.dark_themeimg).setImageResource(R.drawable.verifydeactive)
            // On the first light selection, onThemeChange(false) runs here and again when the
            // timer finishes.
            if(frst){
                frst=false
                onThemeChange(false)
            }

            // The timer uses a single 300 ms interval, so onTick does nothing and only onFinish
            // matters: it applies the theme and re-enables the controls.
            object : CountDownTimer(300,300){
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    Log.d("onFinish: ","enable")
                    onThemeChange(false)
                    enableLayout()
                }

            }.start()

        } catch (e: Exception) {
        }
    }

    /**
     * Mirrors changelight but has no immediate onThemeChange call, so the dark theme is applied
     * only when the 300 ms timer finishes.
     */
    fun changedark() {
        try {
            sharedPref!!.setthme("theme", "dark")
            findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = true
            findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = false
            findViewById<ImageView>(R.id.dark_themeimg).setImageResource(R.drawable.verifyactive)
            findViewById<ImageView>(R.id.light_themeimage).setImageResource(R.drawable.verifydeactive)

            object : CountDownTimer(300,300){
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    Log.d("onFinish: ","enable")
                    onThemeChange(true)
                    enableLayout()
                }

            }.start()
        } catch (e: Exception) {
        }
    }

    /**
     * Only the radio buttons change here: "dark" ticks dark, and empty, "light" or any other value
     * ticks light; images and theme are left alone.
     */
    fun changeview() {
        try {
            if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
                findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = true
                findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = false
            } else {
                if (sharedPref!!.getthme("theme").equals("dark")) {
                    findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = true
                    findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = false
                } else if (sharedPref!!.getthme("theme").equals("light")) {
                    findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = false
                    findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = true
                } else {
                    findViewById<RadioButton>(R.id.lightmode_rbtn).isChecked = true
                    findViewById<RadioButton>(R.id.darkmode_rbtn).isChecked = false
                }
            }
        } catch (e: Exception) {
        }
    }
}
