/*
 * Runs a four-digit PIN pad that either creates a new PIN (enter, then confirm), checks an
 * existing one with the server, or checks the current PIN locally before a change, with an
 * optional biometric shortcut to the home screen. onCreate reads the launch extras and stored
 * flags to pick a starting stage in isConfirm and to decide which buttons show. Each keypad tap
 * goes through formPin, which advances the stage and, once a full PIN is ready, calls sendPasscode
 * or verifypin. Those two post JSON through one lazily created Volley queue. On success they store
 * the PIN and either finish or open HomeActivity; on failure they clear the entry so the user can
 * type again. pinStr is the shared buffer that formPin, clearPin, shadowChange and both response
 * handlers read and reset.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.FingerScannerBottomFragment
import org.json.JSONObject

class CreatePinActivity : AppCompatActivity() {
    /**
     * Digits typed in the current stage. formPin cuts it to four characters and empties it
     * whenever a stage completes or fails, and shadowChange draws the four circles from its
     * length.
     */
    var pinStr = ""
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    var pinShadowList: ArrayList<ImageView>? = null
    /**
     * Starts as a single space so that isNotBlank stays false until a first PIN has been captured;
     * the back arrow uses that to decide whether to ask before leaving.
     */
    var newpassword: String = " "
    var savedPassword: String = " "
    var confirmpassword: String = " "
    /**
     * Stage code read by formPin: 0 is first entry of a new PIN, 1 is confirmation, 2 and 4 check
     * against the locally stored PIN, 3 sends the PIN to the server. It is set only from the
     * ISVERIF extra or by formPin itself.
     */
    var isConfirm: Int? = null
    var isFrom: String? = null
    var checkintent: String? = null
    /**
     * Read from the pins preference. A value of 1 selects verify mode in onCreate, and formPin
     * calls sendPasscode only when it is exactly 0, so null goes to verifypin.
     */
    var saved: Int? = null
    var saveds: Int? = null
    /**
     * Sent as deviceInfo in the verify request.
     */
    val versionName = "3.0.70"
    var switch_finger_status: Boolean? = false
    lateinit var finger_popup: FingerScannerBottomFragment
    var finger_status: String? = null

    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var biometricPrompt: BiometricPrompt

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pin)
        sharedPref = SharedPreference(this)
        finger_popup = FingerScannerBottomFragment()



        // networkCheck runs inside a try that swallows any exception, so a failure there does not
        // stop the screen from opening.
        commonclass = Commonclass()
        try {
            commonclass!!.networkCheck(this)
        } catch (e: Exception) {
        }
        // isFrom decides which controls show and what back does. checkintent only decides, after a
        // successful request, whether to simply finish or to open HomeActivity.
        isFrom = intent.getStringExtra("isFrom")
        checkintent = intent.getStringExtra("createkey")
        //fingerprint code

        finger_status = sharedPref!!.getSwitchData("fingerstatus")

        switch_finger_status = sharedPref!!.getischecked("isCheckedFinger")

        // Only the splash origin shows the fingerprint button here. These settings are
        // provisional, since the hardware check and the PIN-mode branch below run later and can
        // hide it again.
        if (isFrom == "security"){

            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)

        }else if (isFrom == "finger"){

            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)

        }else if (isFrom == "finger_true"){

            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)

        }else if (isFrom == "splash"){
            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.VISIBLE)
        }else{
            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.back).setVisibility(View.VISIBLE)
        }


        // Hides the fingerprint button when the device has no sensor or no enrolled finger,
        // whatever the origin chose above.
        val fingerprintManagerCompat: FingerprintManagerCompat = FingerprintManagerCompat.from(this)
        if (!fingerprintManagerCompat.isHardwareDetected()) {

            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)

        } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {

            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)

        }else{

            findViewById<ImageView>(R.id.back).setVisibility(View.VISIBLE)

            // From the splash screen, a stored status of "1" shows the button and opens the prompt
            // at once. An empty status resets all three stored fingerprint settings to off, while
            // any other value only hides the button.
            if (isFrom == "splash"){
                if (!finger_status.isNullOrEmpty()) {
                    if (finger_status == "1") {
                        findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.VISIBLE)
                        biometrticAuth()
                    }else{
                        findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)
                    }
                }else{
                    findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)
                    sharedPref!!.setSwitchData("fingerstatus","0")
                    sharedPref!!.setSwitchData("fingerpin","false")
                    sharedPref!!.setischecked("isCheckedFinger",false)
                }
            }
        }

        // Initialize views and variables
        saved = sharedPref!!.getIntDatass("pins")
        saveds = sharedPref!!.getIntDatas("pin_starts")

        // A saved value of 1 means a PIN already exists, so the default stage is 3 (server check);
        // otherwise it is 0 (create). getIntExtra uses these defaults only when ISVERIF is absent,
        // so a caller's value wins in either branch.
        if (saved != null && saved == 1) {
            isConfirm = intent.getIntExtra("ISVERIF", 3)
            findViewById<TextView>(R.id.pinTitle).text = "Enter Your PIN"
            findViewById<ImageView>(R.id.back).visibility = View.VISIBLE

            if (isFrom == "security") {
                findViewById<TextView>(R.id.forgetpin).visibility = View.GONE
            } else if (isFrom == "finger") {
                findViewById<TextView>(R.id.forgetpin).visibility = View.GONE
            } else if (isFrom == "finger_true") {
                findViewById<TextView>(R.id.forgetpin).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.forgetpin).visibility = View.VISIBLE
            }

        } else {
            isConfirm = intent.getIntExtra("ISVERIF", 0)
            findViewById<TextView>(R.id.pinTitle).text = "Create PIN"
            findViewById<TextView>(R.id.forgetpin).visibility = View.GONE
            findViewById<ImageButton>(R.id.finger_icon).setVisibility(View.INVISIBLE)
            if (isFrom == "security") {
                findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
            } else if (isFrom == "finger") {
                findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
            } else if (isFrom == "finger_true") {
                findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.back).visibility = View.GONE
            }
        }

        // Checked after the branch above so it overrides it: with pin_starts equal to 1 the
        // default stage becomes 4, a local check of the current PIN before a new one is chosen.
        if (saveds == 1) {
            isConfirm = intent.getIntExtra("ISVERIF", 4)
            findViewById<TextView>(R.id.pinTitle).text = "Type your Current PIN"
        }

        val activity = this

        findViewById<TextView>(R.id.forgetpin).setOnClickListener {
            val intent = Intent(activity, ForgetPasscode::class.java)
            activity.startActivity(intent)
        }

        findViewById<ImageButton>(R.id.finger_icon).setOnClickListener {

            activity.biometrticAuth()
        }

        // Order matters: index 0 is the leftmost circle, and shadowChange fills circle i when more
        // than i digits are typed.
        pinShadowList = ArrayList()
        pinShadowList!!.add(findViewById(R.id.circleImg1))
        pinShadowList!!.add(findViewById(R.id.circleImg2))
        pinShadowList!!.add(findViewById(R.id.circleImg3))
        pinShadowList!!.add(findViewById(R.id.circleImg4))

        findViewById<TextView>(R.id.txtViewNum1).setOnClickListener { activity.formPin("1") }
        findViewById<TextView>(R.id.txtViewNum2).setOnClickListener { activity.formPin("2") }
        findViewById<TextView>(R.id.txtViewNum3).setOnClickListener { activity.formPin("3") }
        findViewById<TextView>(R.id.txtViewNum4).setOnClickListener { activity.formPin("4") }
        findViewById<TextView>(R.id.txtViewNum5).setOnClickListener { activity.formPin("5") }
        findViewById<TextView>(R.id.txtViewNum6).setOnClickListener { activity.formPin("6") }
        findViewById<TextView>(R.id.txtViewNum7).setOnClickListener { activity.formPin("7") }
        findViewById<TextView>(R.id.txtViewNum8).setOnClickListener { activity.formPin("8") }
        findViewById<TextView>(R.id.txtViewNum9).setOnClickListener { activity.formPin("9") }
        findViewById<TextView>(R.id.txtViewNum0).setOnClickListener { activity.formPin("0") }

        findViewById<ImageButton>(R.id.imgClear).setOnClickListener { activity.clearPin() }

        // For the security and fingerprint origins the back arrow just closes. Otherwise it asks
        // for confirmation only once a first PIN has been captured in newpassword.
        findViewById<ImageView>(R.id.back).setOnClickListener {

            if (activity.isFrom == "security") {
                activity.finish()
            } else if (activity.isFrom == "finger") {
                activity.finish()
            }else if (activity.isFrom == "finger_true") {
                activity.finish()
            } else {
                if (activity.newpassword.isNotBlank()) {
                    val dialog = AlertDialog.Builder(activity)
                    dialog.setTitle("Warning!")
                    dialog.setMessage("Are you sure to exit ?")
                    dialog.setIcon(R.drawable.logo)
                    dialog.setPositiveButton("yes") { dialogInterface, i ->
                        activity.finish()
                    }
                    dialog.setNegativeButton("No", null)
                    val alertDialogue = dialog.create()
                    alertDialogue.show()
                } else {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Only the security and fingerprint origins close on system back. For any other origin the
     * press is consumed and the screen stays, since super is not called.
     */
    override fun onBackPressed() {
        if (isFrom == "security") {
            finish()
        } else if (isFrom == "finger") {
            finish()
        }else if (isFrom == "finger_true") {
            finish()
        }
    }

    /**
     * Runs on every return to the foreground and calls register on whatever networkCheck returns.
     */
    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * The queue is built on the first request only. onDestroy checks isInitialized so that a
     * screen closed without any network call never creates a queue just to stop it.
     */
    private val requestQueueLazy = lazy { Volley.newRequestQueue(applicationContext) }

    override fun onDestroy() {
        if (requestQueueLazy.isInitialized()) {
            requestQueueLazy.value.stop()
        }
        super.onDestroy()
    }

    /**
     * Appends one digit, then runs the stage checks in order within the same tap. Example in
     * create mode: taps 1, 2, 3, 4 make pinStr "1234". The stage 0 block saves it as newpassword,
     * empties pinStr and moves to stage 1, and the stage 1 block just below sees an empty buffer
     * and waits. Typing 1, 2, 3, 4 again then matches, and the PIN goes to the server.
     */
    private fun formPin(pins: String) {
        pinStr += pins

        if (isConfirm == 0 && pinStr.length > 3) {
            pinStr = pinStr.substring(startIndex = 0, endIndex = 4)
            newpassword = pinStr
            pinStr = ""
            isConfirm = 1
            findViewById<TextView>(R.id.pinTitle).text = "Enter Confirm PIN"
        }

        if (isConfirm == 1 && pinStr.length == 4) {
            pinStr = pinStr.substring(startIndex = 0, endIndex = 4)
            confirmpassword = pinStr

            // On a match the PIN is stored locally and pin_start is set to 2 before the server
            // replies. saved equal to 0 means a first-time PIN and goes to sendPasscode; anything
            // else, including null, goes to verifypin.
            if (newpassword == pinStr) {
                sharedPref!!.setIntData("pin_start", 2)
                savedPassword = confirmpassword
                sharedPref!!.setStringData("pin", pinStr)
                findViewById<TextView>(R.id.pinTitle).text = "Confirmed"

                if (saved == 0) {
                    sendPasscode(pinStr)
                } else {
                    verifypin(pinStr)
                }
            } else {
                // On a mismatch the stage stays 1 and newpassword is kept, so only the
                // confirmation needs retyping.
                pinStr = ""
                isConfirm = 1
                commonclass!!.onSNACK1(findViewById(R.id.txtViewNum9), getString(R.string.pin_not_match), resources.getColor(R.color.rose))
            }
        }

        // Stage 2 compares against the PIN stored in preferences without a server call. A match
        // moves to stage 0 so the next four digits become the new PIN; a miss only clears the
        // buffer and circles.
        if (isConfirm == 2 && pinStr.length > 3) {
            findViewById<TextView>(R.id.pinTitle).text = "Enter New PIN"

            pinStr = pinStr.substring(startIndex = 0, endIndex = 4)

            savedPassword = sharedPref!!.getStringData("pin")!!
            if (savedPassword == pinStr) {
                pinStr = ""
                isConfirm = 0
            } else {
                pinStr = ""

                findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            }
        }

        // Stage 3 leaves pinStr full while the request runs. The response handlers of sendPasscode
        // and verifypin clear it on failure, and on success the screen is left.
        if (isConfirm == 3 && pinStr.length > 3) {
            pinStr = pinStr.substring(startIndex = 0, endIndex = 4)
            savedPassword = sharedPref!!.getStringData("pin") ?: savedPassword

            findViewById<TextView>(R.id.pinTitle).text = "****"
            if (saved == 0) {
                sendPasscode(pinStr)
            } else {
                verifypin(pinStr)
            }
        }

        // Stage 4 is the local check of the current PIN before a change. A miss clears the circles
        // and stays in stage 4; a match moves to stage 0 and asks for the new PIN.
        if (isConfirm == 4 && pinStr.length > 3) {
            pinStr = pinStr.substring(startIndex = 0, endIndex = 4)
            savedPassword = sharedPref!!.getStringData("pin")!!

            if (savedPassword != pinStr) {
                pinStr = ""
                findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            } else {
                pinStr = ""
                isConfirm = 0
                findViewById<TextView>(R.id.pinTitle).text = "Enter New PIN"
            }
        }

        // Redraws after every tap, which also blanks the circles for any stage that just emptied
        // pinStr.
        shadowChange()
    }

    /**
     * Fills circle i when pinStr has more than i characters: with "27" the first two circles are
     * filled and the last two are hollow.
     */
    private fun shadowChange() {
        var position = 0
        while (position < pinShadowList!!.size) {
            val image_component = pinShadowList!![position]
            when {
                pinStr.length > position -> image_component.setImageResource(R.drawable.ic_brightness_1_black_24dp)
                else -> image_component.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            }
            position++
        }
    }

    /**
     * Drops the last typed digit; on an empty buffer nothing is removed and the circles are only
     * redrawn. It never moves back to an earlier stage.
     */
    private fun clearPin() {
        if (pinStr.length > 0) {
            pinStr = pinStr.substring(0, pinStr.length - 1)
        }
        shadowChange()
    }

    /**
     * Posts the new PIN, with the stored login id and token, to the create endpoint, putting the
     * user id in the query string. The JSONObject given to the constructor is empty; the real
     * payload is requestBody, sent through the getBody override. A loader is shown first and
     * closed by the response and error handlers.
     */
    fun sendPasscode(pin: String) {
        commonclass!!.loaderViewdd(this)

        val jsonBody = JSONObject()
        jsonBody.put("pin", pin)
        jsonBody.put("deviceType", "android")
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        val requestBody = jsonBody.toString()
        
        val iv_url = Api.CREATEPIN + "?id="+sharedPref!!.getUserid("userid")
        val jsonRequest = JSONObject()

        val activity = this

        val stringRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, iv_url, jsonRequest,
                Response.Listener { response ->
                    if (null != response) {
                        try {
                            commonclass!!.clossDialogue(activity)

                            response.optString("success")
                            val  pinset = response.optString("status")
                            // Status "1" means the server accepted the PIN. It is stored; then the
                            // security flow marks isChecked and finishes, and any other flow opens
                            // HomeActivity as a fresh task so back cannot return to the PIN pad.
                            if (pinset == "1") {
                                sharedPref!!.setStringData("pin", pin)

                                if (checkintent == "security"){
                                    sharedPref!!.setischecked("isChecked", true)
                                    finish()
                                }else{
                                    val intent = Intent (this@CreatePinActivity, HomeActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                    finish()
                                }

                                Toast.makeText(this@CreatePinActivity, "Success", Toast.LENGTH_LONG).show()
                            }else {
                                // Any other status clears the buffer but keeps the stage, so the
                                // user retypes the PIN for the same step; in create mode that is
                                // only the confirmation.
                                pinStr = ""
                                findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)

                            }

                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(activity)
                        }
                    }

                }, Response.ErrorListener { error ->
            commonclass!!.clossDialogue(activity)
            // A network or HTTP error is handled like a rejected PIN: the loader closes, the
            // buffer and circles are cleared, and the stage is unchanged.
            pinStr = ""
            findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)

        }) {
            // kb-type is always sent. kb-token is added only when the an_jt_status preference is
            // "1"; it is built by getJToken from an_ex_t read as an integer, or from 50000 when
            // an_ex_t is empty.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val temp_token : String? = sharedPref!!.getPreferenz("an_jt_status")
                val headers: MutableMap<String, String> = HashMap()
                if (temp_token!!.length > 0){
                    if (sharedPref!!.getPreferenz("an_jt_status") == "1"){

                        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        }else{
                            headers["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            headers["kb-type"] = "android"
                        }
                    }else{
                        headers["kb-type"] = "android"
                    }

                }else{
                    headers["kb-type"] = "android"

                }
                return headers
            }
            // Sends the prepared JSON string as UTF-8 in place of the empty JSONObject passed to
            // the constructor.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // The first argument is the initial timeout in milliseconds; the retry count and backoff
        // multiplier keep Volley's defaults.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Reading value here creates the queue on the first request.
        requestQueueLazy.value.add(stringRequest)

    }

    /**
     * Posts the typed PIN, with the login id and token, to the verify endpoint. JSONObject.put
     * replaces earlier values for the same key, so the body ends with deviceType android and
     * deviceInfo set to versionName. On success the PIN is stored and flags are updated by origin;
     * on rejection the stage is reset, and certain server messages end the session.
     */
    fun verifypin(pin: String) {
        commonclass!!.loaderViewdd(this)

        val jsonBody = JSONObject()
        jsonBody.put("pin", pin)
        jsonBody.put("deviceInfo", "1.0")
        jsonBody.put("deviceType", "android")
        jsonBody.put("deviceInfo", "1.0")
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("deviceType", "android")
        jsonBody.put("deviceInfo", versionName)
        val requestBody = jsonBody.toString()

        val iv_url = Api.VERIFYPIN + "?id="+sharedPref!!.getUserid("userid")
        val jsonRequest = JSONObject()

        val activity = this

        val stringRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, iv_url, jsonRequest,
                Response.Listener { response ->
                    if (null != response) {
                        try {
                            commonclass!!.clossDialogue(activity)
                            // getString throws when message is missing. The catch below then only
                            // closes the loader, so such a response leaves the buffer as it was.
                            val errormsg = response.getString("message")
                            val success = response.optString("status")
                            if (success == "1") {
                                sharedPref!!.setStringData("pin", pin)

                                // Each origin records its own outcome: security clears isChecked,
                                // passcode sets it, finger and finger_true store fingerpin as
                                // false or true, and any other origin sets isChecked.
                                if (isFrom == "security"){
                                    sharedPref!!.setischecked("isChecked", false)
                                    Toast.makeText(this@CreatePinActivity, "Update successfully", Toast.LENGTH_LONG).show()

                                }else if (isFrom == "passcode"){
                                    sharedPref!!.setischecked("isChecked", true)
                                    Toast.makeText(this@CreatePinActivity, "Update successfully", Toast.LENGTH_LONG).show()

                                }else if (isFrom == "finger"){

                                    sharedPref!!.setSwitchData("fingerpin","false")
                                    Toast.makeText(this@CreatePinActivity, "Fingerprint disable successfully", Toast.LENGTH_LONG).show()
                                }else if (isFrom == "finger_true"){

                                    Toast.makeText(this@CreatePinActivity, "Fingerprint enable successfully", Toast.LENGTH_LONG).show()
                                    sharedPref!!.setSwitchData("fingerpin","true")
                                }
                                else{
                                    sharedPref!!.setischecked("isChecked", true)
                                }

                                // Same exit as in sendPasscode: the security flow finishes back to
                                // its caller, and any other flow replaces the task with
                                // HomeActivity.
                                if (checkintent == "security"){
                                    finish()
                                }else{
                                    Toast.makeText(this@CreatePinActivity, "Success", Toast.LENGTH_LONG).show()
                                    val intent = Intent(this@CreatePinActivity, HomeActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                    finish()
                                }
                            } else {
                                // Returns to the stage named by ISVERIF, or to stage 3 when the
                                // extra is absent, then shows the server's message and clears the
                                // circles.
                                isConfirm = intent.getIntExtra("ISVERIF", 3)
                                findViewById<TextView>(R.id.pinTitle).text = "Enter Your PIN"
                                commonclass!!.onSNACK1(findViewById(R.id.circleImg1), errormsg, resources.getColor(R.color.rose))
                                pinStr = ""
                                findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                                // These two exact messages end the session through Successlogout;
                                // any other message lets the user try again.
                                if (errormsg == "Invalid Token") {
                                    sharedPref!!.setischecked("isChecked", false)
                                    Successlogout()
                                }
                                if (errormsg == "Sorry, Please Try again!"){
                                    sharedPref!!.setischecked("isChecked", false)
                                    Successlogout()
                                }
                            }

                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(activity)
                        }
                    }

                }, Response.ErrorListener { error ->
            commonclass!!.clossDialogue(this@CreatePinActivity)
            // A request error opens LoginActivity without finishing this screen, and the PIN pad
            // underneath is reset.
            startActivity(Intent(this@CreatePinActivity, LoginActivity::class.java))
            findViewById<TextView>(R.id.pinTitle).text = "Enter Your PIN"
            pinStr = ""
            findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)

        }) {
            // Same header rules as in sendPasscode.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val temp_token : String? = sharedPref!!.getPreferenz("an_jt_status")
                val headers: MutableMap<String, String> = HashMap()
                if (temp_token!!.length > 0){
                    if (sharedPref!!.getPreferenz("an_jt_status") == "1"){

                        if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                            headers["kb-token"] = commonclass!!.getJToken(50000)
                            headers["kb-type"] = "android"
                        }else{
                            headers["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            headers["kb-type"] = "android"
                        }
                    }else{
                        headers["kb-type"] = "android"
                    }

                }else{
                    headers["kb-type"] = "android"

                }
                return headers
            }
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Same timeout and retry settings as in sendPasscode.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        requestQueueLazy.value.add(stringRequest)
    }

    /**
     * Sends the user to LoginActivity and wipes the stored PIN, the currency and the profile
     * fields. finish only schedules the close, so the preference writes after it still run; each
     * remove is applied on its own.
     */
    private fun Successlogout() {
        Toast.makeText(this@CreatePinActivity, "Session Expired", Toast.LENGTH_LONG).show()
        val intent = Intent(this@CreatePinActivity, LoginActivity::class.java)
        startActivity(intent)
        finish()
        sharedPref!!.setloginstatus("loginstatus", "false")
        sharedPref!!.editor.remove("pin").apply()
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
        sharedPref!!.setIsloggedout("isLogout", true)
    }

    /**
     * Called from the biometric success callback. It opens HomeActivity as a new task, with no PIN
     * typed and no server request.
     */
    fun gotoHome() {
        val intent = Intent(this@CreatePinActivity, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
        finish()
    }

    /**
     * Builds a new prompt on every call, both from onCreate on the splash path and from the
     * fingerprint button. The callback runs on the main executor, so it can start activities and
     * show toasts directly.
     */
    private fun biometrticAuth() {

        val biometricManager = BiometricManager.from(this)

        biometricManager.canAuthenticate()

        val executors = ContextCompat.getMainExecutor(this)

        biometricPrompt = BiometricPrompt(this@CreatePinActivity, executors,
        object : BiometricPrompt.AuthenticationCallback() {
            // Cancel and hard errors do nothing beyond the default, which leaves the PIN pad
            // usable.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                gotoHome()
                displayMessage("Authentication succeeded!")
            }

            // Called for each rejected finger while the prompt stays open, so it can fire several
            // times before a success or an error.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                displayMessage("Authentication failed")
            }
        })

        // Only strong biometrics are allowed. Because device credential is not an allowed
        // authenticator, the library requires a negative button, here labelled Cancel.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric Authentication")
            .setSubtitle("Log in using your biometric credential")
            .setNegativeButtonText("Cancel")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()

        biometricPrompt.authenticate(promptInfo)

    }

    private fun displayMessage(message: String){
        Toast.makeText(this@CreatePinActivity, message, Toast.LENGTH_LONG).show();
    }
}
