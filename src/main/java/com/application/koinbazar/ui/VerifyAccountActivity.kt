/*
 * Offers a choice of account verification (authenticator app, SMS or none) and sends the user to
 * the screen that changes it. Each row click first checks the other method's status or the stored
 * security type. It then either redirects with a toast or checks the matching radio button and
 * opens TFA_VerificationActivity, VerifyPhoneActivity or NoneActivity with string extras those
 * screens read. The back arrow and the system back both close this screen and open
 * SettingsActivity. A network check is created in onCreate, and its register call is repeated on
 * every resume.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

/**
 * The status fields are compared with "enable", "TwoFactor" and "SMS". securetype is read from the
 * stored security type; while a field is null, every comparison is false, so each click handler
 * takes its last branch.
 */
class VerifyAccountActivity : AppCompatActivity() {
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var securetype: String? = null
    var userKYCStatus: String? = null
    var userSMSStatus: String? = null
    var userTFAStatus: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_verify_account)
        sharedPref = SharedPreference(this)
        // The account's security type, as the status check stored it.
        securetype = sharedPref!!.getuserinfo("u_main_securityType")
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // Back navigation finishes this screen and then starts a new SettingsActivity, matching
        // onBackPressed below, so both exits land on Settings.
        findViewById<ImageView>(R.id.verifyback).setOnClickListener {
            finish()
            val io = Intent(this@VerifyAccountActivity, SettingsActivity::class.java)
            startActivity(io)
        }
        findViewById<ConstraintLayout>(R.id.sms_layout).setOnClickListener {
            // With TFA enabled, SMS cannot be chosen directly: the user is sent to the TFA screen
            // with "tfachange" = "1" and no radio button changes.
            if (userTFAStatus == "enable") {
                Toast.makeText(
                    this@VerifyAccountActivity,
                    getString(R.string.enaablesms),
                    Toast.LENGTH_LONG
                ).show()
                val i = Intent(this@VerifyAccountActivity, TFA_VerificationActivity::class.java)
                i.putExtra("tfachange", "1")
                startActivity(i)
            } else {
                findViewById<RadioButton>(R.id.authenticator_button).setChecked(false)
                findViewById<RadioButton>(R.id.smsverify_button).setChecked(true)
                findViewById<RadioButton>(R.id.noneverify_button).setChecked(false)
                val i = Intent(this@VerifyAccountActivity, VerifyPhoneActivity::class.java)
                // VerifyPhoneActivity reads "statusenable": "enable" labels its button as disable
                // and makes it request "disable"; any other value, null included, gives "enable".
                i.putExtra("statusenable", userSMSStatus)
                startActivity(i)
            }
        }
        findViewById<ConstraintLayout>(R.id.authenticator_layout).setOnClickListener {
            // Mirrors the SMS row: an enabled SMS method must be handled first, so the user goes
            // to the phone screen instead of the TFA screen.
            if (userSMSStatus == "enable") {
                Toast.makeText(
                    this@VerifyAccountActivity,
                    getString(R.string.enaabletfa),
                    Toast.LENGTH_LONG
                ).show()
                val i = Intent(this@VerifyAccountActivity, VerifyPhoneActivity::class.java)
                // On the phone screen "tfachange" = "1" makes a successful request open the OTP
                // screen with "tfasms" = "1" instead of "nonestatus".
                i.putExtra("tfachange", "1")
                i.putExtra("statusenable", userSMSStatus)
                startActivity(i)
            } else {
                findViewById<RadioButton>(R.id.authenticator_button).setChecked(true)
                findViewById<RadioButton>(R.id.smsverify_button).setChecked(false)
                findViewById<RadioButton>(R.id.noneverify_button).setChecked(false)
                val i = Intent(this@VerifyAccountActivity, TFA_VerificationActivity::class.java)
                startActivity(i)
            }
        }
        findViewById<ConstraintLayout>(R.id.none_layout).setOnClickListener {
            // The None radio button is checked before branching, so it shows as selected even when
            // the user is redirected to disable the current method.
            findViewById<RadioButton>(R.id.authenticator_button).setChecked(false)
            findViewById<RadioButton>(R.id.smsverify_button).setChecked(false)
            findViewById<RadioButton>(R.id.noneverify_button).setChecked(true)
            if (securetype == "TwoFactor") {
                Toast.makeText(
                    this@VerifyAccountActivity,
                    getString(R.string.disable_tfa),
                    Toast.LENGTH_LONG
                ).show()
                // The current method must be turned off through its own screen; "nonestatus" = "1"
                // is passed, and this screen finishes so it is not returned to.
                val i = Intent(this@VerifyAccountActivity, TFA_VerificationActivity::class.java)
                i.putExtra("nonestatus", "1")
                startActivity(i)
                finish()
            } else if (securetype == "SMS") {
                Toast.makeText(
                    this@VerifyAccountActivity,
                    getString(R.string.disable_sms),
                    Toast.LENGTH_LONG
                ).show()
                val i = Intent(this@VerifyAccountActivity, VerifyPhoneActivity::class.java)
                i.putExtra("statusenable", userSMSStatus)
                i.putExtra("nonestatus", "1")
                startActivity(i)
                finish()
            } else {
                // With no recognised security type, NoneActivity opens directly and this screen
                // stays on the back stack.
                val i = Intent(this@VerifyAccountActivity, NoneActivity::class.java)
                startActivity(i)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        commonclass!!.networkCheck(this).register()
    }

    override fun onBackPressed() {
        finish()
        val `in` = Intent(this@VerifyAccountActivity, SettingsActivity::class.java)
        startActivity(`in`)
    }
}
