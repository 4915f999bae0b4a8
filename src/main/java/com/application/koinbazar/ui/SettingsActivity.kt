/*
 * Runs the account settings screen. It fills the header from stored user details and gives each
 * settings row a handler that opens another screen with a slide animation, disabling the row for a
 * second against double taps. Each onResume calls profile_Status, whose response sets the KYC and
 * bank fields that the verify and add-bank handlers branch on; until it arrives they see defaults.
 * Logout and deletion share one path: confirm dialog, POST with stored id and token, then on a
 * "success" code clear four database tables and many preference keys, keep remember-me entries,
 * and go to login.
 */
package com.application.koinbazar.ui

import android.app.ActivityOptions
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UserProfile
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class SettingsActivity : AppCompatActivity() {

    /**
     * Companion fields belong to the class, not to one screen instance. sharedPref is rebuilt in
     * onCreate and again in each onResume, so every later use reads the most recent instance.
     * Nothing in this class assigns mobile, so the add_kyc handler passes whatever value was last
     * stored there from outside, or null.
     */
    companion object {
        var sharedPref: SharedPreference? = null
        var mobile: String? = null
    }

    var TAG: String = "SettingsActivity"
    var commonclass: Commonclass? = null
    lateinit var database: MarketDatabase
    /**
     * The version label is built from this literal, not read from the installed package, so it
     * changes only when this string is edited.
     */
    val versionName: String = "3.0.70"
    /**
     * isRemember, useremail and password only carry the remember-me state across the preference
     * wipe during logout or deletion; they are filled just before the wipe and written back just
     * after it.
     */
    var isRemember: Boolean = false
    var useremail: String = ""
    var password: String = ""
    /**
     * Filled from the status response; it stays null until the first successful profile_Status
     * call, so the KYC extra sent before then is null.
     */
    var kycVerifiedText: String? = null
    var shufti_call: String? = null
    var bank_counts: String? = null
    var bankStatus: String? = null
    var kycAdhaar_status: String? = null
    /**
     * Starts as "-1", which matches neither "0" nor "1". Until the status response arrives, an
     * India user's tap on the verify row or the add-bank row starts nothing from the India branch.
     */
    var indian_auto_kyc: String = "-1"
    var aml_status: String? = null
    var profileStatus: String? = null
    var ipAddress: String? = null
    var kycRejectedReason: String? = null

    var popup: ServerMaintanence_BottomFragment = ServerMaintanence_BottomFragment()
    /**
     * Set only inside the profile_Status success path, from the stored u_country value. While it
     * is still null, the KYC routing in both click handlers falls into the non-India branch.
     */
    var country: String? = null

    lateinit var userProfile: UserProfile
    var tag: Int = 0
    var backround_service : Boolean?= false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_settings)

        // Preferences and the helper object must exist before the theme check and the header fill
        // below, which read through sharedPref.
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // An empty or missing theme and the value "light" both request dark status-bar icons; any
        // other stored theme leaves the window's default flags.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else if (sharedPref!!.getthme("theme") == "light") {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        database = MarketDatabase.getInstance(this)
        // Read once here for the click handlers; onResume reads it again so a profile completed on
        // another screen is seen on return.
        profileStatus = sharedPref!!.getuserinfo("u_profileStatus")

        // Any exception while filling the header is swallowed, leaving those three fields with
        // their layout text.
        try {
            findViewById<TextView>(R.id.settings_name).text = sharedPref!!.getuserinfo("u_firstname")
            findViewById<TextView>(R.id.settings_email).text = sharedPref!!.getuserinfo("u_email")
            findViewById<TextView>(R.id.settings_mobile).text = sharedPref!!.getuserinfo("u_phone")
        } catch (e: Exception) {

        }
        findViewById<TextView>(R.id.version).text = "Version - " + versionName

        // When the device is not on Wi-Fi the reported address is 0, which the formatter renders
        // as 0.0.0.0.
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Get the Wi-Fi network information (including the IP address)
        val wifiInfo = wifiManager.connectionInfo

        // Get the IP address from the Wi-Fi network information
        ipAddress = Formatter.formatIpAddress(wifiInfo.ipAddress)

        // Routing for the verify-account row. Example: profileStatus "1", country "India",
        // indian_auto_kyc "0", kycAdhaar_status "1" opens IndianKYC; the same with
        // kycAdhaar_status "0" opens IndianKYC_Old; indian_auto_kyc "1" opens SupportActivity; any
        // other country opens KYC_VerificationActivity. A profileStatus other than "1", including
        // null, shows a toast and opens ProfileActivity.
        findViewById<ConstraintLayout>(R.id.verify_acc_cons).setOnClickListener {
            // Disabling the row first and letting delayClick re-enable it after 1000 ms stops a
            // fast second tap from starting the same screen twice; the other rows below repeat
            // this pattern.
            findViewById<ConstraintLayout>(R.id.verify_acc_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.verify_acc_cons))

            if (profileStatus == "1") {
                if (country == "India") {
                    Log.d("KYC-STATUS", "IF: " + country)
                    if (indian_auto_kyc == "0") {
                        // The two kycAdhaar_status checks are separate ifs; since one string
                        // cannot equal both "0" and "1", at most one screen opens, and any other
                        // value opens neither.
                        if (kycAdhaar_status == "0") {
                            val intent = Intent(this, com.application.koinbazar.ui.IndianKYC_Old::class.java)
                            val options = ActivityOptions.makeCustomAnimation(
                                this,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            intent.putExtra("kycVerifiedText", kycVerifiedText)
                            startActivity(intent, options.toBundle())
                        }
                        if (kycAdhaar_status == "1") {
                            val intent = Intent(this, com.application.koinbazar.ui.IndianKYC::class.java)
                            val options = ActivityOptions.makeCustomAnimation(
                                this,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            intent.putExtra("kycVerifiedText", kycVerifiedText)

                            startActivity(intent, options.toBundle())
                        }
                    }
                    // Unlike the other KYC targets, this start passes no animation bundle and no
                    // kycVerifiedText extra.
                    if (indian_auto_kyc == "1") {
                        startActivity(Intent(this, SupportActivity::class.java))
                    }
                } else {
                    Log.d("KYC-STATUS", "Else  " + country)
                    val intent = Intent(this, KYC_VerificationActivity::class.java)
                    val options = ActivityOptions.makeCustomAnimation(
                        this,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                    intent.putExtra("kycVerifiedText", kycVerifiedText)

                    startActivity(intent, options.toBundle())
                }
            } else {
                Toast.makeText(this, "Complete your profile to Verify KYC", Toast.LENGTH_LONG)
                    .show()
                startActivity(
                    Intent(
                        this,
                        ProfileActivity::class.java
                    ),ActivityOptions.makeCustomAnimation(
                        this,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    ).toBundle()
                )
            }
        }

        // The coin list and the support row both open Webviewjava; the "page" extra chooses the
        // content, "list" here and "create" for support.
        findViewById<ConstraintLayout>(R.id.coin_list_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.coin_list_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.coin_list_cons))
            val intent = Intent(this, Webviewjava::class.java)
            intent.putExtra("page","list")
            startActivity(intent,ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle() )}
        findViewById<ConstraintLayout>(R.id.security_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.security_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.security_cons))
            startActivity(Intent(this, SecurityActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        // This row opens NotificationActivity. delayClick is posted twice, so two re-enable
        // callbacks run after about one second; the end state is the same enabled row.
        findViewById<ConstraintLayout>(R.id.pro_trade_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.pro_trade_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.pro_trade_cons))
            delayClick(findViewById<ConstraintLayout>(R.id.pro_trade_cons))
            startActivity(Intent(this, NotificationActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        // This row finishes the settings screen after starting ThemeActivity, so backing out of
        // the theme screen does not return here.
        findViewById<ConstraintLayout>(R.id.appear_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.appear_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.appear_cons))
            startActivity(Intent(this, ThemeActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
            finish()
        }

        findViewById<ConstraintLayout>(R.id.down_trade_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.down_trade_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.down_trade_cons))
            startActivity(Intent(this, DownloadTradeActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.activty_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.activty_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.activty_cons))
            startActivity(Intent(this, ActivityLogs::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.lang_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.lang_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.lang_cons))
            startActivity(Intent(this, LanguageActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())

        }
        // The back arrow does the same as onBackPressed: it opens HomeActivity with the
        // "home_page" extra and clear flags, then finishes this screen.
        findViewById<ImageView>(R.id.settingsback).setOnClickListener {
            val intent = Intent(
                this,
                HomeActivity::class.java
            )
            intent.putExtra("theme", "home_page")
            val options = ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent, options.toBundle())
            finish()
        }


        // Corporate KYC opens without the slide animation and finishes this screen, so returning
        // from it does not land here.
        findViewById<ConstraintLayout>(R.id.corporate_kyc_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.corporate_kyc_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.corporate_kyc_cons))
            startActivity(Intent(this, IndianCorporate::class.java))
            finish()
        }
        findViewById<ConstraintLayout>(R.id.trade_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.trade_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.trade_cons))
            startActivity(Intent(this, TradeSettingsActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.tradecontest_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.tradecontest_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.tradecontest_cons))
            startActivity(Intent(this, TradeContest::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.support_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.support_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.support_cons))
            val intent =Intent(this,Webviewjava::class.java)
            intent.putExtra("page","create")
            startActivity(intent,ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.fee_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.fee_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.fee_cons))
            startActivity(Intent(this, FeesActivity::class.java), ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.logout_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.logout_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.logout_cons))
            lougoutPopup()
        }

        // This label shows the chosen currency, written in onResume; tapping it opens the currency
        // preference screen.
        findViewById<TextView>(R.id.inr_txt).setOnClickListener {
            findViewById<TextView>(R.id.inr_txt).isEnabled = false
            delayClick(findViewById<TextView>(R.id.inr_txt))
            startActivity(Intent(this, CurrencyPreferenceActivity::class.java))
        }
        findViewById<TextView>(R.id.add_kyc).setOnClickListener {
            findViewById<TextView>(R.id.add_kyc).isEnabled = false
            delayClick(findViewById<TextView>(R.id.add_kyc))

            val intent  = Intent(this, KYC_VerificationActivity::class.java)
            intent.putExtra("phone", mobile )
            startActivity(intent)

        }
        // Add-bank routing. Only a profileStatus of exactly "0" goes to the profile screen; null
        // or "1" go on to the KYC check. When kycVerifiedText is anything but "Verified",
        // including null before the status loads, the same India/other KYC tree as the verify row
        // runs; only "Verified" opens BankListingActivity.
        findViewById<ConstraintLayout>(R.id.add_bank).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.add_bank).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.add_bank))

            if (profileStatus == "0") {
                Toast.makeText(this, this.resources.getString(R.string.verifyprofile), Toast.LENGTH_LONG).show()
                startActivity(Intent(this, ProfileActivity::class.java),ActivityOptions.makeCustomAnimation(
                    this,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left

                ).toBundle())
            }else if (kycVerifiedText != "Verified") {


                if (country == "India") {
                    if (indian_auto_kyc == "0") {
                        if (kycAdhaar_status == "1") startActivity(
                            Intent(
                                this,
                                IndianKYC::class.java
                            ), ActivityOptions.makeCustomAnimation(
                                this,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left

                            ).toBundle()
                        )
                        if (kycAdhaar_status == "0") {
                            startActivity(
                                Intent(
                                    this,
                                    IndianKYC_Old::class.java
                                ), ActivityOptions.makeCustomAnimation(
                                    this,
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left

                                ).toBundle()
                            )
                        }
                    }
                    if (indian_auto_kyc == "1") {
                        startActivity(Intent(this, SupportActivity::class.java))
                    }


                } else {
                    startActivity(
                        Intent(
                            this,
                            KYC_VerificationActivity::class.java
                        ), ActivityOptions.makeCustomAnimation(
                            this,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left

                        ).toBundle()
                    )
                }
                // This toast follows whichever branch ran above, so it also shows when no screen
                // started, for example with indian_auto_kyc still at "-1".
                Toast.makeText(this, this.resources.getString(R.string.verifykyc), Toast.LENGTH_LONG).show()
            }else{
                startActivity(Intent(this, BankListingActivity::class.java))
            }
        }

        findViewById<ConstraintLayout>(R.id.referral_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.referral_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.referral_cons))
            startActivity(Intent(this, ReferralLinkActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }

        // This row shows a new Follow_Bottom sheet on each tap and, unlike the other rows, is not
        // disabled between taps.
        findViewById<ConstraintLayout>(R.id.follow_cons).setOnClickListener {
            val bottomFollow = Follow_Bottom()
            bottomFollow.show(supportFragmentManager, "popup")
        }

        findViewById<ConstraintLayout>(R.id.about_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.about_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.about_cons))
            startActivity(Intent(this, AboutusActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }

        findViewById<ConstraintLayout>(R.id.profile_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.profile_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.profile_cons))
            startActivity(Intent(this, ProfileActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.downloadtrae_cons).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.downloadtrae_cons).isEnabled = false
            delayClick(findViewById<ConstraintLayout>(R.id.downloadtrae_cons))
            startActivity(Intent(this, DownloadTradeActivity::class.java),ActivityOptions.makeCustomAnimation(
                this,
                R.anim.slide_in_right,
                R.anim.slide_out_left

            ).toBundle())
        }
        findViewById<ConstraintLayout>(R.id.rateus_cons).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.application.koinbazar")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                openWebPage("https://play.google.com/store/apps/details?id=com.application.koinbazar")
            }
        }


    }

    /**
     * Back does not call super; it replaces normal back navigation with a start of HomeActivity
     * using the clear flags, then finishes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(
            this,
            HomeActivity::class.java
        )
        intent.putExtra("theme", "home_page")
        val options = ActivityOptions.makeCustomAnimation(
            this,
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent, options.toBundle())
        finish()
    }

    /**
     * Runs on first show and on every return, so the KYC and bank state is fetched again each
     * time. Every step sits in one try, so an exception here, including a JSONException while
     * profile_Status builds its body, is skipped silently and the rest of this block does not run.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        try {
            sharedPref = SharedPreference(this)
            // Refreshed before profile_Status so the click handlers use the profile flag saved by
            // any screen visited meanwhile.
            profileStatus = sharedPref!!.getuserinfo("u_profileStatus")
            profile_Status()
            // With no stored currency the label falls back to "INR"; otherwise it shows the stored
            // value as is.
            if (sharedPref!!.getCurrency("currency").isNullOrEmpty()) {
                findViewById<TextView>(R.id.inr_txt).text = "INR"
            } else {
                findViewById<TextView>(R.id.inr_txt).text = sharedPref!!.getCurrency("currency")
            }
            commonclass!!.networkCheck(this).register()

        } catch (e: Exception) {
        }

    }

    /**
     * Sets the header from the login flag: only the exact string "true" gives black text and keeps
     * the stored details; null, empty or any other value, including the "false" written at logout,
     * greys the three fields and replaces them with "Login".
     */
    fun checkValues() {
        if (sharedPref!!.getloginstatus("loginstatus").isNullOrEmpty()) {
            findViewById<TextView>(R.id.settings_name)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_email)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_mobile)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_name).text = "Login"
            findViewById<TextView>(R.id.settings_email).text = "Login"
            findViewById<TextView>(R.id.settings_mobile).text = "Login"

        } else if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            findViewById<TextView>(R.id.settings_name)
                .setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.settings_email)
                .setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.settings_mobile)
                .setTextColor(resources.getColor(R.color.black))
        } else {
            findViewById<TextView>(R.id.settings_name)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_email)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_mobile)
                .setTextColor(resources.getColor(R.color.grey))
            findViewById<TextView>(R.id.settings_name).text = "Login"
            findViewById<TextView>(R.id.settings_email).text = "Login"
            findViewById<TextView>(R.id.settings_mobile).text = "Login"

        }
    }

    /**
     * Fetches account status and applies it to this screen. The profile, verify and add-bank rows
     * are made non-clickable first and re-enabled by the response; the error listener re-enables
     * none of them, so they stay non-clickable until a later onResume succeeds. On status "1" it
     * stores KYC and bank fields in preferences and in this activity; any other status is treated
     * as an expired session.
     */
    @Throws(JSONException::class)
    fun profile_Status() {

        findViewById<ConstraintLayout>(R.id.profile_cons).setClickable(false)
        findViewById<ConstraintLayout>(R.id.verify_acc_cons).setClickable(false)
        findViewById<ConstraintLayout>(R.id.add_bank).setClickable(false)


        // The body is built here from the stored id and token. The empty jreq passed to the
        // constructor is non-null, which makes Volley's constructor pick POST; getBody below then
        // sends this JSON text instead of jreq.
        val obj = JSONObject()
        val user_id = sharedPref!!.getID("loginId")
        val token = sharedPref!!.getToken("token")
        System.out.println("user_id---" + user_id)

        obj.put("user_id", user_id)
        obj.put("token", token)
        obj.put("deviceType", "android")

        val requestBody = obj.toString()
        val requestUrl = Api.STATUS_CHECK
        val jreq = JSONObject()

        val sendObjReq = object : JsonObjectRequest(
            requestUrl,
            jreq,
            Response.Listener { response ->


                if (response != null) {
                    // Only the profile and add-bank rows are re-enabled here; the verify row's
                    // clickability is decided by the KYC branch further down.
                    findViewById<ConstraintLayout>(R.id.profile_cons).setClickable(true)
                    findViewById<ConstraintLayout>(R.id.add_bank).setClickable(true)
                    // optString gives "" for a missing status, so only an explicit "1" takes the
                    // parse path; for example {"status":"0"} leads to the session-expired branch.
                    val status = response!!.optString("status")
                    if (status == "1") {
                        // Unlike optString, getJSONObject throws JSONException when "data" or
                        // "security" is absent, and this listener has no catch around it.
                        val data = response!!.getJSONObject("data")
                        val security = data.getJSONObject("security")
                        // optString returns "" rather than null for a missing key, so after this
                        // line kycVerifiedText is non-null and the !! in the next line holds; the
                        // same applies to the other fields stored below.
                        kycVerifiedText = security.optString("kycVerifiedText");
                        sharedPref!!.setuserinfo("u_kycVerifiedText", kycVerifiedText!!)

                        kycRejectedReason = security.optString("kycRejectedReason");
                        sharedPref!!.setuserinfo("u_kycRejectedReason", kycRejectedReason!!)

                        shufti_call = security.optString("llaCitfuhs");
                        sharedPref!!.setuserinfo("u_shufti_call", shufti_call!!)
                        sharedPref!!.setuserinfo(
                            "u_main_securityType",
                            security.optString("securityType")
                        )

                        bankStatus = security.optString("bankStatus");
                        security.optString("upiStatus");
                        bank_counts = security.optString("bank_counts")

                        kycAdhaar_status = security.optString("kycAdhaar_status");
                        sharedPref!!.setuserinfo("u_kycAdhaar_status", kycAdhaar_status!!)
                        indian_auto_kyc = security.optString("indian_auto_kyc");
                        sharedPref!!.setuserinfo("indian_auto_kyc", indian_auto_kyc)

                        aml_status = security.optString("kycAml_status").toString()
                        sharedPref!!.setuserinfo("u_aml_status", aml_status!!)

                        sharedPref!!.setuserinfo("u_bank_counts", bank_counts!!)

                        // The bank label shows the server text, then is coloured: "Verified"
                        // green, "Rejected" red, "Unverified" replaced by "Add Bank Account" in
                        // the primary colour, any other value kept in the primary colour.
                        findViewById<TextView>(R.id.tv_bankstatus).setText(bankStatus);

                        if (bankStatus == "Verified") {
                            findViewById<TextView>(R.id.tv_bankstatus).setTextColor(
                                resources.getColor(
                                    R.color.green
                                )
                            )
                        } else if (bankStatus == "Rejected") {
                            findViewById<TextView>(R.id.tv_bankstatus).setTextColor(resources.getColor(R.color.red))
                        } else {
                            if (bankStatus == "Unverified") {
                                findViewById<TextView>(R.id.tv_bankstatus).setText("Add Bank Account")
                                findViewById<TextView>(R.id.tv_bankstatus).setTextColor(
                                    resources.getColor(
                                        R.color.colorPrimary
                                    )
                                )
                            } else findViewById<TextView>(R.id.tv_bankstatus).setTextColor(
                                resources.getColor(
                                    R.color.colorPrimary
                                )
                            )
                        }

                        findViewById<TextView>(R.id.kycstat_result).setText(kycVerifiedText);


                        // Country comes from preferences, not from this response. The add-bank row
                        // is shown only for "India" and hidden for any other value, including
                        // null.
                        country = sharedPref!!.getuserinfo("u_country")
                        if (country == "India") {
                            findViewById<ConstraintLayout>(R.id.add_bank).visibility = View.VISIBLE
                        } else findViewById<ConstraintLayout>(R.id.add_bank).visibility = View.GONE


                        // KYC label colour and verify-row access: "Verified" is green, hides the
                        // arrow and keeps the row non-clickable; "Pending", "Rejected" and any
                        // other text make the row clickable, with red for "Rejected" and the
                        // primary colour for the rest.
                        if (kycVerifiedText == "Verified") {


                            findViewById<ImageView>(R.id.kyc_arrow).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.verify_acc_cons).setClickable(false)

                            findViewById<TextView>(R.id.kycstat_result)
                                .setTextColor(resources.getColor(R.color.green))
                        } else if (kycVerifiedText == "Pending") {

                            findViewById<ConstraintLayout>(R.id.verify_acc_cons).setClickable(true)
                            findViewById<TextView>(R.id.kycstat_result).setTextColor(
                                resources.getColor(
                                    R.color.colorPrimary
                                )
                            )

                        } else if (kycVerifiedText == "Rejected") {


                            findViewById<ConstraintLayout>(R.id.verify_acc_cons).setClickable(true)
                            findViewById<TextView>(R.id.kycstat_result).setTextColor(
                                resources.getColor(
                                    R.color.red
                                )
                            )

                        }else {
                            findViewById<ConstraintLayout>(R.id.verify_acc_cons).setClickable(true)
                            findViewById<TextView>(R.id.kycstat_result).setTextColor(
                                resources.getColor(
                                    R.color.colorPrimary
                                )
                            )
                        }

                    } else {
                        // A non-"1" status is read as an expired session: the user is sent to
                        // LoginActivity and this screen finishes.
                        Toast.makeText(this, "Session Expired!", Toast.LENGTH_LONG).show()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                }
            },
            Response.ErrorListener {
                // A network or server error closes any dialog the helper holds and shows a toast;
                // no field or row state changes.
                commonclass!!.clossDialogue(this)
                Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
            }

        ) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        // The retry policy sets a 0 ms initial timeout, at most one retry, and a backoff
        // multiplier of 1.0.
        sendObjReq.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        Appclass.queue(this).add(sendObjReq)

    }

    /**
     * Builds the logout confirmation. setCancelable(false) means back presses and outside taps do
     * not close it, so only the two buttons dismiss it. The logout button dismisses and starts
     * Successlogout; cancel only dismisses. Each listener is attached only when its view exists in
     * logout_popup.
     */
    fun lougoutPopup() {
        val dialog = Dialog(
            this
        )
        // The window animation is set on the dialog window before the content view and show, so
        // the dialog opens with SlideDialogAnimation.
        dialog.window!!.attributes.windowAnimations = R.style.SlideDialogAnimation
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.logout_popup)
        if (dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog!!.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        dialog!!.show()
        val btn_retry = dialog!!.findViewById<TextView?>(R.id.logout_btn)
        if (btn_retry != null) {
            btn_retry!!.setOnClickListener(
                View.OnClickListener {
                    dialog!!.dismiss()
                    try {
                        Successlogout()
                    } catch (anfe: ActivityNotFoundException) {
                    }
                })
        }
        val cancel = dialog!!.findViewById<TextView?>(R.id.cancel_btn)
        if (cancel != null) {
            cancel!!.setOnClickListener(
                View.OnClickListener {
                    dialog!!.dismiss()
                    try {
                        dialog!!.dismiss()
                    } catch (anfe: ActivityNotFoundException) {
                    }
                })
        }
    }
    /**
     * Same dialog structure as the logout popup, using delete_layout and Button views; the delete
     * button dismisses and calls deleteAccount, and cancel only dismisses.
     */
    fun deletePopup() {
        val dialog = Dialog(
            this
        )
        dialog.window!!.attributes.windowAnimations = R.style.SlideDialogAnimation
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.delete_layout)
        if (dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog!!.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        dialog!!.show()
        val btn_retry = dialog!!.findViewById<Button?>(R.id.delete_btn)
        if (btn_retry != null) {
            btn_retry!!.setOnClickListener(
                View.OnClickListener {
                    dialog!!.dismiss()
                    try {
                        deleteAccount()
                    } catch (anfe: ActivityNotFoundException) {
                    }
                })
        }
        val cancel = dialog!!.findViewById<Button?>(R.id.cancel_btn_d)
        if (cancel != null) {
            cancel!!.setOnClickListener(
                View.OnClickListener {
                    dialog!!.dismiss()
                    try {
                        dialog!!.dismiss()
                    } catch (anfe: ActivityNotFoundException) {
                    }
                })
        }
    }

    /**
     * Logs the user out on the server and, on success, clears local state. A loader is shown first
     * and closed by every response and error path. The POST body carries user_id and token as JSON
     * text through getBody.
     */
    private fun Successlogout() {
        commonclass!!.loaderViewdd(this)
        val obj = JSONObject()
        obj.put("user_id", sharedPref!!.getID("loginId"))
        obj.put("token", sharedPref!!.getToken("token"))
        val requestBody = obj.toString()
        val requestUrl = Api.LOGOUT
        val sendObjReq = object : StringRequest(
            Request.Method.POST,
            requestUrl, Response.Listener { response ->
                if (response != null) {

                    try {
                        commonclass!!.clossDialogue(this)
                        val jsonObject = JSONObject(response)
                        // The status is read from "responseCode" and the text from "message". A
                        // body missing both matches no branch, and the user stays here. A body
                        // that is not JSON throws, and the catch closes the loader and shows a toast.
                        val status = jsonObject.optString("responseCode")
                        val message = jsonObject.optString("message")
                        // The messages "Invalid User" and "Sorry, Please Try again!" each send the
                        // user to LoginActivity even when the response code is not "success".
                        if (message?.contentEquals("Invalid User") == true) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }
                        if (message?.contentEquals("Sorry, Please Try again!") == true) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }
                        if (status.contentEquals("success") == true) {
                            // The four table clears run in a coroutine on GlobalScope and are not
                            // awaited; the preference removals and the move to LoginActivity below
                            // proceed at once.
                            GlobalScope.launch {
                                database.coinListDao().DeleteAll()
                                database.appNotificationDao().DeleteAll()
                                database.appTransactionDao().DeleteAll()
                                database.cryptoNewsDao().DeleteAll()
                            }

                            // Writing "false" makes checkValues treat the user as logged out,
                            // since only "true" counts as logged in there.
                            sharedPref!!.setloginstatus("loginstatus", "false")
                            // Each key is removed with its own apply(); these cover PIN and
                            // fingerprint settings, cached profile fields, currency, and the
                            // stored login id and token.
                            sharedPref!!.editor.remove("pinstatus").apply()
                            sharedPref!!.editor.remove("fingerstatus").apply()
                            sharedPref!!.editor.remove("fingerpin").apply()
                            sharedPref!!.editor.remove("isCheckedFinger").apply()
                            sharedPref!!.editor.remove("pin").apply()
                            sharedPref!!.editor.remove("pins").apply()
                            sharedPref!!.editor.remove("pin_starts").apply()


                            sharedPref!!.editor.remove("currency").apply()
                            sharedPref!!.editor.remove("p_username").apply()
                            sharedPref!!.editor.remove("p_firstname").apply()
                            sharedPref!!.editor.remove("p_middlename").apply()
                            sharedPref!!.editor.remove("p_lastname").apply()
                            sharedPref!!.editor.remove("p_dob").apply()
                            sharedPref!!.editor.remove("p_mobile").apply()
                            sharedPref!!.editor.remove("p_zipcode").apply()
                            sharedPref!!.editor.remove("p_address").apply()
                            sharedPref!!.editor.remove("gender").apply()
                            sharedPref!!.editor.remove("u_firstname").apply()
                            sharedPref!!.editor.remove("u_lastname").apply()
                            sharedPref!!.editor.remove("u_address").apply()
                            sharedPref!!.editor.remove("u_img").apply()
                            sharedPref!!.editor.remove("u_country").apply()
                            sharedPref!!.editor.remove("askpin").apply()
                            sharedPref!!.editor.remove("isChecked").apply()
                            sharedPref!!.editor.remove("loginId").apply()
                            sharedPref!!.editor.remove("token").apply()

                            // Remember-me values are read before the koinbazr file is cleared
                            // below and written back through sharedPref after it, so those entries
                            // are re-created after the wipe. Example: RememberMe "on" restores
                            // "on" plus the email and password; any other value writes "off".
                            if (sharedPref!!.getStringData("RememberMe") == "on") {
                                isRemember = true
                                useremail = sharedPref!!.getStringData("RememberMeemail")!!
                                password = sharedPref!!.getStringData("RememberMepassword")!!

                            } else {
                                isRemember = false
                            }

                            // Remove shared preferences
                            val socialLogin = this.getSharedPreferences(
                                "koinbazr",
                                Context.MODE_PRIVATE
                            )
                            socialLogin.edit().clear().apply()
                            if (isRemember) {
                                sharedPref!!.setStringData("RememberMe", "on")
                                sharedPref!!.setStringData("RememberMeemail", useremail)
                                sharedPref!!.setStringData("RememberMepassword", password)
                            } else {
                                sharedPref!!.setStringData("RememberMe", "off")
                            }





                            // Both logout flags are set after the wipe, so they are written after
                            // the clear of the koinbazr file and not erased by it.
                            sharedPref!!.setIsloggedout("isLogout", true)
                            sharedPref!!.setIsloggedout("loginback", true)
                            Toast.makeText(this, "Logged Out Successfully", Toast.LENGTH_LONG)
                                .show()
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                            if (message?.contentEquals("Invalid User") == true) {
                                startActivity(Intent(this, LoginActivity::class.java))
                                finish()
                            }

                        }

                    } catch (Ex: Exception) {

                        commonclass!!.clossDialogue(this)
                        Toast.makeText(this, "Logout failed, please try again", Toast.LENGTH_LONG).show()
                    }
                }
            },
            Response.ErrorListener {
                // A failed request only closes the loader; no message is shown and the user stays
                // on this screen.
                commonclass!!.clossDialogue(this)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        Appclass.queue(this).add(sendObjReq)
    }

    /**
     * Deletes the account on the server through DELETE_ACCOUNT and, on a "success" code, clears
     * the same four tables and the same preference keys as Successlogout, keeps remember-me
     * entries, shows a deactivation toast and opens LoginActivity.
     */
    private fun deleteAccount() {
        commonclass!!.loaderViewdd(this)
        val obj = JSONObject()
        obj.put("user_id", sharedPref!!.getID("loginId"))
        obj.put("token", sharedPref!!.getToken("token"))
        val requestBody = obj.toString()
        val requestUrl = Api.DELETE_ACCOUNT
        val sendObjReq = object : StringRequest(
            Request.Method.POST,
            requestUrl, Response.Listener { response ->
                if (response != null) {

                    try {
                        commonclass!!.clossDialogue(this)
                        // As in Successlogout, the status comes from "responseCode" and the text
                        // from "message"; "Invalid User" or "Sorry, Please Try again!" sends the
                        // user to LoginActivity whatever the code.
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.optString("responseCode")
                        val message = jsonObject.optString("message")
                        if (message?.contentEquals("Invalid User") == true) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }
                        if (message?.contentEquals("Sorry, Please Try again!") == true) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }
                        if (status.contentEquals("success") == true) {
                            GlobalScope.launch {
                                database.coinListDao().DeleteAll()
                                database.appNotificationDao().DeleteAll()
                                database.appTransactionDao().DeleteAll()
                                database.cryptoNewsDao().DeleteAll()
                            }


                            sharedPref!!.setloginstatus("loginstatus", "false")
                            sharedPref!!.editor.remove("fingerstatus").apply()
                            sharedPref!!.editor.remove("fingerpin").apply()
                            sharedPref!!.editor.remove("isCheckedFinger").apply()
                            sharedPref!!.editor.remove("pinstatus").apply()
                            sharedPref!!.editor.remove("pin").apply()
                            sharedPref!!.editor.remove("pins").apply()
                            sharedPref!!.editor.remove("pin_starts").apply()


                            sharedPref!!.editor.remove("currency").apply()
                            sharedPref!!.editor.remove("p_username").apply()
                            sharedPref!!.editor.remove("p_firstname").apply()
                            sharedPref!!.editor.remove("p_middlename").apply()
                            sharedPref!!.editor.remove("p_lastname").apply()
                            sharedPref!!.editor.remove("p_dob").apply()
                            sharedPref!!.editor.remove("p_mobile").apply()
                            sharedPref!!.editor.remove("p_zipcode").apply()
                            sharedPref!!.editor.remove("p_address").apply()
                            sharedPref!!.editor.remove("gender").apply()
                            sharedPref!!.editor.remove("u_firstname").apply()
                            sharedPref!!.editor.remove("u_lastname").apply()
                            sharedPref!!.editor.remove("u_address").apply()
                            sharedPref!!.editor.remove("u_img").apply()
                            sharedPref!!.editor.remove("u_country").apply()
                            sharedPref!!.editor.remove("askpin").apply()
                            sharedPref!!.editor.remove("isChecked").apply()
                            sharedPref!!.editor.remove("loginId").apply()
                            sharedPref!!.editor.remove("token").apply()

                            if (sharedPref!!.getStringData("RememberMe") == "on") {
                                isRemember = true
                                useremail = sharedPref!!.getStringData("RememberMeemail")!!
                                password = sharedPref!!.getStringData("RememberMepassword")!!

                            } else {
                                isRemember = false
                            }

                            // Remove shared preferences
                            val socialLogin = this.getSharedPreferences(
                                "koinbazr",
                                Context.MODE_PRIVATE
                            )
                            socialLogin.edit().clear().apply()
                            if (isRemember) {
                                sharedPref!!.setStringData("RememberMe", "on")
                                sharedPref!!.setStringData("RememberMeemail", useremail)
                                sharedPref!!.setStringData("RememberMepassword", password)
                            } else {
                                sharedPref!!.setStringData("RememberMe", "off")
                            }





                            sharedPref!!.setIsloggedout("isLogout", true)
                            sharedPref!!.setIsloggedout("loginback", true)
                            Toast.makeText(this, "Your account has been deactivated", Toast.LENGTH_LONG)
                                .show()
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                            if (message?.contentEquals("Invalid User") == true) {
                                startActivity(Intent(this, LoginActivity::class.java))
                                finish()
                            }

                        }

                    } catch (Ex: Exception) {

                        // Unlike logout, a parse or processing error here only closes the loader
                        // and shows no message.
                        commonclass!!.clossDialogue(this)
                    }
                }
            },
            Response.ErrorListener {
                // A failed request only closes the loader and leaves the user on this screen.
                commonclass!!.clossDialogue(this)
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        Appclass.queue(this).add(sendObjReq)
    }


    /**
     * Opens a URL with the default viewer. Any exception, such as no app able to handle the link,
     * is swallowed and nothing is shown.
     */
    fun openWebPage(url: String) {
        try {
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * The no-argument Handler posts to the calling thread's looper; from a click listener that is
     * the main thread, so the view is re-enabled there after 1000 ms.
     */
    fun delayClick(view: View) {
        Handler().postDelayed({
            view.isEnabled = true
        }, 1000)
    }

    fun maskEmail(email: String): String {
        // The escaped dollar is the end-of-input anchor; the lookahead makes the second match stop
        // before the last dot, so with several domain dots everything up to the final one is
        // masked.
        val emailMask = email.replace("(?<=^.)[^@]*|(?<=@.).*(?=\\.[^.]+\$)".toRegex()) {
            "*".repeat(it.value.length)
        }
        return emailMask
    }

}
