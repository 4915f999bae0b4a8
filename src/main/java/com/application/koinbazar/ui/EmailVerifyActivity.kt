/*
 * Runs the screen where a user types a six-digit emailed code, either to finish logging in or to
 * switch email-based two-factor security on or off. onCreate reads the "from" extra and picks the
 * flow: "via_security" asks the server to email a code at once, while "login" waits for input. All
 * six visible boxes hand focus to a hidden EditText, whose text this activity (as TextWatcher)
 * spreads one character per box. The verify button reads the PinView and posts the code to one of
 * two endpoints. Every request posts a JSON body built before the call and adds headers from
 * SharedPreference.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SMSBroadcastReceiver
import com.application.koinbazar.controller.SharedPreference
import com.chaos.view.PinView
import com.google.firebase.messaging.FirebaseMessaging

import java.util.HashMap

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class EmailVerifyActivity : AppCompatActivity(), TextWatcher, View.OnFocusChangeListener {
    var sharedPref: SharedPreference? = null
    var secureType: String? = null
    var type: String? = null
    var loginId: String? = null
    var commonclass: Commonclass? = null

    private val smsBroadcastReceiver by lazy {
        SMSBroadcastReceiver()

    }

    /**
     * Length at which a per-box watcher moves focus to the next box; with 1, each box advances
     * after one character.
     */
    var size = 1

    var fromactivity: String? = null
    /**
     * Sent as "type" by resendCode: "tfa" in the security flow, "login" in the login flow; it
     * stays null if "from" matches neither.
     */
    var request_type: String? = null
    /**
     * Sent as "status" to the send-mail and verify-mail calls: "0" when secureType is "Email" (the
     * button reads Disable), otherwise "1". The login flow also sets "1", though no call in that
     * flow reads it.
     */
    var mailverifystatus = ""

    var code_1 = ""
    var code_2 = ""
    var code_3 = ""
    var code_4 = ""
    var code_5 = ""
    var code_6 = ""
    /**
     * Filled from the PinView when verify is tapped and passed as the code to the verify calls.
     */
    var tfaCode = ""
    var otp = ""
    var useremail = ""
    var password = ""
    var ipAddress = ""
    var deviceToken = ""
 val versionName = "3.0.70"
    /**
     * Set asynchronously by the Firebase token callback, so it is still null if verification
     * starts before that callback runs or if the fetch failed.
     */
    var fcmToken: String? = null

    /**
     * Built lazily on the application context, so the first request creates it; onDestroy stops
     * it.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(applicationContext) }
    /**
     * Holds only the two-minute resend timer so onDestroy can cancel it; the short start-up timer
     * in onCreate is not stored here.
     */
    private var countDownTimer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_email_verify)
        setPINListeners()
        // Resend starts hidden; the short timer at the end of onCreate makes it visible again.
        findViewById<View>(R.id.resend).visibility = View.GONE
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)

        // The light-status-bar flag is set when no theme is stored or the theme is "light"; any
        // other stored value leaves the window flags untouched.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        } else {
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        // Runs asynchronously; the token lands in fcmToken and is sent later as device_key, and
        // topic subscription is attempted only after a token was fetched.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                fcmToken = token
                Log.d("loginFCM", "FCM Token received")

                // Subscribe to a topic after token retrieval
                FirebaseMessaging.getInstance().subscribeToTopic("To_All_Users")
                    .addOnCompleteListener { topicTask ->
                        if (topicTask.isSuccessful) {
                            Log.d("loginFCM", "Successfully subscribed to 'global' topic")
                        } else {
                            Log.e("loginFCM", "Failed to subscribe to 'global' topic", topicTask.exception)
                        }
                    }

            } else {
                Log.e("loginFCM", "Fetching FCM token failed", task.exception)
            }
        }
        // The "from" extra is required: every later `fromactivity!!` throws if it is absent.
        fromactivity = intent.getStringExtra("from")
        secureType = intent.getStringExtra("secureType")
        type = intent.getStringExtra("type")
        loginId = intent.getStringExtra("loginId")
        // The security flow takes the user id from preferences instead of the intent and requests
        // the email code right away, so the server sends a code before the user does anything.
        if (fromactivity!! == "via_security") {
            loginId = sharedPref!!.getID("loginId")
            request_type = "tfa"
            if (secureType == "Email") {
                mailverifystatus = "0"
                findViewById<Button>(R.id.verify_btn).setText("Disable")
                emailOtpApi()
            } else {
                mailverifystatus = "1"
                findViewById<Button>(R.id.verify_btn).setText("Enable")
                emailOtpApi()
            }
        } else if (fromactivity!! == "login") {
            // The login flow hides the back arrow, and onBackPressed ignores back, so the user can
            // only leave by verifying; no code is requested here.
            request_type = "login"
            findViewById<ImageView>(R.id.mail_very_back).visibility =
                View.GONE
            mailverifystatus = "1"
            findViewById<Button>(R.id.verify_btn).setText("Verify and Proceed")
        }
        // Verification uses the PinView's text, not the six EditText boxes, and demands exactly
        // six characters; a shorter or longer entry shows the rose snackbar and no request is
        // sent.
        findViewById<Button>(R.id.verify_btn).setOnClickListener {
            findViewById<Button>(R.id.verify_btn).startAnimation(AnimationUtils.loadAnimation(applicationContext,R.anim.scale_down))
            hideSoftKeyboard(findViewById(R.id.ed_five))
            tfaCode = findViewById<PinView>(R.id.pinview).text.toString()

            if (fromactivity!! == "via_security") {
                if (tfaCode.length == 6) {
                    verifymail_enabled(tfaCode)
                } else {
                    commonclass!!.onSNACK1(
                        findViewById<View>(R.id.ed_one),
                        getString(R.string.valid_six_digit_code),
                        resources.getColor(R.color.rose)
                    )
                }
            } else if (fromactivity!! == "login") {
                if (tfaCode.length == 6) {
                    VerifymailonLogin(tfaCode)
                } else {
                    commonclass!!.onSNACK1(
                        findViewById<View>(R.id.ed_one),
                        getString(R.string.valid_six_digit_code),
                        resources.getColor(R.color.rose)
                    )
                }
            }
        }


        findViewById<ImageView>(R.id.mail_very_back).setOnClickListener { finish() }



        // Per-box auto-advance: when a box reaches size characters, focus jumps to the next box.
        // ed_six has no such watcher because it is last.
        findViewById<EditText>(R.id.ed_one).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(findViewById<EditText>(R.id.ed_one).text.toString().length==size){

                    findViewById<EditText>(R.id.ed_two).requestFocus()
                }


            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.ed_two).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(findViewById<EditText>(R.id.ed_two).text.toString().length==size){

                    findViewById<EditText>(R.id.ed_three).requestFocus()
                }



            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        findViewById<EditText>(R.id.ed_three).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(findViewById<EditText>(R.id.ed_three).text.toString().length==size){

                    findViewById<EditText>(R.id.ed_four).requestFocus()
                }


            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        findViewById<EditText>(R.id.ed_four).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(findViewById<EditText>(R.id.ed_four).text.toString().length==size){

                    findViewById<EditText>(R.id.ed_five).requestFocus()
                }


            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        findViewById<EditText>(R.id.ed_five).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(findViewById<EditText>(R.id.ed_five).text.toString().length==size){

                    findViewById<EditText>(R.id.ed_six).requestFocus()
                }


            }

            override fun afterTextChanged(s: Editable) {
            }
        })


        // Empties all six boxes and puts focus back on the first; the hidden EditText is not
        // cleared here.
        findViewById<View>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.ed_one).setText("")
            findViewById<EditText>(R.id.ed_two).setText("")
            findViewById<EditText>(R.id.ed_three).setText("")
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
            findViewById<EditText>(R.id.ed_one).requestFocus()
        }

        // Tapping resend shows the countdown, starts a new two-minute timer and asks the server
        // for another code; the button hides on the first tick, so it cannot be tapped again until
        // the timer finishes.
        findViewById<View>(R.id.resend).setOnClickListener {
            findViewById<View>(R.id.timer).visibility = View.VISIBLE

            // 120000 ms total with 1000 ms ticks; the label shows whole seconds left, e.g. 119500
            // ms remaining shows " 119".
            countDownTimer = object : CountDownTimer(120000, 1000) {
                override fun onTick(l: Long) {
                    findViewById<TextView>(R.id.timer).text = " " + l / 1000
                    findViewById<View>(R.id.resend).visibility = View.GONE
                }

                override fun onFinish() {
                    findViewById<View>(R.id.resend).visibility = View.VISIBLE
                    findViewById<View>(R.id.timer).visibility = View.GONE
                }
            }.start()
            // Sent in the same click as the timer start, so the countdown runs whether or not the
            // request succeeds.
            resendCode()
        }


        // A 100 ms timer with a 1000 ms interval gets at most one tick, so within about a tenth of
        // a second onFinish shows resend and hides the timer label.
        object : CountDownTimer(100, 1000) {
            override fun onTick(l: Long) {
                findViewById<TextView>(R.id.timer).text = " " + l / 1000
                findViewById<View>(R.id.resend).visibility = View.GONE
            }

            override fun onFinish() {
                findViewById<View>(R.id.resend).visibility = View.VISIBLE
                findViewById<View>(R.id.timer).visibility = View.GONE
            }
        }.start()


    }

    /**
     * Stopping the lazy queue halts its dispatchers for resendCode, emailOtpApi, VerifymailonLogin
     * and verifymail_enabled. If no request was ever made, this access creates the queue only to
     * stop it. loginApi's queue is separate and not touched.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestQueue.stop()
        countDownTimer?.cancel()


    }

    /**
     * Back is swallowed in the login flow so a user cannot skip the code; any other flow just
     * closes the screen.
     */
    override fun onBackPressed() {
        if (fromactivity!! == "login") {
            // do nothing
        } else {
            finish()
        }
    }


    /**
     * Posts credentials to Api.LOGIN_NEW and, for each of the three response codes that mean an
     * OTP is needed, shows the same "check your mail" toast; it does not move to another screen.
     * Any other code closes the loader with no message.
     */
    @Throws(JSONException::class)
    fun loginApi() {
        commonclass!!.loaderViewdd(this)

        // Body is built from the useremail, password, ipAddress and deviceToken fields as they are
        // when the call is made.
        val data = JSONObject()
        data.put("usernameOrEmail", useremail)
        data.put("password", password)
        data.put("ipAddress", ipAddress)
        data.put("deviceToken", deviceToken)

        val requestBody = data.toString()

        val url: String = Api.LOGIN_NEW
        // The empty JSONObject passed to the constructor is not what is sent: getBody below
        // returns requestBody instead.
        val request: Request<JSONObject> =
            object : JsonObjectRequest(Method.POST, url, JSONObject(), Response.Listener { response ->


                //On successful submission, this block will be called.
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this)


                        val responseCode = response.getString("responseCode")
                        val message = response.getString("message")
                        // Any exception while reading the response, such as a missing
                        // "responseCode" or "message", lands in the catch, which only closes the
                        // loader.
                        if (responseCode?.equals("need.otp.verification") == true) {

                            Toast.makeText(
                                this, "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()

                        } else if (responseCode?.equals("user.tfa.enabled") == true) {
                            Toast.makeText(
                                this, "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()


                        } else if (responseCode?.equals("user.sms.enabled") == true) {

                            Toast.makeText(
                                this, "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()

                        }


                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)

                    }
                }

            }, Response.ErrorListener { //This code is executed if there is an error.
                // Every network or HTTP error shows the same generic toast, whatever went wrong.
                commonclass!!.clossDialogue(this)
                Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                // Sends the JSON built above as UTF-8 bytes; this override is what carries the
                // real payload in every request in this activity.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }


                // Header rule shared by every request here: "kb-type" is always "android", and
                // "kb-token" is added only when preference "an_jt_status" is "1". `!!` throws if
                // "an_jt_status" is null.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {


                            // An empty or missing "an_ex_t" passes 50000 to getJToken; otherwise
                            // its stored value is parsed with toInt, which throws on a non-numeric
                            // string.
                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!
                                    .getJToken(50000)
                                params["kb-type"] = "android"


                            } else {
                                params["kb-token"] = commonclass!!
                                    .getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!
                                            .toInt()
                                    )
                                params["kb-type"] = "android"


                            }
                        } else {
                            params["kb-type"] = "android"
                        }
                    } else {

                        params["kb-type"] = "android"

                    }

                    return params
                }

            }

        // Initial timeout 0 ms, at most one retry, backoff multiplier 1. Unlike the other
        // requests, this one is queued on Appclass.queue rather than this activity's requestQueue.
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(this).add(request)


    }


    /**
     * Asks Api.WITHDRAW_OTP for a new code for loginId, tagged with request_type, and toasts the
     * server's message; on a network error it only closes the loader.
     */
    private fun resendCode() {

        commonclass!!.loaderViewdd(this)

        val data = JSONObject()
        data.put("token", sharedPref!!.getToken("token"))
        data.put("user_id", loginId)
        data.put("type", request_type)
        // Always "1" here, unlike emailOtpApi, which sends mailverifystatus.
        data.put("status", "1")
        val requestBody = data.toString()

        val url: String = Api.WITHDRAW_OTP
        val request: Request<JSONObject> =
            object : JsonObjectRequest(Method.POST, url, JSONObject(), Response.Listener { response ->

                if (response != null) {
                    // The loader is closed before parsing and again in the catch, so a response
                    // without "message" still dismisses it, only without a toast.
                    commonclass!!.clossDialogue(this)
                    try {


                        val token = response.getString("message")
                        Toast.makeText(this, token, Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this)

                    }
                }

            }, Response.ErrorListener { //This code is executed if there is an error.
                commonclass!!.clossDialogue(this)

            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }


                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {


                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!
                                    .getJToken(50000)
                                params["kb-type"] = "android"


                            } else {
                                params["kb-token"] = commonclass!!
                                    .getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!
                                            .toInt()
                                    )
                                params["kb-type"] = "android"


                            }
                        } else {
                            params["kb-type"] = "android"
                        }
                    } else {

                        params["kb-type"] = "android"

                    }

                    return params
                }

            }

        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // Goes on the activity's lazy queue, so onDestroy stops it along with the others.
        requestQueue.add(request)

    }

    /**
     * Asks Api.SEND_MAIL to email a code for loginId, sending mailverifystatus as status, and
     * shows the reply's message in a green snackbar anchored to the resend view. Called from
     * onCreate in the security flow only.
     */
    fun emailOtpApi() {
        val data = JSONObject()
        data.put("token", sharedPref!!.getToken("token"))
        data.put("user_id", loginId)
        data.put("status", mailverifystatus)


        val requestBody = data.toString()

        // The loader opens after the body is built but before queuing; both listeners close it.
        commonclass!!.loaderViewdd(this)

        val url: String = Api.SEND_MAIL

        val request: Request<JSONObject> = object : JsonObjectRequest(Method.POST,
            url, JSONObject(),
            Response.Listener { response ->
                //On successful submission, this block will be called.

                commonclass!!.clossDialogue(this)
                // Read directly from the response with no try/catch around it, unlike resendCode
                // and loginApi.
                val message = response?.getString("message")

                commonclass!!.snackGreen(
                    findViewById(R.id.resend),
                    message!!,
                    resources.getColor(R.color.green)
                )

            },
            Response.ErrorListener { //This code is executed if there is an error.
                commonclass!!.clossDialogue(this)
                Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }


            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status") == "1") {


                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!
                                .getJToken(50000)
                            params["kb-type"] = "android"


                        } else {
                            params["kb-token"] = commonclass!!
                                .getJToken(
                                    sharedPref!!.getPreferenz("an_ex_t")!!
                                        .toInt()
                                )
                            params["kb-type"] = "android"


                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {

                    params["kb-type"] = "android"

                }

                return params
            }

        }

        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        requestQueue.add(request)


    }

    /**
     * Completes a login: posts the user id, the entered code and device details to
     * Api.LOGIN_TFA_NEW, and on success stores the session and opens HomeActivity. Any other
     * outcome shows the server's message in a rose snackbar; network errors only close the loader.
     */
    private fun VerifymailonLogin(tfacode: String) {
        commonclass!!.loaderViewdd(this)

        val data = JSONObject()
            data.put("user_id", loginId)
            data.put("deviceType", "android")
            data.put("otpcode", tfacode)
            data.put("deviceInfo", versionName)
            // org.json removes a key whose value is null, so device_key is left out of the body
            // when fcmToken has not arrived yet.
            data.put("device_key", fcmToken)

            data.put("device_browser", Build.BRAND)
            data.put("device_os", Build.BRAND)
            data.put("device_osversion", Build.VERSION.RELEASE)
        data.put("device_model", Build.MODEL)

        val requestBody = data.toString()

        val url: String = Api.LOGIN_TFA_NEW

        // A StringRequest is used here, so the reply arrives as text and is parsed into JSON in
        // the listener below; a body that is not JSON falls into the catch.
        val request: StringRequest =
            object : StringRequest(Method.POST, url, com.android.volley.Response.Listener { response ->


                //On successful submission, this block will be called.
                try {
                    commonclass!!.clossDialogue(this)

                    val json = JSONObject(response)
                    val status = json.optString("status")
                    val message = json.getString("message")

                    // optString returns "" for a missing status, so that case counts as a failure;
                    // a missing "message" throws earlier and ends in the catch.
                    if (status == "1") {


                        val token = json.getString("token")

                        // Success needs both status "1" and a non-empty token. Status "1" with an
                        // empty token still shows the error snackbar.
                        if (token != "") {
                            // Both branches write 0, so "pins" is reset to 0 whatever the stored
                            // "pin" value is.
                            val pins = sharedPref!!.getStringData("pin")
                            if (pins == null || pins.isEmpty()) {
                                sharedPref!!.setIntData("pins", 0)

                            } else {
                                sharedPref!!.setIntData("pins", 0)

                            }

                            // Order matters: token, login id and login status are stored before
                            // HomeActivity starts, so the next screen can read them. loginId must
                            // be non-null here or `!!` throws.
                            sharedPref!!.setToken("token", token)
                            sharedPref!!.setID("loginId", loginId!!)


                            sharedPref!!.setloginstatus("loginstatus", "true")
                            startActivity(Intent(this, HomeActivity::class.java))
                            // Closing this screen after starting HomeActivity keeps back
                            // navigation from returning to the code entry.
                            finish()


                        } else {
                            commonclass!!.onSNACK1(
                                findViewById<View>(R.id.ed_one),
                                message,
                                resources.getColor(R.color.rose)
                            )

                        }
                    } else {
                        commonclass!!.onSNACK1(
                            findViewById<View>(R.id.ed_one),
                            message,
                            resources.getColor(R.color.rose)
                        )

                    }
                } catch (e: Exception) {
                    commonclass!!.clossDialogue(this)

                }
            }, com.android.volley.Response.ErrorListener { error ->
                commonclass!!.clossDialogue(this)


            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }


                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {


                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!
                                    .getJToken(50000)
                                params["kb-type"] = "android"


                            } else {
                                params["kb-token"] = commonclass!!
                                    .getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!
                                            .toInt()
                                    )
                                params["kb-type"] = "android"


                            }
                        } else {
                            params["kb-type"] = "android"
                        }
                    } else {

                        params["kb-type"] = "android"

                    }

                    return params
                }


            }

        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        requestQueue.add(request)
    }

    /**
     * Confirms the emailed code for the enable or disable change. It reads the user id from
     * preferences rather than the loginId field, sends mailverifystatus as status, and posts to
     * Api.VERIFY_MAIL.
     */
    fun verifymail_enabled(tfa: String) {
        val data = JSONObject()
        data.put("token", sharedPref!!.getToken("token"))
        data.put("user_id", sharedPref!!.getID("loginId"))
        data.put("mail_otp", tfa)
        data.put("status", mailverifystatus)

        val requestBody = data.toString()

        commonclass!!.loaderViewdd(this)

        val url: String = Api.VERIFY_MAIL
        val request: Request<JSONObject> =
            object : JsonObjectRequest(Method.POST, url, JSONObject(), Response.Listener { response ->

                commonclass!!.clossDialogue(this)

                val status = response?.getString("status")
                val message = response?.getString("message")

                // Only status "1" closes the screen; any other status leaves it open for another
                // try.
                if (status == "1") {
                    finish()
                }

                // The server's message is toasted in both cases, including after finish on
                // success, since the toast only needs a context.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()


            }, Response.ErrorListener { //This code is executed if there is an error.
                commonclass!!.clossDialogue(this)
                Toast.makeText(this, "Connection in progress", Toast.LENGTH_LONG).show()
            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }


                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {


                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!
                                    .getJToken(50000)
                                params["kb-type"] = "android"


                            } else {
                                params["kb-token"] = commonclass!!
                                    .getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!
                                            .toInt()
                                    )
                                params["kb-type"] = "android"


                            }
                        } else {
                            params["kb-type"] = "android"
                        }
                    } else {

                        params["kb-type"] = "android"

                    }

                    return params
                }

            }

        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        requestQueue.add(request)

    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Intentionally empty.
    }

    /**
     * Mirrors the hidden EditText into the six boxes: the box at the last index gets the newest
     * character and every later box is cleared. Example: hidden text "123" puts "3" in ed_three
     * and empties ed_four to ed_six. Each setText also fires that box's own auto-advance watcher,
     * whose focus change onFocusChange sends back to the hidden field.
     */
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        println("falseeeee")

        setDefaultPinBackground(findViewById<EditText>(R.id.ed_one))
        setDefaultPinBackground(findViewById<EditText>(R.id.ed_two))
        setDefaultPinBackground(findViewById<EditText>(R.id.ed_three))
        setDefaultPinBackground(findViewById<EditText>(R.id.ed_four))
        setDefaultPinBackground(findViewById<EditText>(R.id.ed_five))
        setDefaultPinBackground(findViewById<EditText>(R.id.ed_six))
        // `!!` throws if the platform passes a null sequence. Length 0 empties only ed_one; the
        // others keep their text.
        if (s!!.length == 0) {
            findViewById<EditText>(R.id.ed_one).setText("")
            setFocusedPinBackground(findViewById<EditText>(R.id.ed_one))
        } else if (s.length == 1) {
            findViewById<EditText>(R.id.ed_one).setText("" + s[0])
            findViewById<EditText>(R.id.ed_two).setText("")
            findViewById<EditText>(R.id.ed_three).setText("")
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
            setFocusedPinBackground(findViewById<EditText>(R.id.ed_two))
        } else if (s.length == 2) {
            findViewById<EditText>(R.id.ed_two).setText("" + s[1])
            findViewById<EditText>(R.id.ed_three).setText("")
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
            setFocusedPinBackground(findViewById<EditText>(R.id.ed_three))
        } else if (s.length == 3) {
            findViewById<EditText>(R.id.ed_three).setText("" + s[2])
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
            setFocusedPinBackground(findViewById<EditText>(R.id.ed_four))
        } else if (s.length == 4) {
            findViewById<EditText>(R.id.ed_four).setText("" + s[3])
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
            setDefaultPinBackground(findViewById<EditText>(R.id.ed_five))
        } else if (s.length == 5) {
            findViewById<EditText>(R.id.ed_five).setText("" + s[4])
            findViewById<EditText>(R.id.ed_six).setText("")
            setDefaultPinBackground(findViewById<EditText>(R.id.ed_six))
        } else if (s.length == 6) {
            findViewById<EditText>(R.id.ed_six).setText("" + s[5])
            setDefaultPinBackground(findViewById<EditText>(R.id.ed_six))
            // At six characters the keyboard is closed; any text past six changes no box, since no
            // branch handles it.
            hideSoftKeyboard(findViewById<EditText>(R.id.ed_five))


        }


    }

    override fun afterTextChanged(s: Editable?) {
        // Intentionally empty.
    }

    private fun setDefaultPinBackground(editText: EditText?) {
    }

    private fun setFocusedPinBackground(editText: EditText?) {
    }


    /**
     * Whichever of the six boxes gains focus, focus goes straight to the hidden EditText and the
     * keyboard opens, so every keystroke reaches the field that onTextChanged mirrors. Losing
     * focus does nothing, and `!!` throws on a null view.
     */
    override fun onFocusChange(
        view: View?,
        hasfocus: Boolean
    ) {
        when (view!!.id) {
            R.id.ed_one -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }

            R.id.ed_two -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }

            R.id.ed_three -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }

            R.id.ed_four -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }

            R.id.ed_five -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }

            R.id.ed_six -> if (hasfocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
        }
    }

    /**
     * Asks the input method to show the keyboard for this field with no flags; a null field does
     * nothing.
     */
    private fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }

    /**
     * Makes the field focusable in both modes before requesting focus, so requestFocus can succeed
     * on a view that starts unfocusable.
     */
    private fun setFocus(editText: EditText?) {
        if (editText == null) return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * Wires the hidden field to this activity's TextWatcher and the six boxes to its focus
     * listener. This must run before any box gains focus, so onCreate calls it right after
     * setContentView.
     */
    private fun setPINListeners() {
        findViewById<EditText>(R.id.pin_hidden_edittext).addTextChangedListener(this)
        findViewById<EditText>(R.id.pin_hidden_edittext).inputType =
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // This second assignment replaces the first, so the hidden field ends with TYPE_NULL.
        findViewById<EditText>(R.id.pin_hidden_edittext).inputType =
            InputType.TYPE_NULL
        findViewById<EditText>(R.id.ed_one).onFocusChangeListener = this
        findViewById<EditText>(R.id.ed_two).onFocusChangeListener = this
        findViewById<EditText>(R.id.ed_three).onFocusChangeListener = this
        findViewById<EditText>(R.id.ed_four).onFocusChangeListener = this
        findViewById<EditText>(R.id.ed_five).onFocusChangeListener = this
        findViewById<EditText>(R.id.ed_six).onFocusChangeListener = this
    }

    /**
     * hideSoftInputFromWindow only needs the field's window token, so passing ed_five closes the
     * keyboard for the whole window.
     */
    private fun hideSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0); //hide it
    }

    override fun onStop() {
        super.onStop()


    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first right after onCreate, and registers the object
        // that networkCheck returns. onCreate calls networkCheck too but does not register its
        // result.
        commonclass!!.networkCheck(this).register()

    }

    fun getResendData() {
    }


}
