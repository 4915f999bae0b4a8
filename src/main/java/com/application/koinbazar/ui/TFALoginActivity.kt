/*
 * Collects a six-digit two-factor code, posts it with device details to the login endpoint, and on
 * success stores the session and opens HomeActivity. Digits typed into the hidden field
 * pin_hidden_edittext are mirrored one per box into tfa_one to tfa_six by the activity's own
 * TextWatcher, and any box that gains focus hands focus back to that hidden field. The verify
 * button, resend and a watcher on edt_pin all read edt_pin and call tfaverify once it holds six
 * characters; pasteText also writes there. tfaInFlight keeps a single request pending. fcmToken
 * arrives asynchronously and stays null until the messaging token task succeeds.
 */
package com.application.koinbazar.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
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
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import java.util.HashMap

import org.json.JSONObject

class TFALoginActivity : AppCompatActivity(), TextWatcher, View.OnFocusChangeListener {
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    private var myClipboard: ClipboardManager? = null
    /**
     * Length at which each box's watcher in onCreate moves focus to the next box; with 1, a single
     * character advances.
     */
    var size = 1
    var  fcmToken: String? = null
    /**
     * Last text read from edt_pin, rewritten by the verify button, resend and the edt_pin watcher
     * before each tfaverify call.
     */
    var  tfaCode = ""
    /**
     * Set in onCreate from the "loginId" extra via toString, so a missing extra yields the text
     * "null" rather than a Kotlin null.
     */
    var  loginId = ""
    /**
     * Set on entry to tfaverify and cleared at the start of both Volley listeners, so a second
     * call while a response is pending returns at once.
     */
    private var tfaInFlight = false
    /**
     * Sent as deviceInfo in every verification body.
     */
    val versionName: String = "3.0.70"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_t_f_a_login)
        commonclass = Commonclass()

        setPINListeners()
        sharedPref = SharedPreference(this)

        // Light status-bar icons are set when no theme is stored or the stored value is exactly
        // "light" (case-sensitive); any other value leaves the flags as they are.
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (sharedPref!!.getthme("theme").equals("light", ignoreCase = false)) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?

        loginId = intent.getStringExtra("loginId").toString()
        // The returned monitor is not kept here; onResume calls networkCheck again and registers
        // that one.
        commonclass!!.networkCheck(this)

        // The callback runs later, so a verification sent before it completes carries a null
        // fcmToken.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("loginFCM", "Fetching FCM token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            fcmToken = task.result

            // Stored under "fcm" only on success; a failed task leaves both this preference and
            // fcmToken untouched.
            sharedPref!!.setfcmToken("fcm", fcmToken!!)

            Log.d("loginFCM", "FCM Token: $fcmToken")

            // Topic subscription is attempted only after a token was obtained, and its result is
            // only logged.
            FirebaseMessaging.getInstance().subscribeToTopic("To_All_Users")
                .addOnCompleteListener { subscriptionTask ->
                    if (subscriptionTask.isSuccessful) {
                        Log.d("loginFCM", "Successfully subscribed to 'global' topic")
                    } else {
                        Log.e(
                            "loginFCM",
                            "Failed to subscribe to 'global' topic",
                            subscriptionTask.exception
                        )
                    }
                }
        })

        findViewById<ImageView>(R.id.otp_verifyback).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.login_paste).setOnClickListener {
            pasteText()
        }
        // Chain of watchers: each box requests focus for the next once it holds size characters;
        // tfa_six has none, so the chain ends there. Because onTextChanged fills these boxes with
        // setText, these watchers also fire during mirroring, and the focus they request is
        // redirected to the hidden field by onFocusChange.
        findViewById<EditText>(R.id.tfa_one).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (findViewById<EditText>(R.id.tfa_one).text.toString().length == size) findViewById<EditText>(
                    R.id.tfa_two
                ).requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<EditText>(R.id.tfa_two).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (findViewById<EditText>(R.id.tfa_two).text.toString().length == size) findViewById<EditText>(
                    R.id.tfa_three
                ).requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        findViewById<EditText>(R.id.tfa_three).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (findViewById<EditText>(R.id.tfa_three).text.toString().length == size) findViewById<EditText>(
                    R.id.tfa_four
                ).requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        findViewById<EditText>(R.id.tfa_four).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.tfa_four).text.toString().length == size) findViewById<EditText>(
                    R.id.tfa_five
                ).requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.tfa_five).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (findViewById<EditText>(R.id.tfa_five).text.toString().length == size) findViewById<EditText>(
                    R.id.tfa_six
                ).requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The animation and keyboard hiding sit in a try whose catch is empty, so an exception
        // there, such as a null currentFocus, still lets the length check below run.
        findViewById<Button>(R.id.tfa_verify_btn).setOnClickListener {
            try {
                val animation =
                    AnimationUtils.loadAnimation(applicationContext, R.anim.scale_down)
                findViewById<Button>(R.id.tfa_verify_btn).startAnimation(animation)
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }
            // Only edt_pin is read; the six mirror boxes and the hidden field are not consulted.
            // The check is on length only, so six non-digit characters also go to tfaverify.
            tfaCode = findViewById<EditText>(R.id.edt_pin).text.toString()
            if (tfaCode.length == 6) {
                tfaverify(tfaCode)
            } else {
                commonclass!!.onSNACK1(
                    findViewById(R.id.tfa_one),
                    getString(R.string.valid_six_digit_code),
                    resources.getColor(R.color.rose)
                )
                try {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                } catch (e: Exception) {
                }

            }

        }

        // The six display boxes, the hidden field and edt_pin are all emptied, so a new code can
        // be entered.
        findViewById<TextView>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.tfa_one).setText("")
            findViewById<EditText>(R.id.tfa_two).setText("")
            findViewById<EditText>(R.id.tfa_three).setText("")
            findViewById<EditText>(R.id.tfa_four).setText("")
            findViewById<EditText>(R.id.tfa_five).setText("")
            findViewById<EditText>(R.id.tfa_six).setText("")
            findViewById<EditText>(R.id.pin_hidden_edittext).setText("")
            findViewById<EditText>(R.id.edt_pin).setText("")
            findViewById<EditText>(R.id.tfa_one).requestFocus()

        }



        // Performs the same six-character check on edt_pin and calls tfaverify, anchoring the
        // snackbar on edt_pin and leaving the keyboard as it is.
        findViewById<TextView>(R.id.resend).setOnClickListener {

            tfaCode = findViewById<EditText>(R.id.edt_pin).text.toString()
            if (tfaCode.length == 6) {
                tfaverify(tfaCode)
            } else {
                commonclass!!.onSNACK1(
                    findViewById(R.id.edt_pin),
                    getString(R.string.valid_six_digit_code),
                    resources.getColor(R.color.rose)
                )
            }

        }


        // Any edit that leaves edt_pin at exactly six characters sends a request. A six-digit
        // paste therefore submits without tapping verify; a tap while that request is pending is
        // ignored.
        findViewById<EditText>(R.id.edt_pin).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                tfaCode = findViewById<EditText>(R.id.edt_pin).text.toString()
                if (tfaCode.length == 6) {
                    tfaverify(tfaCode)
                }
            }
        })

    }

    /**
     * A fresh monitor from networkCheck is registered each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        val mNetworkReceiver = commonclass!!.networkCheck(this)
        //register network connectivity monitor
        mNetworkReceiver.register()
    }

    /**
     * Reads the first clip item and writes it into edt_pin only when isValidPhoneNumber accepts
     * it, it is non-empty and every character is a digit. Writing edt_pin fires its watcher, so a
     * pasted "123456" submits at once, while "1234" only fills the field. When isValidPhoneNumber
     * rejects the text, nothing is shown; an empty clipboard gets a toast.
     */
    fun pasteText() {
        val pData: ClipData? = myClipboard?.primaryClip
        if (pData != null) {
            val item: ClipData.Item = pData.getItemAt(0)
            if (commonclass!!.isValidPhoneNumber(item.text)) {
                if (!TextUtils.isEmpty(item.text.toString())) {
                    if (onlyDigits(item.text.toString(), item.text.length)) {
                        findViewById<EditText>(R.id.edt_pin).setText(item.text)
                        // Moves the cursor to the end of the pasted text so further typing
                        // appends.
                        findViewById<EditText>(R.id.edt_pin).setSelection(findViewById<EditText>(R.id.edt_pin).length())
                        if (item.text.length > 0) Toast.makeText(
                            applicationContext,
                            "Text Pasted",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Paste a valid number", Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Paste a valid number", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(
                applicationContext,
                "Paste a valid number", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns true when the first n characters are all '0'-'9'; n must not exceed str.length or
     * indexing throws. pasteText passes the full length, so "12a4" returns false at index 2, and n
     * of 0 returns true.
     */
    fun onlyDigits(str: String, n: Int): Boolean {
        // Traverse the first n characters and
        // return false at the first one
        // that is not a digit 0-9
        for (i in 0 until n) {
            if (str[i].code < 48 || str[i].code > 57) return false
        }
        return true
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    /**
     * Builds a JSON body from loginId, the code and device details, posts it once through the
     * app's Volley queue and handles the reply in the listeners below. The loader shown here is
     * dismissed in every listener path.
     */
    fun tfaverify(code: String, ) {
        // A call made while a response is pending is dropped, including the ones fired by the
        // edt_pin watcher.
        if (tfaInFlight) return
        tfaInFlight = true
        commonclass!!.loaderViewdd(this)
        val jsonBody = JSONObject()
        jsonBody.put("user_id", loginId)
        jsonBody.put("otpcode", code)
        jsonBody.put("deviceType", "android")
        jsonBody.put("deviceInfo", versionName)
        // fcmToken is null until the messaging callback succeeds; putting null removes the key, so
        // early requests carry no device_key.
        jsonBody.put("device_key", fcmToken)
        // The device brand is what the server receives under device_browser.
        jsonBody.put("device_browser", Build.BRAND)
        jsonBody.put("device_os", "android")
        jsonBody.put("device_osversion", Build.VERSION.RELEASE)
        jsonBody.put("device_model", Build.MODEL)

        val requestBody = jsonBody.toString()

        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Api.LOGIN_TFA_NEW,
                Response.Listener { response ->
                    tfaInFlight = false

                    // Defaults used when parsing fails before they are assigned.
                    var status = ""
                    var returnMsg = ""
                    try {
                        // The loader is closed before any parsing, so every path dismisses it.
                        // getString throws when "message" or "token" is absent, and the catch
                        // below then closes the dialog and shows a generic message.
                        commonclass!!.clossDialogue(this)
                        val jsonObj = JSONObject(response.toString())
                        // optString gives "" for a missing status, which falls to the failure
                        // branch, whereas getString on "message" throws and lands in the catch.
                        status = jsonObj.optString("status")
                        returnMsg = jsonObj.getString("message")
                        // Only the exact string "1" counts as success.
                        if (status == "1") {
                            val token = jsonObj.getString("token")
                            // A status of 1 with an empty token is handled like a failure: the
                            // server message is shown and the user stays on this screen.
                            if (token.equals("")) {
                                try {

                                    findViewById<EditText>(R.id.edt_pin).clearFocus()
                                    val imm =
                                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                                } catch (e: Exception) {
                                }
                                commonclass!!.onSNACK1(findViewById(R.id.tfa_four),
                                    returnMsg,
                                    resources.getColor(R.color.rose))
                                return@Listener
                            }
                            // Both branches store 0 under "pins", whatever "pin" holds.
                            if (sharedPref!!.getStringData("pin")?.isEmpty() == true) {
                                sharedPref!!.setIntData("pins", 0)
                            } else {
                                sharedPref!!.setIntData("pins", 0)
                            }

                            // Token, loginId and login status are saved before HomeActivity
                            // starts; finish then removes this screen from the back stack.
                            sharedPref!!.setToken("token", token)
                            sharedPref!!.setID("loginId", loginId)
                            sharedPref!!.setloginstatus("loginstatus", "true")
                            startActivity(Intent(this, HomeActivity::class.java))
                            finish()
                        } else {
                            // Clears focus and hides the keyboard so the snackbar with the
                            // server's message is visible; a null currentFocus is absorbed by the
                            // empty catch.
                            try {

                                findViewById<EditText>(R.id.edt_pin).clearFocus()
                                val imm =
                                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                            } catch (e: Exception) {
                            }
                            commonclass!!.onSNACK1(findViewById(R.id.tfa_four),
                                returnMsg,
                                resources.getColor(R.color.rose))
                        }

                    } catch (e: Exception) {
                        // Reached on malformed JSON or a missing "message" or "token"; the dialog
                        // is closed again and a fixed message shown.
                        commonclass!!.clossDialogue(this)
                        commonclass!!.onSNACK1(findViewById(R.id.tfa_four),
                            "Unable to verify the code. Please try again.",
                            resources.getColor(R.color.rose))
                    }

                }, Response.ErrorListener { error ->
                    tfaInFlight = false
                    // Network or HTTP errors end up here: the flag is cleared so the user can
                    // retry, and the loader is closed.
                    commonclass!!.clossDialogue(this)
                    commonclass!!.onSNACK1(findViewById(R.id.tfa_four),
                        "Unable to verify the code. Please try again.",
                        resources.getColor(R.color.rose))

                }) {
                // kb-type is always "android"; kb-token is added only when an_jt_status is "1".
                // With an_ex_t empty, getJToken gets 50000; with an_ex_t "300" it gets 300. Any
                // other non-empty an_jt_status, such as "0", gives only kb-type.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {
                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params["kb-token"] = commonclass!!.getJToken(50000)
                                params["kb-type"] = "android"
                            } else {
                                params["kb-token"] =commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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

                // Sends the JSON text captured when tfaverify built the request, encoded as UTF-8.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        // Arguments are initial timeout 0 ms, at most 1 retry and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0, 1, 1.0f
            )
        )
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(this)
        // Sending starts once the queue takes the request; the response or error listener above
        // clears tfaInFlight.
        requestQueue.add(stringRequest)
    }

    /**
     * Mirrors pin_hidden_edittext into the boxes: at length n it writes character n-1 into box n
     * and clears every later box. Example: "482" puts "2" in tfa_three and empties four to six,
     * while boxes one and two keep what was written before; deleting back to "48" writes "8" into
     * tfa_two and empties three onward. Length 6 fills tfa_six and hides the keyboard; longer text
     * changes nothing. edt_pin is not written here.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        println("falseeeee")
        setDefaultPinBackground(findViewById(R.id.tfa_one))
        setDefaultPinBackground(findViewById(R.id.tfa_two))
        setDefaultPinBackground(findViewById(R.id.tfa_three))
        setDefaultPinBackground(findViewById(R.id.tfa_four))
        setDefaultPinBackground(findViewById(R.id.tfa_five))
        setDefaultPinBackground(findViewById(R.id.tfa_six))
        if (s.isEmpty()) {
            setFocusedPinBackground(findViewById(R.id.tfa_one))
            findViewById<EditText>(R.id.tfa_one).setText("")
        } else if (s.length == 1) {
            setFocusedPinBackground(findViewById(R.id.tfa_two))
            findViewById<EditText>(R.id.tfa_one).setText("" + s[0])
            findViewById<EditText>(R.id.tfa_two).setText("")
            findViewById<EditText>(R.id.tfa_three).setText("")
            findViewById<EditText>(R.id.tfa_four).setText("")
            findViewById<EditText>(R.id.tfa_five).setText("")
            findViewById<EditText>(R.id.tfa_six).setText("")
        } else if (s.length == 2) {
            setFocusedPinBackground(findViewById(R.id.tfa_three))
            findViewById<EditText>(R.id.tfa_two).setText("" + s[1])
            findViewById<EditText>(R.id.tfa_three).setText("")
            findViewById<EditText>(R.id.tfa_four).setText("")
            findViewById<EditText>(R.id.tfa_five).setText("")
            findViewById<EditText>(R.id.tfa_six).setText("")
        } else if (s.length == 3) {
            setFocusedPinBackground(findViewById(R.id.tfa_four))
            findViewById<EditText>(R.id.tfa_three).setText("" + s[2])
            findViewById<EditText>(R.id.tfa_four).setText("")
            findViewById<EditText>(R.id.tfa_five).setText("")
            findViewById<EditText>(R.id.tfa_six).setText("")
        } else if (s.length == 4) {
            setDefaultPinBackground(findViewById(R.id.tfa_five))
            findViewById<EditText>(R.id.tfa_four).setText("" + s[3])
            findViewById<EditText>(R.id.tfa_five).setText("")
            findViewById<EditText>(R.id.tfa_six).setText("")
        } else if (s.length == 5) {
            setDefaultPinBackground(findViewById(R.id.tfa_six))
            findViewById<EditText>(R.id.tfa_five).setText("" + s[4])
            findViewById<EditText>(R.id.tfa_six).setText("")
        } else if (s.length == 6) {
            setDefaultPinBackground(findViewById(R.id.tfa_six))
            findViewById<EditText>(R.id.tfa_six).setText("" + s[5])
            hideSoftKeyboard(findViewById<EditText>(R.id.tfa_five))
        }
    }

    /**
     * Whichever box gains focus, focus moves to the hidden field and the keyboard opens, so all
     * typed digits land in pin_hidden_edittext and reach onTextChanged.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.tfa_one -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
            R.id.tfa_two -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
            R.id.tfa_three -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
            R.id.tfa_four -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
            R.id.tfa_five -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
            R.id.tfa_six -> if (hasFocus) {
                setFocus(findViewById<EditText>(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById<EditText>(R.id.pin_hidden_edittext))
            }
        }
    }

    /**
     * Required by TextWatcher; only onTextChanged acts on the hidden field's text.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}

    private fun setFocusedPinBackground(v: EditText) {}
    private fun setDefaultPinBackground(v: EditText) {}

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout. The
     * activity watches only the hidden field's text, while all six boxes report focus changes to
     * onFocusChange.
     */
    private fun setPINListeners() {
        findViewById<EditText>(R.id.pin_hidden_edittext).addTextChangedListener(this)
        findViewById<EditText>(R.id.tfa_one).onFocusChangeListener = this
        findViewById<EditText>(R.id.tfa_two).onFocusChangeListener = this
        findViewById<EditText>(R.id.tfa_three).onFocusChangeListener = this
        findViewById<EditText>(R.id.tfa_four).onFocusChangeListener = this
        findViewById<EditText>(R.id.tfa_five).onFocusChangeListener = this
        findViewById<EditText>(R.id.tfa_six).onFocusChangeListener = this
    }

    /**
     * A null view is ignored; otherwise the soft keyboard is requested for that view with no
     * flags.
     */
    private fun showSoftKeyboard(edittext: EditText?) {
        if (edittext == null) return
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edittext, 0)
    }

    /**
     * Uses the given view's window token, so any view attached to this window closes the keyboard.
     */
    private fun hideSoftKeyboard(edittext: EditText?) {
        if (edittext == null) return
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edittext.windowToken, 0)
    }

    /**
     * Makes the view focusable in both modes before requesting focus, since requestFocus does
     * nothing on a view that cannot take focus.
     */
    private fun setFocus(edittext: EditText?) {
        if (edittext == null) return
        edittext.isFocusable = true
        edittext.isFocusableInTouchMode = true
        edittext.requestFocus()
    }
}
