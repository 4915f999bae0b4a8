/*
 * Menu screen whose rows open login, the coin list web page, sign-up, appearance, fees, support
 * and about. Both the toolbar back icon and system back start HomeActivity with the same extra,
 * animation and flags, then finish this screen. On each tap a row disables itself and calls
 * delayClick to enable it again one second later, so a quick second tap cannot start the same
 * screen twice. The status bar gets dark icons unless a stored theme other than "light" exists.
 */
package com.application.koinbazar.ui

import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference

class WithoutLogin : AppCompatActivity() {

    val versionName: String = "3.0.70"
    var sharedPref: SharedPreference? = null
    var backround_service :Boolean?=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the system choose the orientation instead of fixing it.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_without_login)

        findViewById<TextView>(R.id.version).text = "Version - $versionName"
        sharedPref = SharedPreference(this)
        // The light-status-bar flag is set when no theme is stored or when the stored theme is
        // "light"; any other stored value keeps the default flags.
        if(!sharedPref!!.getthme("theme").isNullOrEmpty()) {
            if (sharedPref!!.getthme("theme").equals("light")) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR}

        // The "loginback" flag is saved before LoginActivity starts, and this screen then
        // finishes.
        findViewById<ConstraintLayout>(R.id.login_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.login_cons).isEnabled = false
            delayClick(findViewById(R.id.login_cons))
            sharedPref!!.setIsloggedout("loginback", true)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        // Passes "page" = "list" to Webviewjava and slides it in. This screen is not finished, so
        // back returns here.
        findViewById<ConstraintLayout>(R.id.coin_list_cons_w).setOnClickListener{
            findViewById<ConstraintLayout>(R.id.coin_list_cons_w).isEnabled = false
            delayClick(findViewById(R.id.coin_list_cons_w))
            val intent = Intent(this, Webviewjava::class.java)
            intent.putExtra("page", "list")
            startActivity(intent, ActivityOptions.makeCustomAnimation(
                this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.signup_cons).setOnClickListener{
            findViewById<ConstraintLayout>(R.id.signup_cons).isEnabled = false
            delayClick(findViewById(R.id.signup_cons))
            startActivity(Intent(this, SignupActivity::class.java))
        }
        // Finishes this screen after starting ThemeActivity, as the login row does. The sign-up,
        // fees, support and about rows keep it open.
        findViewById<ConstraintLayout>(R.id.with_appear_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.with_appear_cons).isEnabled = false
            delayClick(findViewById(R.id.with_appear_cons))
            startActivity(Intent(this, ThemeActivity::class.java))
            finish()
        }
        findViewById<ConstraintLayout>(R.id.fee_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.fee_cons).isEnabled = false
            delayClick(findViewById(R.id.fee_cons))
            startActivity(Intent(this, FeesActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.support_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.support_cons).isEnabled = false
            delayClick(findViewById(R.id.support_cons))
            startActivity(Intent(this, SupportHelpdesk::class.java))
        }
        findViewById<ConstraintLayout>(R.id.about_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.about_cons).isEnabled = false
            delayClick(findViewById(R.id.about_cons))
            startActivity(Intent(this, AboutusActivity::class.java))
        }

        // Uses the same extra, animation and flags as onBackPressed, then finishes.
        findViewById<ImageView>(R.id.withsettingsback).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("theme", "home_page")
            val options = ActivityOptions.makeCustomAnimation(
                this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle()
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent, options)
            finish()
        }
    }

    /**
     * After the default back handling, starts HomeActivity the same way as the toolbar back icon.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("theme", "home_page")
        val options = ActivityOptions.makeCustomAnimation(
            this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent, options)
        finish()
    }

    /**
     * Opens url in an app that handles ACTION_VIEW. Any exception, such as
     * ActivityNotFoundException when no app can handle it, is swallowed.
     */
    fun openWebPage(url: String) {
        try {
            val webpage: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } catch (e: Exception) {}
    }

    /**
     * Posts the re-enable 1000 ms later on a Handler tied to the calling thread's looper, which is
     * the main thread for click listeners.
     */
    fun delayClick(view: View) {
        val handler = Handler()
        handler.postDelayed({
            view.isEnabled = true
        }, 1000)
    }
}
