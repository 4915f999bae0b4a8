/*
 * Lets the user toggle two notification switches, each persisted as "1" or "0" in
 * SharedPreference. The advance trade switch is kept locally and confirmed with a toast. The login
 * alert switch is stored under referral_skip and then posted to the server through Notifications.
 * onCreate wires everything in order: it creates the preference and helper objects, applies the
 * theme, restores the saved switch states and only then attaches the listeners. The Volley queue
 * is created on first use and torn down in onDestroy.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import org.json.JSONObject

@Suppress("NAME_SHADOWING")
class NotificationActivity : AppCompatActivity() {

    /**
     * Both are assigned at the start of onCreate, and every later !! use relies on onCreate having
     * run first.
     */
    var commonclass: Commonclass?=null
    var sharedPref : SharedPreference?=null
    /**
     * Each holds the last state written by its switch listener as 1 or 0. value1 is also the
     * status sent to the server.
     */
    var value : Int?=null
    var value1 : Int?=null
    /**
     * Created on the first Notifications call and stopped and cleared in onDestroy.
     */
    private var notificationQueue: RequestQueue? = null

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
    }
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_notification)
        sharedPref = SharedPreference(this)
        commonclass =  Commonclass()
        commonclass!!.networkCheck(this)
        // The status bar gets dark icons when no theme is saved or the saved theme is "light". Any
        // other theme leaves the flags unchanged.
        if(sharedPref!!.getthme("theme").isNullOrEmpty()){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            if(sharedPref!!.getthme("theme") == "light"){
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        findViewById<ImageView>(R.id.notificationback).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }

        // Saved states are applied before the listeners below are attached, so restoring a switch
        // triggers no toast, no preference write and no server call.
        setpriceSwitch()
        setreferralSwitch()

        val alert: Switch? = findViewById(R.id.tradealert_switch)
        if (alert != null) {
            // Advance trade is written only to preferences as "1" or "0"; nothing is sent to the
            // server.
            alert.setOnCheckedChangeListener { buttonView, isChecked ->
                if(findViewById<Switch>(R.id.tradealert_switch).isChecked()){
                    value=1
                    sharedPref!!.setSwitchData("advancetrade","1")
                    Toast.makeText(this, "You have Enabled Advance Trade", Toast.LENGTH_LONG).show()
                }else{
                    value=0
                    sharedPref!!.setSwitchData("advancetrade","0")
                    Toast.makeText(this, "You have Disabled Advance Trade", Toast.LENGTH_LONG).show()
                }
            }
        }
        val loginswitch: Switch? = findViewById(R.id.lgnotificationswitch)
        if (loginswitch != null) {
            // Turning the login switch off writes "0" under referral_skip and sends type
            // new_device_login with status 0. Turning it on writes "1" and sends status 1.
            loginswitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if(findViewById<Switch>(R.id.lgnotificationswitch).isChecked()){
                    value1=1
                    sharedPref!!.setSwitchData("referral_skip","1")
                }else{
                    value1=0
                    sharedPref!!.setSwitchData("referral_skip","0")
                }
                Notifications("new_device_login",value1!!)
            }
        }

    }

    fun setpriceSwitch() {
        // With no saved value the switch keeps the state set in the layout.
        if(sharedPref!!.getSwitchData("advancetrade").isNullOrEmpty()){
        }else{
            if(sharedPref!!.getSwitchData("advancetrade") == "1"){
                findViewById<Switch>(R.id.tradealert_switch).setChecked(true);
            }else{
                findViewById<Switch>(R.id.tradealert_switch).setChecked(false);
            }
        }
    }
    fun setreferralSwitch() {
        if(sharedPref!!.getSwitchData("referral_skip").isNullOrEmpty()){
        }else{
            if(sharedPref!!.getSwitchData("referral_skip") == "1"){
                findViewById<Switch>(R.id.lgnotificationswitch).setChecked(true);
            }else{
                findViewById<Switch>(R.id.lgnotificationswitch).setChecked(false);
            }
        }
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    override fun onDestroy() {
        // Stopping and clearing the queue ties its lifetime to this activity. Notifications
        // creates a new queue if it runs again.
        notificationQueue?.stop()
        notificationQueue = null
        super.onDestroy()
    }

    /**
     * Posts the stored token, user id, type and a 0/1 status. A toast appears only when
     * responseCode is "success"; on a request error a toast reports that the setting was not updated.
     */
    private fun Notifications(type:String,status:Int) {
        val requestJSONobject = JSONObject()
        requestJSONobject.put("token", sharedPref!!.getToken("token"))
        requestJSONobject.put("user_id", sharedPref!!.getID("loginId"))
        requestJSONobject.put("type", type)
        requestJSONobject.put("status", status)
        val requestBody = requestJSONobject.toString()

        val URL = Api.NOTIFICATIONS
        val stringRequest = RegisterRequest(requestBody,this, URL, Response.Listener { response ->
            val res = JSONObject(response)
            val responseCode = res.getString("responseCode")
            val message = res.getString("message")

            if (responseCode == "success"){
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(this, "Could not update notification settings", Toast.LENGTH_LONG).show()
        })
        // One request queue is reused for every call.
        if (notificationQueue == null) notificationQueue = Volley.newRequestQueue(applicationContext)
        notificationQueue!!.add(stringRequest)
    }

}
