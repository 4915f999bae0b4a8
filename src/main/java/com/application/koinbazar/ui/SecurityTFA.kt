/*
 * Shows the account's current verification method as three mutually exclusive radio options and
 * sends the user to another screen to change it. onResume calls profile_Status, which posts the
 * user id and token to Api.STATUS_CHECK, stores several security fields in SharedPreference, sets
 * main_securityType and checks the matching radio button. Each click handler, on a radio button or
 * on the layout around it, reads main_securityType to choose between TFA_VerificationActivity and
 * EmailVerifyActivity and to pick the extras it passes. Because the status is reloaded on every
 * resume, coming back from those screens redraws the selection from the server's answer, not from
 * the last click.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Livedata.StatusViewModel
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UserProfile
import kotlin.text.Charsets
import org.json.JSONObject

class SecurityTFA : AppCompatActivity()
{
    var sharedPref: SharedPreference? = null

    var commonclass: Commonclass? = null
    var userTFAStatus: String? = null
    var userSMSStatus: String? = null
    var securetype : String? = null
    lateinit var userProfile: UserProfile
    /**
     * Only profile_Status fills this. It stays null until the first successful status response. A
     * nullable equals against a literal is false for null, so until then every click handler takes
     * its else branch or does nothing.
     */
    var main_securityType : String? = null
    /**
     * Starts as "-1" and is overwritten by optString, which yields an empty string when the key is
     * absent. The new value is also saved under the preference key "indian_auto_kyc".
     */
    var indian_auto_kyc: String = "-1"
    val statusViewModel: StatusViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_security_t_f)
        sharedPref = SharedPreference(this@SecurityTFA)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // The light status bar is used when no theme is stored or the stored theme is "light". Any
        // other stored value keeps the default flags.
        if (sharedPref!!.getthme("theme")
                .isNullOrEmpty() || sharedPref!!.getthme("theme").equals("light")
        ) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        findViewById<ImageView>(R.id.verifybacky).setOnClickListener {
            finish()
        }

        // The three radio buttons are not in a shared group, so each handler clears the other two
        // by hand to keep exactly one checked.
        findViewById<RadioButton>(R.id.authenticator_button).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = true

            // Moving away from Email goes through EmailVerifyActivity with tfachange "1". For
            // example, "Email" shows a toast and opens EmailVerifyActivity, while "TwoFactor",
            // "None" or a still-null value open TFA_VerificationActivity.
            if (main_securityType.equals("Email")) {
                Toast.makeText(this, getString(R.string.enaabletfa), Toast.LENGTH_LONG).show()
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("tfachange", "1")
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("shownone", "123")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)

            } else
            {
                findViewById<RadioButton>(R.id.authenticator_button).isChecked = true
                findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
                findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                val tfaIntent = Intent(this, TFA_VerificationActivity::class.java)
                tfaIntent.putExtra("shownone", "123")
                startActivity(tfaIntent)
                // This branch finishes the screen after starting TFA_VerificationActivity, so this
                // instance is not resumed or refreshed when that activity closes.
                finish()
            }
        }

        // Same decision as the authenticator radio button, except the else branch does not finish
        // this screen, so onResume reloads the status on return.
        findViewById<ConstraintLayout>(R.id.authenticator_layout).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = true

            if (main_securityType.equals("Email")) {
                Toast.makeText(this, getString(R.string.enaabletfa), Toast.LENGTH_LONG).show()
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("tfachange", "1")
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("shownone", "123")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)

            } else
            {
                findViewById<RadioButton>(R.id.authenticator_button).isChecked = true
                findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
                findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                val tfaIntent = Intent(this, TFA_VerificationActivity::class.java)
                tfaIntent.putExtra("shownone", "123")
                startActivity(tfaIntent)
            }
        }


        findViewById<RadioButton>(R.id.smsverify_button).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = true
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
            // When TwoFactor is active, the change goes through TFA_VerificationActivity with
            // tfachange "1". Any other value, including "None" and null, opens EmailVerifyActivity
            // directly without tfachange.
            if (main_securityType.equals("TwoFactor")) {
                Toast.makeText(this, getString(R.string.enaablesms), Toast.LENGTH_LONG).show()
                val intent = Intent(this, TFA_VerificationActivity::class.java)
                intent.putExtra("tfachange", "1")
                intent.putExtra("shownone", "123")
                startActivity(intent)
            } else {
                findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
                findViewById<RadioButton>(R.id.smsverify_button).isChecked = true
                findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("shownone", "123")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)
            }
        }


        // Disabling is verified with the method currently in force. TwoFactor goes to
        // TFA_VerificationActivity and Email goes to EmailVerifyActivity, both with nonestatus "1"
        // and shownone "0". With "None" or null, only the radio buttons change and no screen
        // opens.
        findViewById<RadioButton>(R.id.noneverify_button).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = true
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
            if (main_securityType.equals("TwoFactor")) {
                Toast.makeText(this, getString(R.string.disable_tfa), Toast.LENGTH_LONG).show()
                val intent = Intent(this, TFA_VerificationActivity::class.java)
                intent.putExtra("nonestatus", "1")
                intent.putExtra("shownone", "0")
                startActivity(intent)
            } else if (main_securityType.equals("Email")) {
                Toast.makeText(this, getString(R.string.disable_sms), Toast.LENGTH_LONG).show()
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("nonestatus", "1")
                intent.putExtra("shownone", "0")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)
            }
        }

        // Same logic as the SMS radio button handler, so the row and its button behave the same.
        findViewById<ConstraintLayout>(R.id.smss_layout).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = true
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
            if (main_securityType.equals("TwoFactor")) {
                Toast.makeText(this, getString(R.string.enaablesms), Toast.LENGTH_LONG).show()
                val intent = Intent(this, TFA_VerificationActivity::class.java)
                intent.putExtra("tfachange", "1")
                intent.putExtra("shownone", "123")
                startActivity(intent)
            } else {
                findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
                findViewById<RadioButton>(R.id.smsverify_button).isChecked = true
                findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("shownone", "123")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)
            }
        }


        // Same logic as the None radio button handler.
        findViewById<ConstraintLayout>(R.id.non_layout).setOnClickListener {
            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
            findViewById<RadioButton>(R.id.noneverify_button).isChecked = true
            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
            if (main_securityType.equals("TwoFactor")) {
                Toast.makeText(this, getString(R.string.disable_tfa), Toast.LENGTH_LONG).show()
                val intent = Intent(this, TFA_VerificationActivity::class.java)
                intent.putExtra("nonestatus", "1")
                intent.putExtra("shownone", "0")
                startActivity(intent)
            } else if (main_securityType.equals("Email")) {
                Toast.makeText(this, getString(R.string.disable_sms), Toast.LENGTH_LONG).show()
                val intent = Intent(this, EmailVerifyActivity::class.java)
                intent.putExtra("statusenable", userSMSStatus)
                intent.putExtra("nonestatus", "1")
                intent.putExtra("shownone", "0")
                intent.putExtra("from", "via_security")
                intent.putExtra("secureType", main_securityType)
                intent.putExtra("type", "tfa")
                startActivity(intent)
            }
        }
    }

    // Loads the security status and syncs the radio buttons with it
    fun profile_Status() {
        // The loader is shown before sending. The error listener closes it, and so does the
        // success listener whenever the response is non-null.
        commonclass!!.loaderViewdd(this@SecurityTFA)
        val params = JSONObject()
        params.put("user_id", sharedPref!!.getID("loginId"))
        params.put("token", sharedPref!!.getToken("token"))
        params.put("deviceType", "android")
        val requestBody = params.toString()
        // The empty JSONObject passed here is not what is sent, because getBody below returns the
        // serialized params. The server therefore receives user_id, token and deviceType.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, Api.STATUS_CHECK, JSONObject(), Response.Listener { response ->
                if (response != null) {
                    commonclass!!.clossDialogue(this@SecurityTFA)
                    // Only status "1" counts as success. Any other value is treated as an expired
                    // session.
                    if (response.optString("status").equals("1")) {
                        // getJSONObject and getString throw JSONException when a key is missing,
                        // whereas indian_auto_kyc is read with optString and tolerates its
                        // absence.
                        val data = response.getJSONObject("data")
                        val securityObject = data.getJSONObject("security")
                        val kycVerifiedText = securityObject.getString("kycVerifiedText")
                        sharedPref!!.setuserinfo("u_kycVerifiedText", kycVerifiedText)
                        // securetype and main_securityType get the same value. The value is
                        // non-null after getString, so the !! on the next line holds.
                        securetype = securityObject.getString("securityType")
                        main_securityType = securityObject.getString("securityType")
                        sharedPref!!.setuserinfo("u_main_securityType", main_securityType!!)
                        val bankStatus = securityObject.getString("bankStatus")
                        sharedPref!!.setuserinfo("u_bankStatus", bankStatus)
                        val upiStatus = securityObject.getString("upiStatus")
                        sharedPref!!.setuserinfo("u_upiStatus", upiStatus)
                        indian_auto_kyc = securityObject.optString("indian_auto_kyc")
                        sharedPref!!.setuserinfo("indian_auto_kyc",indian_auto_kyc)
                        // Maps the server value to one checked button: "TwoFactor" checks the
                        // authenticator button, "Email" the SMS button, and "None" the none
                        // button. Any other string leaves the buttons as they were.
                        if (main_securityType.equals("TwoFactor")) {
                            findViewById<RadioButton>(R.id.authenticator_button).isChecked = true
                            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
                            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                        }
                        if (main_securityType.equals("Email")) {
                            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
                            findViewById<RadioButton>(R.id.smsverify_button).isChecked = true
                            findViewById<RadioButton>(R.id.noneverify_button).isChecked = false
                        }
                        if (main_securityType.equals("None")) {
                            findViewById<RadioButton>(R.id.authenticator_button).isChecked = false
                            findViewById<RadioButton>(R.id.smsverify_button).isChecked = false
                            findViewById<RadioButton>(R.id.noneverify_button).isChecked = true
                        }

                    } else {
                        // The user is sent to LoginActivity and this screen is finished, so the
                        // status is not retried here.
                        Toast.makeText(this@SecurityTFA, "Session Expired!", Toast.LENGTH_LONG)
                            .show()
                        startActivity(Intent(this@SecurityTFA, LoginActivity::class.java))
                        finish()
                    }
                }
            }, Response.ErrorListener {
                // On a network or server error, the loader is closed and the radio buttons keep
                // their previous state.
                commonclass!!.clossDialogue(this@SecurityTFA)
                Toast.makeText(
                    this@SecurityTFA,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
            }) {
            // kb-type is "android" on every path, and kb-token is added only when an_jt_status
            // equals "1". For example, with an_ex_t empty the token is getJToken(50000), with
            // an_ex_t "300" it is getJToken(300), and with an_jt_status "0" only kb-type is sent.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        } else {
                            // toInt throws NumberFormatException if the stored an_ex_t is not a
                            // plain integer.
                            headers["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            )
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }
                } else {
                    headers["kb-type"] = "android"
                }

                return headers
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Declares the overridden body as UTF-8 JSON, matching the bytes produced by getBody.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

        }
        // The first argument is Volley's initial timeout in milliseconds, here 0. The retry count
        // and backoff multiplier are Volley's defaults.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // add returns at once, and the listeners above run when the response arrives. The radio
        // state is therefore updated asynchronously after onResume.
        Appclass.queue(this@SecurityTFA).add(jsonObjectRequest)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, which has already created
        // sharedPref and commonclass used inside. This reloads the security type after returning
        // from either verification screen.
        profile_Status()

        commonclass!!.networkCheck(this).register()
    }

}
