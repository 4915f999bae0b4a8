/*
 * Shows a launch screen whose background and logo depend on the local hour, resets several stored
 * flags, and stores a public IP if one is already known. After about two seconds it picks the next
 * screen. The intro slider opens when no intro status is stored; otherwise checkstatus chooses
 * between the PIN screen and HomeActivity. checkstatus relies on sharedPref and switch_status,
 * which onCreate sets first.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.GetPublicIP
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment

import io.socket.client.Socket

import java.util.Calendar

class SplashActivity : AppCompatActivity() {
    var popup = ServerMaintanence_BottomFragment()
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null

    var publicIp: GetPublicIP? = null
    var finger_status: String? = null
    var switch_status: Boolean? = null
    var mSocket: Socket? = null
    val versionName = "3.0.70"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before anything else, so every later use, including the delayed callbacks,
        // finds it non-null.
        sharedPref = SharedPreference(this)
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.splash_bg_color)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_splash)


        // Any exception while choosing the themed drawables falls back to the light background and
        // logo.
        try {
            if (isNightTime()) {
                findViewById<ConstraintLayout>(R.id.ly_theme).setBackgroundResource(R.drawable.splash_bg_dark)
                findViewById<ImageView>(R.id.splashImaje).setImageResource(R.drawable.logo_big)
            } else {
                findViewById<ConstraintLayout>(R.id.ly_theme).setBackgroundResource(R.drawable.splash_lite_bg)
                findViewById<ImageView>(R.id.splashImaje).setImageResource(R.drawable.lite_logo)
            }
        } catch (e: Exception) {
            findViewById<ConstraintLayout>(R.id.ly_theme).setBackgroundResource(R.drawable.splash_lite_bg)
            findViewById<ImageView>(R.id.splashImaje).setImageResource(R.drawable.lite_logo)
        }
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        sharedPref!!.setChart("loadwallet", "true")
        sharedPref!!.setserver("announcement", "0")
        sharedPref!!.setserver("re_kyc_dialog", "0")
        sharedPref!!.setPreferenz("closing_status", "open")

        // Read once here. checkstatus unwraps it with !!, so a null value would throw only when
        // the logged-in branch is reached.
        switch_status = sharedPref!!.getischecked("isChecked")
        publicIp = GetPublicIP(this)
        publicIp!!.execute()
        // The shared static GetPublicIP.publicIP is checked right after execute. If it is still
        // null or empty, a second instance is started and no IP is stored during this launch;
        // otherwise the value is saved under "IP".
        if (GetPublicIP.publicIP.isNullOrEmpty()) {
            publicIp = GetPublicIP(this)
            publicIp!!.execute()
        } else {
            sharedPref!!.setIp("IP", GetPublicIP.publicIP)
        }

        // The outer 1 ms post schedules the inner 2000 ms post, so routing runs roughly two
        // seconds after onCreate, on the looper of the thread that created the handlers.
        Handler().postDelayed({
            Handler().postDelayed(
                    {


                        val item = sharedPref!!.getintrostatus("intro")
                        // A null or empty intro status sends the user to Introslider, and
                        // checkstatus is skipped.
                        if (item.isNullOrEmpty()) {

                            startActivity(Intent(this@SplashActivity, Introslider::class.java))
                            finish()

                        } else {
                            checkstatus()

                        }
                    }, 2000)

        }, 1)

    }

    /**
     * Routes by stored login status. If it is empty, HomeActivity opens without animation. If it
     * is "true" and the switch is on, CreatePinActivity opens. Any other value, such as "false",
     * opens HomeActivity. Each branch finishes the splash.
     */
    fun checkstatus() {
        if (sharedPref!!.getloginstatus("loginstatus").isNullOrEmpty()) {
            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                if (switch_status!!) {
                    // "pins" is set to 0 when no "pin" string is stored and 1 otherwise, before
                    // CreatePinActivity is started.
                    if (sharedPref!!.getStringData("pin").isNullOrEmpty()) {
                        sharedPref!!.setIntData("pins", 0); // pin not created
                    } else {
                        sharedPref!!.setIntData("pins", 1); //pin created
                    }

                    val i = Intent(this@SplashActivity, CreatePinActivity::class.java)
                    // Both extras carry "splash" to mark where the PIN screen was opened from.
                    i.putExtra("createkey", "splash")
                    i.putExtra("isFrom", "splash")
                    startActivity(i)
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            } else {
                val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // commonclass is always set in onCreate, which runs before onResume, so the !! holds on
        // every resume.
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Uses the device's local time. For example, hour 18 or 5 counts as night, while hour 6 or 17
     * does not.
     */
    fun isNightTime(): Boolean {
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return currentHour >= 18 || currentHour < 6 // 6 PM to 6 AM
    }
}
