/*
 * Shows a six-box code entry screen and checks the entered code with the server. Typing goes into
 * a hidden field whose text is mirrored character by character into the boxes, and focusing any
 * box sends focus back to that field. The verify button joins the boxes and, depending on the
 * launching intent's extras, either posts the code to the mobile SMS endpoint, storing the
 * returned access token and opening CreatePinActivity, or posts it to the pin validation endpoint
 * and chooses the next screen from other extras. Resend restarts a 90-second countdown and reposts
 * the stored login credentials. All three requests share one lazily created Volley queue, which
 * onDestroy stops together with the current timer.
 */
package com.application.koinbazar.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import kotlinx.android.synthetic.main.activity_o_t_p__verification.*

import org.json.JSONObject

/**
 * Implements TextWatcher and OnFocusChangeListener itself, so one instance serves both as the
 * watcher of the hidden field and as the focus listener of all six boxes, as wired in
 * setPINListeners.
 */
class OTP_VerificationActivity : AppCompatActivity(), TextWatcher, View.OnFocusChangeListener {

    /**
     * Length at which each box's watcher in onCreate moves focus to the next box; with 1, a box
     * holding one character hands focus on.
     */
    var size = 1
    var code_1 = ""
    var code_2 = ""
    var code_3 = ""
    var code_4 = ""
    var code_5 = ""
    var code_6 = ""
    /**
     * Code assembled by getopt from the six boxes, kept after submission.
     */
    var otpcode = ""
    var sms_status = ""
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var useremail = ""
    var password = ""
    var ipAddress = ""
    var deviceToken = ""
    /**
     * Extras read in onCreate; after a successful check, getOTP tests check_status against "1"
     * first and shownone against "0" second to choose the next screen.
     */
    var check_status: String? = null
    var shownone: String? = null
    var none_status: String? = null
    /**
     * Current countdown, kept so resend can cancel it before starting a new one and onDestroy can
     * stop it from touching views after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created lazily by queue(), so it stays null until the first request.
     */
    private var volleyQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_o_t_p__verification)
        // getStringExtra returns null for a missing extra; the String? fields and the
        // null-tolerant equals calls in getOTP accept that.
        check_status = intent.getStringExtra("tfasms")
        shownone = intent.getStringExtra("shownone")
        none_status = intent.getStringExtra("nonestatus")
        setPINListeners()
        sharedPref = SharedPreference(this@OTP_VerificationActivity)
        commonclass = Commonclass()
        // getIntentData dereferences sharedPref, so it must run after the assignment above.
        getIntentData()
        commonclass!!.networkCheck(this@OTP_VerificationActivity)
        otp_verify_btn.setOnClickListener {
            this@OTP_VerificationActivity.getopt()
        }
        otp_verifyback.setOnClickListener { finish() }
        // Resend hides itself, shows the countdown and reposts the stored login through loginApi
        // so the server issues a new code.
        resend.setOnClickListener {
            resend.visibility = View.GONE
            timer.visibility = View.VISIBLE
            // Cancelling first keeps two timers from writing to the same label; otherwise the
            // initial timer would keep ticking alongside the new one.
            countDownTimer?.cancel()
            countDownTimer = object : CountDownTimer(90000, 1000) {
                override fun onTick(l: Long) {
                    // Remaining milliseconds become whole seconds by integer division, e.g. 89500
                    // ms shows 89.
                    val timeSeconds = (l / 1000).toInt()

                    timer.text = "$timeSeconds"

                }

                override fun onFinish() {
                    resend.visibility = View.VISIBLE
                    timer.visibility = View.GONE
                }
            }.start()
            loginApi()
        }
        // The initial 90-second countdown starts as soon as the screen opens, so resend stays
        // hidden until it finishes; each tick also hides resend again.
        val mCountDownTimer: CountDownTimer = object : CountDownTimer(90000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Same integer division as above but with a leading space, e.g. 45999 ms shows "
                // 45".
                timer.text = " " + millisUntilFinished / 1000
                resend.visibility = View.GONE
            }

            override fun onFinish() {
                resend.visibility = View.VISIBLE
                timer.visibility = View.GONE
            }
        }
        countDownTimer = mCountDownTimer
        mCountDownTimer.start()
        // Each of the first five boxes moves focus to the next once it holds size characters;
        // edit_six has no such watcher. Because onFocusChange redirects focus from any box to the
        // hidden field, this hop ends back in pin_hidden_edittext.
        edit_one.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edit_one.text.toString().length == size) //size as per your requirement
                {
                    edit_two.requestFocus()
                }
            }
        })
        edit_two.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edit_two.text.toString().length == size) //size as per your requirement
                {
                    edit_three.requestFocus()
                }
            }
        })
        edit_three.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edit_three.text.toString().length == size) //size as per your requirement
                {
                    edit_four.requestFocus()
                }
            }
        })
        edit_four.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edit_four.text.toString().length == size) //size as per your requirement
                {
                    edit_five.requestFocus()
                }
            }
        })
        edit_five.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edit_five.text.toString().length == size) //size as per your requirement
                {
                    edit_six.requestFocus()
                }
            }
        })

        // Clearing the hidden field runs onTextChanged with empty text, which empties edit_one
        // again; focusing edit_one then redirects input to the hidden field.
        clear.setOnClickListener {
            edit_one.setText("")
            edit_two.setText("")
            edit_three.setText("")
            edit_four.setText("")
            edit_five.setText("")
            edit_six.setText("")
            pin_hidden_edittext.setText("")
            edit_one.requestFocus()
        }
    }

    /**
     * Despite the name, this reads from SharedPreference, not from the Intent. Each `!!` throws
     * when a lookup returns null, so all four values must be stored before this screen opens.
     */
    fun getIntentData() {
        useremail = sharedPref!!.getStringData("loginemail")!!
        password = sharedPref!!.getStringData("password")!!
        ipAddress = sharedPref!!.getStringData("loginipAddress")!!
        deviceToken = sharedPref!!.getStringData("logindeviceToken")!!

    }


    /**
     * Reposts the stored login to LOGIN_NEW; it is called only by resend, never reads a token or
     * changes screen, and only shows a toast.
     */
    fun loginApi() {
        commonclass!!.loaderViewdd(this)
        val ErrorResponse: Response.ErrorListener
        val jsonBody: String
        val sr: JsonObjectRequest
        val requestQueue: RequestQueue
        val jsonObject = JSONObject()
        jsonObject.put("usernameOrEmail", useremail)
        jsonObject.put("password", password)
        jsonObject.put("ipAddress", ipAddress)
        jsonObject.put("deviceToken", deviceToken)
        // The body is serialized once here; the getBody override below returns these bytes.
        jsonBody = jsonObject.toString()

        val LoginpostUrl: String = Api.LOGIN_NEW

        val listener: Response.Listener<JSONObject?> = object : Response.Listener<JSONObject?> {
            override fun onResponse(response: JSONObject?) {
                if (response != null) {
                    try {
                        commonclass!!.clossDialogue(this@OTP_VerificationActivity)

                        val status: String? = response.getString("responseCode")

                        val message: String? = response.getString("message")


                        // All three handled codes show the same toast; any other responseCode only
                        // calls clossDialogue. getString throws JSONException when a key is
                        // missing, and the catch then calls clossDialogue.
                        if (status!!.equals("need.otp.verification")) {
                            Toast.makeText(
                                this@OTP_VerificationActivity,
                                "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (status.equals("user.tfa.enabled")) {
                            Toast.makeText(
                                this@OTP_VerificationActivity,
                                "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (status.equals("user.sms.enabled")) {
                            Toast.makeText(
                                this@OTP_VerificationActivity,
                                "Check your Mail for OTP",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                    }
                }
            }
        }


        // Any Volley error, whatever its cause, calls clossDialogue and shows the same toast.
        ErrorResponse = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                Toast.makeText(
                    this@OTP_VerificationActivity,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
            }
        }


        // The empty JSONObject passed to the constructor is never sent because getBody is
        // overridden to return jsonBody; the content type stays JsonObjectRequest's JSON default.
        sr = object : JsonObjectRequest(
            Request.Method.POST,
            LoginpostUrl,
            JSONObject(),
            listener,
            ErrorResponse
        ) {
            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray? {
                return jsonBody.toByteArray()

            }
        }
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier; all
        // three requests in this class use this same policy.
        sr.retryPolicy =
            DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        // Uses the activity's single queue so onDestroy can stop it.
        requestQueue = queue()
        requestQueue.add(sr)

    }


    /**
     * Joins the six boxes and sends the code to one of two endpoints; nothing is sent unless the
     * joined text is exactly six characters, e.g. five filled boxes give length 5 and show the
     * valid_six_digit_code snackbar instead.
     */
    fun getopt() {
        otpcode =
            edit_one.text.toString() + edit_two.text.toString() + edit_three.text.toString() + edit_four.text.toString() + edit_five.text.toString() + edit_six.text.toString()
        if (otpcode.length == 6) {
            // The mobilelogin extra must be present, since `!!` throws when it is missing; only
            // the exact value "mobilelogin" selects moilesms.
            if (intent.getStringExtra("mobilelogin")!!.equals("mobilelogin")) {
                moilesms(otpcode)
            } else {
                // toString on a missing extra yields the text "null", which is then sent as the
                // sms field.
                sms_status = intent.getStringExtra("status").toString()
                getOTP(otpcode, sms_status)
            }
        } else {
            commonclass!!.onSNACK1(
                edit_one,
                getString(R.string.valid_six_digit_code),
                resources.getColor(R.color.rose)
            )
        }

    }

    /**
     * Posts userId and code as form parameters to MOBILE_SMS_VERIFY; a non-empty accessToken in
     * the reply marks the user logged in and opens CreatePinActivity.
     */
    fun moilesms(code: String) {
        commonclass!!.loaderViewdd(this)
        // The user id is forced non-null, so a missing value throws before the request is built.
        val userid = sharedPref!!.getUserid("userid")!!

        val request = object : StringRequest(
            Request.Method.POST,
            Api.MOBILE_SMS_VERIFY,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    var token = ""
                    try {
                        if (response != null) {
                            commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                        }
                        // A null response skips the clossDialogue call above and throws here on
                        // `!!`; the catch then calls clossDialogue, as it also does for missing
                        // keys.
                        val jsonObj = JSONObject(response!!.toString())
                        val message: String? = jsonObj.getString("message")
                        val mobilesms: String? = jsonObj.getString("success")
                        // A "false" success shows the message but does not return; the accessToken
                        // lookup below still runs, and if that key is absent getString throws into
                        // the catch.
                        if (mobilesms.equals("false")) {
                            commonclass!!.onSNACK1(
                                findViewById<EditText>(R.id.edit_one),
                                message!!,
                                resources.getColor(R.color.rose)
                            )
                        }
                        // The token must be non-empty to proceed; an empty string falls to the
                        // else branch and shows the server message.
                        token = jsonObj.getString("accessToken")!!
                        if (!token.equals("")) {

                            // "pins" records whether a PIN is already stored: 0 when the "pin"
                            // value is null or empty, 1 otherwise, written before the token and
                            // login flag.
                            val pin = sharedPref!!.getStringData("pin")
                            if (pin == null || pin.length == 0) {
                                sharedPref!!.setIntData("pins", 0)

                            } else {
                                sharedPref!!.setIntData("pins", 1)

                            }
                            sharedPref!!.setToken("token", token)
                            sharedPref!!.setloginstatus("loginstatus", "true")
                            startActivity(Intent(this@OTP_VerificationActivity, CreatePinActivity::class.java))
                            finish()
                        } else {
                            commonclass!!.onSNACK1(
                                findViewById<EditText>(R.id.edit_one),
                                message!!,
                                resources.getColor(R.color.rose)
                            )
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                    }
                }
            }, Response.ErrorListener {
                // Network errors here only call clossDialogue; unlike the other two requests, no
                // toast is shown.
                commonclass!!.clossDialogue(this@OTP_VerificationActivity)

            }) {
            // StringRequest form-encodes this map into the body because getBody is not overridden
            // for this request.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["userId"] = userid
                params["code"] = code
                return params
            }
        }
        request.retryPolicy =
            DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        val requestQueue = queue()
        requestQueue.add(request)
    }

    /**
     * Sends the code as "secret" and the sms status as "sms" in a JSON body to VALIDATE_PIN,
     * authorised with the stored token, then picks the next screen from the reply and the extras.
     */
    private fun getOTP(code: String?, status_sms: String?) {
        val jsonBody: String

        val jsonObject = JSONObject()
        jsonObject.put("secret", code)
        jsonObject.put("sms", status_sms)
        jsonBody = jsonObject.toString()

        commonclass!!.loaderViewdd(this@OTP_VerificationActivity)

        val request = object : StringRequest(
            Request.Method.POST,
            Api.VALIDATE_PIN,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    if (response != null) {
                        commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                    }
                    val jsonObj = JSONObject(response!!.toString())
                    val message2 = jsonObj.getString("success")

                    val message = jsonObj.getString("message")
                    // success is compared as text; any value other than "true" shows the message
                    // in a toast and leaves the user on this screen to try again.
                    if (message2.equals("true")) {


                        // check_status "1" takes precedence and opens TFA_VerificationActivity
                        // with tfachange "0"; otherwise shownone "0" opens NoneActivity; in every
                        // other case the screen only closes.
                        if (check_status.equals("1")) {
                            Toast.makeText(this@OTP_VerificationActivity, message, Toast.LENGTH_LONG).show()

                            val intent = Intent(this@OTP_VerificationActivity, TFA_VerificationActivity::class.java)
                            intent.putExtra("tfachange", "0")
                            startActivity(intent)

                            finish()
                        } else if (shownone == "0") {
                            Toast.makeText(this@OTP_VerificationActivity, message, Toast.LENGTH_LONG).show()

                            val intent = Intent(this@OTP_VerificationActivity, NoneActivity::class.java)
                            startActivity(intent)
                            finish()

                        } else {
                            Toast.makeText(this@OTP_VerificationActivity, message, Toast.LENGTH_LONG).show()

                            finish()
                        }
                    } else {
                        Toast.makeText(this@OTP_VerificationActivity, message, Toast.LENGTH_LONG).show()
                    }
                }
            }, Response.ErrorListener {
                // Same handling as loginApi's error listener.
                commonclass!!.clossDialogue(this@OTP_VerificationActivity)
                Toast.makeText(
                    this@OTP_VerificationActivity,
                    "Connection in progress",
                    Toast.LENGTH_LONG
                ).show()
            }) {
            // These three overrides make the body JSON instead of form parameters and add a bearer
            // header.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray? {
                return jsonBody.toByteArray()
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // A null token concatenates as "Bearer null", since Kotlin string concatenation
                // renders null as text.
                headers["Authorization"] = "Bearer " + sharedPref!!.getStringData("token")
                return headers
            }
        }
        request.retryPolicy =
            DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        val requestQueue1 = queue()
        requestQueue1.add(request)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Cancelling the timer stops onTick and onFinish from writing to views after the screen is
        // destroyed; stopping the queue ends its dispatcher threads.
        countDownTimer?.cancel()
        volleyQueue?.stop()
        super.onDestroy()
    }

    private fun queue(): RequestQueue {
        // Builds the queue on first use with the application context rather than the activity, and
        // returns the same instance on every later call.
        if (volleyQueue == null) volleyQueue = Volley.newRequestQueue(applicationContext)
        return volleyQueue!!
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {

    }

    // Mirrors the digits typed into the hidden field onto the six visible boxes
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        println("falseeeee")

        setDefaultPinBackground(edit_one)

        setDefaultPinBackground(edit_two)

        setDefaultPinBackground(edit_three)

        setDefaultPinBackground(edit_four)

        setDefaultPinBackground(edit_five)

        setDefaultPinBackground(edit_six)

        // For a hidden-field length n from 1 to 6, the nth character goes into box n and every
        // later box is cleared, e.g. "427" puts "7" in edit_three and empties edit_four to
        // edit_six, while earlier boxes keep what earlier calls wrote. Length 0 empties only
        // edit_one; lengths above six match no branch.
        if (s!!.length == 0) {
            setFocusedPinBackground(edit_one)
            edit_one.setText("")
        } else if (s.length == 1) {
            setFocusedPinBackground(edit_two)

            // Writing into a box fires that box's own watcher from onCreate, which requests focus
            // for the next box; onFocusChange then sends focus back to the hidden field.
            edit_one.setText("" + s[0])
            edit_two.setText("")
            edit_three.setText("")
            edit_four.setText("")
            edit_five.setText("")
            edit_six.setText("")
        } else if (s.length == 2) {

            setFocusedPinBackground(edit_three)

            edit_two.setText("" + s[1])
            edit_three.setText("")
            edit_four.setText("")
            edit_five.setText("")
            edit_six.setText("")
        } else if (s.length == 3) {

            setFocusedPinBackground(edit_four)

            edit_three.setText("" + s[2])
            edit_four.setText("")
            edit_five.setText("")
            edit_six.setText("")
        } else if (s.length == 4) {

            setDefaultPinBackground(edit_five)
            edit_four.setText("" + s[3])
            edit_five.setText("")
            edit_six.setText("")
        } else if (s.length == 5) {

            setDefaultPinBackground(edit_six)
            edit_five.setText("" + s[4])
            edit_six.setText("")
        } else if (s.length == 6) {
            setDefaultPinBackground(edit_six)
            edit_six.setText("" + s[5])
            // With all six characters entered the keyboard is hidden; edit_five only supplies the
            // window token, and any view in this window would do.
            hideSoftKeyboard(edit_five)
        }

    }

    /**
     * Any visible box gaining focus, by tap or by the watchers' focus hops, hands focus straight
     * to the hidden field and asks for the keyboard, so all typing lands in pin_hidden_edittext;
     * losing focus does nothing.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        when (v!!.id) {
            R.id.edit_one -> {
                if (hasFocus) {

                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }

            R.id.edit_two -> {
                if (hasFocus) {
                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }

            R.id.edit_three -> {
                if (hasFocus) {
                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }
            R.id.edit_four -> {
                if (hasFocus) {
                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }
            R.id.edit_five -> {
                if (hasFocus) {
                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }
            R.id.edit_six -> {
                if (hasFocus) {
                    setFocus(pin_hidden_edittext)
                    showSoftKeyboard(pin_hidden_edittext)
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    private fun setFocusedPinBackground(textView: EditText) {
    }

    private fun setDefaultPinBackground(textView: EditText) {
    }

    // Input goes to the hidden field; focusing any visible box redirects there
    private fun setPINListeners() {
        pin_hidden_edittext!!.addTextChangedListener(this)

        edit_one!!.onFocusChangeListener = this
        edit_two!!.onFocusChangeListener = this
        edit_three!!.onFocusChangeListener = this
        edit_four!!.onFocusChangeListener = this
        edit_five!!.onFocusChangeListener = this
        edit_six!!.onFocusChangeListener = this
    }

    /**
     * Makes the view focusable in both touch and non-touch modes first, since requestFocus does
     * nothing on a view that cannot take focus.
     */
    private fun setFocus(editText: EditText?) {
        if (editText == null) return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * A null view is ignored; flags 0 ask for the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
     */
    private fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    private fun hideSoftKeyboard(editText: EditText?) {
        // A null view is ignored; otherwise the keyboard is hidden for the window the view belongs
        // to.
        if (editText == null) return
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
