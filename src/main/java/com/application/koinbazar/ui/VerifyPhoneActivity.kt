/*
 * Enables or disables SMS verification for the phone number typed on screen. Intent extras set its
 * state: "statusenable" picks the button label and the status sent on, "tfachange" picks which
 * extras the OTP screen gets, and "shownone" is passed through unchanged. A click on sendotp posts
 * the number to Api.VERIFY_PHONE through Volley. On a true "success" it opens
 * OTP_VerificationActivity with the chosen status and finishes. The same click also opens KYC
 * verification when the stored profile has no mobile number, and flips the stored otptag.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import org.json.JSONObject

import java.nio.charset.StandardCharsets

class VerifyPhoneActivity : AppCompatActivity() {
    var mobile: String? = null
    var userKYCStatus: String? = null
    var shownone: String? = null
    /**
     * Holds "enable" when SMS verification is on, so the next action is to disable it.
     */
    var buttonstatus: String? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Set from the "tfachange" extra; "1" means the caller came from the TFA side.
     */
    var check_status: String? = null
    var tag = 0

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_verify_phone)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        shownone = intent.getStringExtra("shownone")
        buttonstatus = intent.getStringExtra("statusenable")
        // Example: "statusenable" = "enable" gives the disableotp label and a click calls
        // VerifyphoneApi("disable"); null or any other value gives enableotp and "enable".
        if (buttonstatus == "enable") {
            findViewById<TextView>(R.id.sendotp).text = getString(R.string.disableotp)
        } else {
            findViewById<TextView>(R.id.sendotp).text = getString(R.string.enableotp)
        }
        check_status = intent.getStringExtra("tfachange")
        findViewById<ImageView>(R.id.verifyphone_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.close).setOnClickListener { findViewById<RelativeLayout>(R.id.setup).visibility = View.GONE }
        findViewById<TextView>(R.id.sendotp).setOnClickListener {
            // An empty number sends no request, but the profile check and otptag toggle below
            // still run on the same click.
            if (!TextUtils.isEmpty(findViewById<TextView>(R.id.mobilenum).text)) {
                if (buttonstatus == "enable") {
                    VerifyphoneApi("disable")
                } else {
                    VerifyphoneApi("enable")
                }
            }
            val profile = sharedPref!!.getprofile("p_mobile")
            // Runs whether or not a request was sent, so one click can both post the number and
            // open KYC verification.
            if (profile == null || profile.isEmpty()) {
                val `in` = Intent(this@VerifyPhoneActivity, KYC_VerificationActivity::class.java)
                startActivity(`in`)
            }
            // Flips otptag on each click: "0" becomes "1", and anything else, null included,
            // becomes "0".
            val otptag = sharedPref!!.getotptag("otptag")
            if (otptag == "0") {
                sharedPref!!.setotptag("otptag", "1")
            } else {
                sharedPref!!.setotptag("otptag", "0")
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * status is not in the request body; it only reaches the OTP screen as the "status" extra.
     */
    private fun VerifyphoneApi(status: String) {
        val phone = findViewById<TextView>(R.id.mobilenum).text.toString()
        // The loader opened here is closed on every path: a parsed reply, a thrown exception and a
        // Volley error.
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("code", "")
        jsonBody.put("phone", phone)
        val mRequestBody = jsonBody.toString()
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, Api.VERIFY_PHONE, Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    commonclass!!.clossDialogue(this@VerifyPhoneActivity)
                    // getString throws when "success" or "message" is missing, and invalid JSON
                    // throws earlier; both land in the catch, which closes the loader and shows a
                    // generic toast.
                    val success = jsonObject.getString("success")
                    val message = jsonObject.getString("message")
                    // "success" is compared case-insensitively, so "TRUE" also counts; on failure
                    // the server's message is shown and the user stays here.
                    if (!success.equals("true", ignoreCase = true)) {
                        Toast.makeText(this@VerifyPhoneActivity, message, Toast.LENGTH_LONG).show()
                    } else if (check_status == "1") {
                        val otpIntent = Intent(this@VerifyPhoneActivity, OTP_VerificationActivity::class.java)
                        // The TFA path gets "tfasms" = "1", while the other path gets "nonestatus"
                        // = "1"; both finish this screen after starting the OTP screen.
                        otpIntent.putExtra("tfasms", "1")
                        otpIntent.putExtra("mobilelogin", "asdf")
                        otpIntent.putExtra("status", status)
                        otpIntent.putExtra("shownone", shownone)
                        startActivity(otpIntent)
                        finish()
                    } else {
                        val otpIntent = Intent(this@VerifyPhoneActivity, OTP_VerificationActivity::class.java)
                        otpIntent.putExtra("mobilelogin", "asdf")
                        otpIntent.putExtra("status", status)
                        otpIntent.putExtra("nonestatus", "1")
                        otpIntent.putExtra("shownone", shownone)
                        startActivity(otpIntent)
                        finish()
                    }
                } catch (e: Exception) {
                    commonclass!!.clossDialogue(this@VerifyPhoneActivity)
                    Toast.makeText(
                        this@VerifyPhoneActivity,
                        "Something went Wrong",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }, Response.ErrorListener {
                commonclass!!.clossDialogue(this@VerifyPhoneActivity)
                Toast.makeText(
                    this@VerifyPhoneActivity,
                    "Something went Wrong",
                    Toast.LENGTH_LONG
                ).show()
            }) {
                // Sends the body as JSON: getBody returns the UTF-8 bytes of the JSON string built
                // above.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray? {
                    return mRequestBody?.toByteArray(StandardCharsets.UTF_8)
                }
            }
        // The request goes on the queue from Appclass.queue, and its listeners run on the main
        // thread, where they can show toasts and start activities.
        Appclass.queue(this).add(stringRequest)
    }
}
