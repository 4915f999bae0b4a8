/*
 * Drives a four-digit PIN keypad screen as a step machine held in isConfirm: each digit tap goes
 * through formPin, which acts once four digits are typed and then moves to the next step or resets
 * the entry. In the change flow the old PIN is checked against the one stored under "pin", then
 * the new PIN is typed and confirmed, and changepincode posts the old and new PIN to
 * Api.CHANGEPASSCODE through a lazily created Volley queue. shadowChange redraws the four dots
 * from the length of pinStr after every tap and every clear. onCreate must run first, because it
 * sets the preference and helper objects that every other method dereferences with !!.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import org.json.JSONObject

class ChangePasscode : AppCompatActivity() {

    /**
     * PIN stored under "pin" when the screen is created; formPin compares step 0 entries with it,
     * and changepincode sends it as the "pin" field.
     */
    var oldpin: String? = null
    // Current step of the PIN flow: 0 old PIN, 7 new PIN, 1 confirm new PIN,
    // 3 / 4 verify saved PIN, 2 verify saved PIN then enter old PIN
    var isConfirm : Int? = null
    /**
     * The four dot images in display order; shadowChange fills them by index.
     */
    var pinShadowList: ArrayList<ImageView>? = null
    var sharedPref: SharedPreference? = null
    /**
     * Digits typed so far for the current step. It is cleared whenever a step advances or an entry
     * is rejected.
     */
    var pinStr = ""
    /**
     * These start as a single space, so they hold no four-digit value until formPin assigns them.
     */
    var newpassword : String = " "
    var savedPassword : String = " "
    var confirmpassword : String = " "
    var commonclass: Commonclass? = null
    private var requestQueue: com.android.volley.RequestQueue? = null

    /**
     * The title texts are hard-coded strings rather than resources, which is why the lint warning
     * is suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_create_pin)
        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        commonclass!!.networkCheck(this)
        // The forgot-PIN link from the shared layout has no use on this screen.
        findViewById<TextView>(R.id.forgetpin).setVisibility(View.GONE)
        oldpin = sharedPref!!.getStringData("pin")
        pinShadowList = ArrayList()
        pinShadowList!!.add(findViewById(R.id.circleImg1))
        pinShadowList!!.add(findViewById(R.id.circleImg2))
        pinShadowList!!.add(findViewById(R.id.circleImg3))
        pinShadowList!!.add(findViewById(R.id.circleImg4))

        findViewById<TextView>(R.id.txtViewNum1).setOnClickListener {
             formPin("1")
        }
        findViewById<TextView>(R.id.txtViewNum2).setOnClickListener {
             formPin("2")
        }
        findViewById<TextView>(R.id.txtViewNum3).setOnClickListener {
            formPin("3")
        }
        findViewById<TextView>(R.id.txtViewNum4).setOnClickListener {
            formPin("4")
        }
        findViewById<TextView>(R.id.txtViewNum5).setOnClickListener {
            formPin("5")
        }
        findViewById<TextView>(R.id.txtViewNum6).setOnClickListener {
            formPin("6")
        }
        findViewById<TextView>(R.id.txtViewNum7).setOnClickListener {
            formPin("7")
        }
        findViewById<TextView>(R.id.txtViewNum8).setOnClickListener {
            formPin("8")
        }
        findViewById<TextView>(R.id.txtViewNum9).setOnClickListener {
            formPin("9")
        }
        findViewById<TextView>(R.id.txtViewNum0).setOnClickListener {
            formPin("0")
        }
        findViewById<ImageButton>(R.id.imgClear).setOnClickListener {
            clearPin()
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // The !! throws if the "pinvalue" extra is missing. A value of "1" selects the verify flow
        // and defaults the step to 3; anything else selects the change flow and defaults it to 0.
        // In both cases an "ISVERIF" extra overrides the default.
        val pinv = intent.getStringExtra("pinvalue")
        if (pinv!!.equals("1")) {
            isConfirm = intent.getIntExtra("ISVERIF", 3)
            findViewById<TextView>(R.id.pinTitle).text = "Enter Your PIN"
        } else {
            isConfirm = intent.getIntExtra("ISVERIF", 0)
            findViewById<TextView>(R.id.pinTitle).text = "Enter old pin"
        }

    }

    /**
     * Leaving out super means the system back press does nothing, so only the back image can close
     * the screen.
     */
    override fun onBackPressed() {

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Stops the queue's dispatchers and drops the reference, so a later changepincode call would
     * build a new queue.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Appends one digit, then lets the branch for the current step act once the length reaches
     * four. For example, in step 0 with a stored "pin" of 1234, typing 1, 2, 3 and 4 matches,
     * clears pinStr and moves to step 7. Typing 1, 2, 3 and 5 instead clears the entry and shows
     * the old-PIN error.
     */
    private fun formPin(num: String) {
        pinStr += num
        if (isConfirm == 0){
            if (pinStr.length > 3) {
                if (oldpin.equals(pinStr)) {
                    findViewById<TextView>(R.id.pinTitle).text = "Enter new PIN"
                    // This value is always overwritten in step 7 before it is compared in step 1.
                    newpassword = pinStr.substring(0, 4)
                    pinStr = ""
                    isConfirm = 7
                }else{
                    pinStr = ""
                    findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    commonclass!!.onSNACK1(findViewById(R.id.txtViewNum7),getString(R.string.valid_oldpin),getResources().getColor(R.color.rose))
                }
            }
        }
        else if (isConfirm == 7){
            if (pinStr.length > 3) {
                findViewById<TextView>(R.id.pinTitle).text = "Enter PIN to Confirm"
                newpassword = pinStr.substring(0, 4)
                pinStr = ""
                isConfirm = 1
            }
        }
        else if (isConfirm == 1){
            if (pinStr.length > 3) {
                confirmpassword = pinStr.substring(0, 4)
                // The match path keeps four digits in pinStr, so all four dots stay filled while
                // the request runs.
                pinStr = confirmpassword
                if (newpassword.equals(confirmpassword)) {
                    // A mismatch leaves newpassword unchanged and stays in step 1, so only the
                    // confirmation has to be typed again.
                    sharedPref!!.setIntData("pin_start", 2)
                    savedPassword = confirmpassword
                    findViewById<TextView>(R.id.pinTitle).text = "Confirmed"
                    changepincode(savedPassword)
                } else {
                    pinStr = ""
                    isConfirm = 1
                    commonclass!!.onSNACK1(findViewById(R.id.txtViewNum9),getString(R.string.pin_not_match),getResources().getColor(R.color.rose))
                }
            }
        }
        else if (isConfirm == 3) {
            if (pinStr.length > 3) {
                pinStr = pinStr.substring(0, 4)
                val saved = sharedPref!!.getStringData("pin")!!
                savedPassword = saved
                if (saved.equals(pinStr)) {
                    findViewById<TextView>(R.id.pinTitle).text = "****"
                } else {
                    commonclass!!.onSNACK1(findViewById(R.id.txtViewNum7),getString(R.string.valid_pin),getResources().getColor(R.color.rose))
                    pinStr = ""
                    findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
            }
        }
        else if (isConfirm == 2) {
            if (pinStr.length > 3) {
                findViewById<TextView>(R.id.pinTitle).text = "Enter New PIN"
                pinStr = pinStr.substring(0, 4)
                val saved = sharedPref!!.getStringData("pin")!!
                savedPassword = saved
                if (saved.equals(pinStr)) {
                    pinStr = ""
                    isConfirm = 0
                } else {
                    commonclass!!.onSNACK1(findViewById(R.id.txtViewNum7),getString(R.string.valid_pin),getResources().getColor(R.color.rose))
                    pinStr = ""
                    findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
            }
        }
        // This check sits outside the else-if chain because no branch above handles 4. A match
        // changes nothing and keeps the four digits.
        if (isConfirm == 4 && pinStr.length > 3) {
            pinStr = pinStr.substring(0, 4)
            val saved = sharedPref!!.getStringData("pin")!!
            savedPassword = saved
            if (!saved.equals(pinStr)) {
                commonclass!!.onSNACK1(findViewById(R.id.txtViewNum7),getString(R.string.valid_pin),getResources().getColor(R.color.rose))
                pinStr = ""
                findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            }
        }
       // Runs after every branch, so clearing pinStr in any step also empties all four dots.
       shadowChange()
    }

    /**
     * Fills the first pinStr.length dots and empties the rest. For example, "12" fills dots 0 and
     * 1 and leaves dots 2 and 3 empty. Any length of four or more fills all of them.
     */
    private fun shadowChange() {
        for (index in 0 until pinShadowList!!.size) {
            val image = pinShadowList!![index]
            if (pinStr.length > index) {
                image.setImageResource(R.drawable.ic_brightness_1_black_24dp);
            } else {
                image.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            }
        }
    }

    /**
     * Removes only the last digit and does nothing on an empty entry; the step itself never
     * changes.
     */
    private fun clearPin() {
        if (pinStr.length > 0) {
            pinStr = pinStr.substring(0, pinStr.length-1)
        }
        shadowChange()
    }

    /**
     * Shows the loader and builds the JSON body from the stored login id, the token, the old PIN
     * read in onCreate, and newpin.
     */
    fun changepincode(newpin: String) {
        commonclass!!.loaderViewdd(this@ChangePasscode)
        val jsonParams = JSONObject()
        jsonParams.put("deviceType", "android")
        jsonParams.put("user_id", sharedPref!!.getID("loginId"))
        jsonParams.put("token", sharedPref!!.getToken("token"))
        jsonParams.put("pin", oldpin)
        jsonParams.put("new_pin", newpin)
        val requestBody = jsonParams.toString()

        // The empty JSONObject passed here is not what gets sent, because getBody below supplies
        // requestBody.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST,Api.CHANGEPASSCODE,JSONObject(),
            { response ->
                if (response != null) {
                    // Any exception while handling the reply only closes the loader; the entry and
                    // the step stay as they were.
                    try {
                        commonclass!!.clossDialogue(this@ChangePasscode)
                        response.optString("success")
                        val message = response.optString("message")
                        // Only a status of "1" counts as success. Any other status shows the
                        // server's message and goes back to the old-PIN step.
                        if (response.optString("status") == "1") {
                            Toast.makeText(baseContext, message, Toast.LENGTH_SHORT).show()
                            // Sets "pins" to 1 when a PIN is still stored and to 0 when none is.
                            val pinw = sharedPref!!.getStringData("pin")
                            if (pinw.isNullOrEmpty()){
                                sharedPref!!.setIntData("pins",0)
                            }else{
                                sharedPref!!.setIntData("pins",1)
                            }
                            this@ChangePasscode.startActivity(
                                Intent(
                                    this@ChangePasscode,
                                    CreatePinActivity::class.java
                                ).putExtra("createkey", "passcode").putExtra("isFrom", "passcode")
                            )
                            finish()
                        } else {
                            commonclass!!.onSNACK1(findViewById(R.id.circleImg1),message,getResources().getColor(R.color.rose))
                            pinStr = ""
                            findViewById<ImageView>(R.id.circleImg1).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                            findViewById<ImageView>(R.id.circleImg2).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                            findViewById<ImageView>(R.id.circleImg3).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                            findViewById<ImageView>(R.id.circleImg4).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                            // The step is read again from the launch intent, so a screen started
                            // with an "ISVERIF" extra returns to that step instead of 0.
                            isConfirm = intent.getIntExtra("ISVERIF", 0)
                            findViewById<TextView>(R.id.pinTitle).text = "Enter old pin"
                        }
                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(this@ChangePasscode)
                    }
                }
            },
            Response.ErrorListener {
                // On a network or HTTP error the loader closes and the entry and dots are cleared.
                // The state stays at step 1, so the next four digits are compared with the same
                // new PIN and resent.
                commonclass!!.clossDialogue(this@ChangePasscode)
                pinStr = ""
                findViewById<ImageView>(R.id.circleImg1)
                    .setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg2)
                    .setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg3)
                    .setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
                findViewById<ImageView>(R.id.circleImg4)
                    .setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp)
            }) {
            // Volley sends this content type together with the raw JSON bytes from getBody.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val pref_status = sharedPref!!.getPreferenz("an_jt_status")
                // The !! throws if "an_jt_status" was never stored and getPreferenz returns null.
                if (pref_status!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t")
                                .isNullOrEmpty()
                        ) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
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
        // The first argument of DefaultRetryPolicy is the initial timeout in milliseconds; here it
        // is set to 0 with the default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One request queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this)
        }
        requestQueue!!.add(jsonObjectRequest)
    }

}
