/*
 * Collects a six-digit sign-up code and posts it with the sign-up details to a verification
 * endpoint. On a status of "1" it opens LoginActivity and closes itself. Typed digits go into a
 * hidden EditText, whose TextWatcher (this activity's onTextChanged) spreads them across six
 * one-character boxes; focus on any box is sent back to the hidden field. The verify button reads
 * the code from a separate PinView. A two-minute CountDownTimer keeps the resend link hidden, and
 * each resend restarts the timer and posts the sign-up data again to the send-code endpoint. Both
 * requests build their headers from the same SharedPreference values.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SMSBroadcastReceiver
import com.application.koinbazar.controller.SharedPreference
import com.chaos.view.PinView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject

/**
 * Acts as its own TextWatcher for the hidden PIN field and as the focus listener for the six digit
 * boxes, both wired up in setPINListeners.
 */
class MobileVerifyActivity : AppCompatActivity(), TextWatcher, View.OnFocusChangeListener {
    private val smsBroadcastReceiver: SMSBroadcastReceiver by lazy {
        SMSBroadcastReceiver()
    }
    var secureType: String? = null
    var commonclass: Commonclass? = null
    var fcmToken: String? = null
    var fromactivity: String? = null
    var sharedPref: SharedPreference? = null
    /**
     * Length a digit box must reach before the auto-advance watchers in onCreate move focus to the
     * next box.
     */
    var size = 1
    var code_1: String = ""
    var code_2: String = ""
    var code_3: String = ""
    var code_4: String = ""
    var code_5: String = ""
    var code_6: String = ""
    /**
     * Filled from the PinView when verify is tapped and passed on to Verifymobile as mobile_otp.
     */
    var tfaCode: String = ""
    var useremail: String = ""
    var password: String = ""
    var ipAddress: String = ""
    var deviceToken: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var mail: String = ""
    var mobil: String = ""
    var type: String = ""
    var pasword: String = ""
    var mGetcountryID: String = ""
    var referal: String = ""

    val versionName: String = "3.0.70"

    var mailverifystatus: String = ""

    /**
     * Holds the latest timer so onDestroy can cancel it. The resend link only shows after a
     * timer's onFinish, so the timer replaced here has already ended.
     */
    private var countDownTimer: CountDownTimer? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.activity_mobile_verify)
        // These extras are copied unchanged into both the resend and verify request bodies. A
        // missing extra becomes the text "null" through toString rather than an empty string.
        firstName = intent.getStringExtra("firstName").toString()
        lastName = intent.getStringExtra("lastName").toString()
        mail = intent.getStringExtra("mail").toString()
        pasword = intent.getStringExtra("pasword").toString()
        referal = intent.getStringExtra("refer_code").toString()
        mGetcountryID = intent.getStringExtra("mGetcountryID").toString()
        mobil = intent.getStringExtra("mobil").toString()
        type = intent.getStringExtra("type").toString()
        // Runs after setContentView, since it looks up the hidden field and the six boxes by id.
        setPINListeners()
        val resend = findViewById<TextView>(R.id.resend)
        // Hidden until the first two-minute timer below finishes.
        resend.visibility = View.GONE
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // This match is exact and case-sensitive. Any other value, including "null" from a missing
        // extra, gets the mobile wording.
        if (type == "Mobile") {
            findViewById<TextView>(R.id.verify_title).setText("Mobile Verification")
            findViewById<TextView>(R.id.verify_desc_txt).setText("Please enter the 6 digit code sent to your mobile number")
        } else if (type == "Email") {
            findViewById<TextView>(R.id.verify_title).setText("Email Verification")
            findViewById<TextView>(R.id.verify_desc_txt).setText("Please enter the 6 digit code sent to your Email")
        }else{
            findViewById<TextView>(R.id.verify_title).setText("Mobile Verification")
            findViewById<TextView>(R.id.verify_desc_txt).setText("Please enter the 6 digit code sent to your mobile number")
        }

        // The token arrives asynchronously and is stored under the "fcm" key. The topic
        // subscription is attempted only after a token is obtained.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {

                    fcmToken = task.result
                    sharedPref!!.setfcmToken("fcm", fcmToken!!)
                    Log.d("loginFCM", "FCM Token received")


                    FirebaseMessaging.getInstance().subscribeToTopic("To_All_Users")
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Log.d("loginFCM", "Successfully subscribed to 'global' topic")
                            } else {
                                Log.e(
                                    "loginFCM",
                                    "Failed to subscribe to 'global' topic",
                                    task.exception
                                )
                            }
                        }
                } else {
                    Log.e("loginFCM", "Fetching FCM token failed", task.exception)
                }
            })

    // The code is taken from the PinView, not the hidden field or the six boxes. A request is sent
    // only when it is exactly 6 characters long; otherwise a toast matched case-insensitively on
    // type is shown.
    val verifyBtn = findViewById<Button>(R.id.verify_btn)
    verifyBtn.setOnClickListener {
        // hideSoftInputFromWindow only needs a window token, so any view in this window would
        // serve here.
        hideSoftKeyboard(findViewById(R.id.ed_five))

        tfaCode = findViewById<PinView>(R.id.pinview_mobile).text.toString()

        if (tfaCode.length == 6) {
            Verifymobile(tfaCode)
        } else {
            if (type.equals("mobile", ignoreCase = true)) {
                Toast.makeText(
                    this,
                    "Need 6 digit code to verify your mobile number",
                    Toast.LENGTH_LONG
                ).show()
            } else if (type.equals("email", ignoreCase = true)) {
                Toast.makeText(
                    this, "Need 6 digit code to verify your Email", Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    this,
                    "Need 6 digit code to verify your mobile number",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    val mailVeryBack = findViewById<ImageView>(R.id.mail_very_back)
    mailVeryBack.setOnClickListener {
        finish()
    }

    // When ed_one holds one character, focus moves to ed_two. onFocusChange then hands focus
    // straight back to the hidden field, so typing keeps going to the hidden field.
    findViewById<EditText>(R.id.ed_one).addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val  enteredDigit= findViewById<EditText>(R.id.ed_one).text.toString()
            if (enteredDigit.length == size) {
                findViewById<EditText>(R.id.ed_two).requestFocus()
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
        override fun afterTextChanged(s: Editable?) {
        }
    })
    // Same one-character advance as ed_one, from ed_two to ed_three.
    findViewById<EditText>(R.id.ed_two).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (findViewById<EditText>(R.id.ed_two).text.toString().length == size)
            {
                findViewById<EditText>(R.id.ed_three).requestFocus()
            }
        }
    })
        // Same advance from ed_three to ed_four.
        findViewById<EditText>(R.id.ed_three).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val enteredDigit= findViewById<EditText>(R.id.ed_three).text.toString()
                if(enteredDigit.length==size){
                    findViewById<EditText>(R.id.ed_four).requestFocus()
                }
            }
        })
        findViewById<EditText>(R.id.ed_four).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val enteredDigit= findViewById<EditText>(R.id.ed_two).text.toString()
                if(enteredDigit.length==size){

                }
            }
        })
        findViewById<EditText>(R.id.ed_five).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val enteredDigit= findViewById<EditText>(R.id.ed_two).text.toString()
                if(enteredDigit.length==size){

                }
            }
        })

    // Clearing the hidden field fires onTextChanged with length 0, which empties ed_one again.
    // Focusing ed_one then passes focus and the keyboard back to the hidden field through
    // onFocusChange.
    val clear = findViewById<TextView>(R.id.clear)
    clear.setOnClickListener{
        findViewById<EditText>(R.id.ed_one).setText("")
        findViewById<EditText>(R.id.ed_two).setText("")
        findViewById<EditText>(R.id.ed_three).setText("")
        findViewById<EditText>(R.id.ed_four).setText("")
        findViewById<EditText>(R.id.ed_five).setText("")
        findViewById<EditText>(R.id.ed_six).setText("")
        findViewById<PinView>(R.id.pinview_mobile).setText("")
        findViewById<EditText>(R.id.pin_hidden_edittext).setText("")
        findViewById<EditText>(R.id.ed_one).requestFocus()
    }
    // The link is visible only after a timer has finished. Tapping it shows the countdown, starts
    // a fresh timer and posts the resend request.
    val resendBtn = findViewById<TextView>(R.id.resend)
    resendBtn.setOnClickListener(object:View.OnClickListener{
     override fun onClick(p0: View?) {
         findViewById<TextView>(R.id.timer).visibility = View.VISIBLE

         // 2 * 60 * 1000 = 120000 ms with a tick each 1000 ms. The label shows whole seconds left
         // with a leading space, for example " 119" early on, and the link reappears in onFinish.
         val timer = object : CountDownTimer(2 * 60 * 1000, 1000) {
             override fun onTick(millisUntilFinished: Long) {
                 findViewById<TextView>(R.id.timer).setText(" ${millisUntilFinished / 1000}");
                 findViewById<TextView>(R.id.resend).visibility = View.GONE
             }

             override fun onFinish() {
                 findViewById<TextView>(R.id.resend).visibility = View.VISIBLE
                 findViewById<TextView>(R.id.timer).visibility = View.GONE
             }
         }.start()
         // Stored so onDestroy cancels this timer rather than the finished initial one.
         countDownTimer = timer
         resendCode()
     }
 })
        // The first countdown starts as the screen opens, so the resend link stays hidden for the
        // first two minutes.
        val timer = object: CountDownTimer(2*60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.timer).setText(" ${millisUntilFinished / 1000}");
                findViewById<TextView>(R.id.resend).visibility = View.GONE
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.resend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.timer).visibility = View.GONE
            }
        }
        timer.start()
        countDownTimer = timer
    }

    /**
     * Cancelling stops onTick and onFinish from updating views after the activity is gone. Only
     * the timer held in countDownTimer is cancelled.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }


    /**
     * Closes the screen the same way as the back arrow, returning to whatever launched it.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Posts the same sign-up fields as Verifymobile to the send-code endpoint, plus digits = 6 and
     * without mobile_otp. The endpoint is the same for both types; type in the body tells them
     * apart.
     */
    private fun resendCode() {
        val jsonBody2 = JSONObject()
        jsonBody2.put("first_name", firstName)
        jsonBody2.put("last_name",lastName)
        jsonBody2.put("email",mail.trim())
        jsonBody2.put("password",pasword)
        jsonBody2.put("cpassword",pasword)
        jsonBody2.put("refer_code",referal)
        jsonBody2.put("country",mGetcountryID)
        jsonBody2.put("mobile_number",mobil)
        jsonBody2.put("digits",6)
        jsonBody2.put("type",type)
        jsonBody2.put("deviceType","android")


        val requestBody2 = jsonBody2.toString()

        // The loader is closed in the success path, in the catch and in the error listener, so
        // each outcome dismisses it.
        commonclass!!.loaderViewdd(this@MobileVerifyActivity)
        val stringRequestreg: StringRequest =
                object : StringRequest(Method.POST, Api.SIGNUP_SEND_MOBILE_OTP, Response.Listener { response ->
                    try {
                        val responseJson = JSONObject(response)
                        commonclass!!.clossDialogue(this@MobileVerifyActivity)
                        val mResponseCode = responseJson.optString("responseCode")
                        val mMessage = responseJson.optString("message")
                        // Only a responseCode of "success" shows the server message. Any other
                        // code just closes the loader with no feedback.
                        if (mResponseCode == "success") {
                            Toast.makeText(this@MobileVerifyActivity, mMessage, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@MobileVerifyActivity)
                    }
                }, Response.ErrorListener { error ->
                    commonclass!!.clossDialogue(this@MobileVerifyActivity)
                    Toast.makeText(this@MobileVerifyActivity, "Unable to resend the code. Please try again.", Toast.LENGTH_LONG).show()
                }) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val params = HashMap<String, String>()

                        if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                            if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                                if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                    params["kb-token"] = commonclass!!.getJToken(50000)
                                    params["kb-type"] = "android"
                                }else{
                                    params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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

                    // Overridden so Volley sends this JSON string as the raw body instead of form
                    // parameters. getBodyContentType declares it as UTF-8 JSON to match.
                    override fun getBody(): ByteArray {
                        return requestBody2.toByteArray(Charsets.UTF_8)
                    }

                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }
                }

        // An initial timeout of 0 ms, one retry and Volley's default backoff multiplier.
        stringRequestreg.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        Appclass.queue(this@MobileVerifyActivity).add(stringRequestreg)
    }
    /**
     * Inflates the custom toast layout into the toast_container_z parent and writes the message
     * into toast_text_z. It then centres the toast 40 px down, sets a long duration and shows it
     * with the inflated view.
     */
    fun Toast.showCustomToast(message: String, activity: Activity) {
        val layout = activity.layoutInflater.inflate(R.layout.custom_toast_wrap_content, activity.findViewById(R.id.toast_container_z))
        val text: TextView = layout.findViewById(R.id.toast_text_z)
        text.text = message
        this.setGravity(Gravity.CENTER, 0, 40)
        this.duration = Toast.LENGTH_LONG
        this.view = layout
        show()
    }

    /**
     * Builds the same body as resendCode with the entered code added as mobile_otp. Success is
     * read from a "status" field equal to "1", unlike the "responseCode" field checked by
     * resendCode.
     */
    private fun Verifymobile(tfacode: String) {
        commonclass!!.loaderViewdd(this@MobileVerifyActivity)
        val jsonBody1 = JSONObject()
        jsonBody1.put("first_name", firstName)
        jsonBody1.put("last_name", lastName)
        jsonBody1.put("email", mail.trim())
        jsonBody1.put("password", pasword)
        jsonBody1.put("cpassword", pasword)

        jsonBody1.put("refer_code", referal)
        jsonBody1.put("country", mGetcountryID)
        jsonBody1.put("mobile_number", mobil)
        jsonBody1.put("mobile_otp", tfacode)
        jsonBody1.put("type",type)
        jsonBody1.put("deviceType", "android")
        val requestBody1 = jsonBody1.toString()
        val stringRequestreg: StringRequest =
            object : StringRequest(
                Method.POST,Api.VERIFY_MOBILE_OTP,
                Response.Listener { response ->
                    try {
                        // Closed before parsing, so the loader goes away even if the JSON is
                        // malformed.
                        commonclass!!.clossDialogue(this@MobileVerifyActivity)
                        val responseJson = JSONObject(response)
                        val mResponseCode = responseJson.optString("status")
                        // getString throws when "message" is absent, which sends control to the
                        // catch with the loader already closed.
                        val mMessage = responseJson.getString("message")
                        if (mResponseCode == "1") {
                            val toast = android.widget.Toast(this@MobileVerifyActivity)
                            toast.showCustomToast(mMessage, this@MobileVerifyActivity)
                            // LoginActivity is started before finish, so Back from the login
                            // screen does not return here.
                            startActivity(Intent(this@MobileVerifyActivity, LoginActivity::class.java))
                            this@MobileVerifyActivity.finish()
                        } else {
                            // A failure status shows the server message in a snackbar anchored on
                            // ed_one, in the rose colour.
                            commonclass!!.onSNACK1(
                                findViewById<EditText>((R.id.ed_one)),
                                mMessage,
                                resources.getColor(R.color.rose)
                            )
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@MobileVerifyActivity)
                    }
                },
                Response.ErrorListener { error ->
                    commonclass!!.clossDialogue(this@MobileVerifyActivity)
                    Toast.makeText(this@MobileVerifyActivity, "Verification failed. Please try again.", Toast.LENGTH_LONG).show()
                })
            {
                // Same header rules as resendCode: kb-type always, and kb-token only when
                // an_jt_status is "1".
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()

                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                            if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                params["kb-token"] = commonclass!!.getJToken(50000)
                                params["kb-type"] = "android"
                            }else{
                                params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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

                override fun getBody(): ByteArray {
                    return requestBody1.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }

        // Same policy as the resend request: a 0 ms initial timeout and one retry.
        stringRequestreg.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        Appclass.queue(this@MobileVerifyActivity).add(stringRequestreg)

    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Attached only to the hidden PIN field, so s is its whole text. Each change copies the newest
     * character into the box matching the text length and clears the boxes after it.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        println("falseeeee")
        val editText1 = findViewById<EditText>(R.id.ed_one)
        setDefaultPinBackground(editText1)

        val editText2 = findViewById<EditText>(R.id.ed_two)
        setDefaultPinBackground(editText2)

        val editText3 = findViewById<EditText>(R.id.ed_three)
        setDefaultPinBackground(editText3)

        val editText4 = findViewById<EditText>(R.id.ed_four)
        setDefaultPinBackground(editText4)

        val editText5 = findViewById<EditText>(R.id.ed_five)
        setDefaultPinBackground(editText5)

        val editText6 = findViewById<EditText>(R.id.ed_six)
        setDefaultPinBackground(editText6)


        // Empty text, for example after Clear, empties ed_one.
        if (s.length == 0) {
            val editText1 = findViewById<EditText>(R.id.ed_one)
            setFocusedPinBackground(editText1)
            findViewById<EditText>(R.id.ed_one).setText("")
        } else if (s.length == 1) {
            val editText2 = findViewById<EditText>(R.id.ed_two)
            setFocusedPinBackground(editText2)
            // Writing into ed_one fires its watcher, which focuses ed_two, and onFocusChange then
            // moves focus back to the hidden field.
            findViewById<EditText>(R.id.ed_one).setText("" + s[0])
            findViewById<EditText>(R.id.ed_two).setText("")
            findViewById<EditText>(R.id.ed_three).setText("")
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
        } else if (s.length == 2) {
            val editText3 = findViewById<EditText>(R.id.ed_three)
            setFocusedPinBackground(editText3)
            findViewById<EditText>(R.id.ed_two).setText("" + s[1])
            findViewById<EditText>(R.id.ed_three).setText("")
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
        } else if (s.length == 3) {
            val editText4 = findViewById<EditText>(R.id.ed_four)
            setFocusedPinBackground(editText4)
            findViewById<EditText>(R.id.ed_three).setText("" + s[2])
            findViewById<EditText>(R.id.ed_four).setText("")
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
        } else if (s.length == 4) {
            val editText5 = findViewById<EditText>(R.id.ed_five)
            setDefaultPinBackground(editText5)
            findViewById<EditText>(R.id.ed_four).setText("" + s[3])
            findViewById<EditText>(R.id.ed_five).setText("")
            findViewById<EditText>(R.id.ed_six).setText("")
        } else if (s.length == 5) {
            val editText6 = findViewById<EditText>(R.id.ed_six)
            setDefaultPinBackground(editText6)
            findViewById<EditText>(R.id.ed_five).setText("" + s[4])
            findViewById<EditText>(R.id.ed_six).setText("")
        } else if (s.length == 6) {
            val editText6 = findViewById<EditText>(R.id.ed_six)
            setDefaultPinBackground(editText6)
            findViewById<EditText>(R.id.ed_six).setText("" + s[5])
            hideSoftKeyboard(findViewById<EditText>(R.id.ed_five))
        }
    }

    private fun setDefaultPinBackground(editText: EditText) {
        // You can add your desired behavior for default pin background here
    }
    private fun setFocusedPinBackground(editText: EditText) {
        // You can add your desired behavior for focused pin background here
    }

    /**
     * The boxes only display digits. Whichever box gains focus hands focus to the hidden field and
     * raises the keyboard, so input always lands there. Losing focus does nothing.
     */
    override fun onFocusChange(view: View, hasfocus: Boolean) {
        when (view.id) {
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
     * A flags value of 0 requests the keyboard without the implicit or forced flags.
     */
    private fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    /**
     * Makes the field focusable first, because requestFocus returns false on a view that cannot
     * take focus.
     */
    private fun setFocus(editText: EditText?) {
        if (editText == null) return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }
    /**
     * The activity is registered as text watcher on the hidden field only. It is also the focus
     * listener on all six boxes, so the boxes never keep focus.
     */
    private fun setPINListeners() {
        findViewById<EditText>(R.id.pin_hidden_edittext).addTextChangedListener(this)
        findViewById<View>(R.id.ed_one).onFocusChangeListener = this
        findViewById<View>(R.id.ed_two).onFocusChangeListener = this
        findViewById<View>(R.id.ed_three).onFocusChangeListener = this
        findViewById<View>(R.id.ed_four).onFocusChangeListener = this
        findViewById<View>(R.id.ed_five).onFocusChangeListener = this
        findViewById<View>(R.id.ed_six).onFocusChangeListener = this
    }

    private fun hideSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    override fun onStop() {
        super.onStop()
    }
    override fun onResume() {
        super.onResume()
        // commonclass is created in onCreate, which runs before onResume, so the non-null
        // assertion holds here.
        commonclass!!.networkCheck(this).register()
    }

    fun getResendData() {}

}
