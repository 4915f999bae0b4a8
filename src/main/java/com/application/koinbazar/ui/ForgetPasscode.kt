/*
 * Sends the email saved in preferences to Api.FORGETPASSCODE. onCreate shows the email in a
 * disabled field, validate checks it when the button is pressed, and forgetPasscodeApi POSTs it as
 * JSON through Volley. A response with status "1" shows a toast and closes the screen. Any other
 * status shows the server message beside the field, and a transport error shows a fixed retry
 * message. The headers always carry kb-type, and carry kb-token only when the stored an_jt_status
 * is "1". The request queue is created on the first send and stopped in onDestroy.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import org.json.JSONException
import org.json.JSONObject

class ForgetPasscode : AppCompatActivity() {
    var commonclass: Commonclass? = null
    /**
     * Set only by validate, once the address passes both checks; forgetPasscodeApi reads it into
     * the request body.
     */
    var forget_mail: String = ""
    var sharedPref: SharedPreference? = null
    /**
     * Stays null until the first send, which is why onDestroy uses a safe call.
     */
    private var requestQueue: RequestQueue? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_forget_passcode)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this)
        commonclass!!.networkCheck(this)
        // The field is read-only, because its text comes from the saved email below, so the user
        // cannot submit another address.
        findViewById<EditText>(R.id.forget_mail_edt).isClickable = false
        findViewById<EditText>(R.id.forget_mail_edt).isEnabled = false

        findViewById<ImageView>(R.id.forget_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.recover_pasword).setOnClickListener {
            validate()
        }
        val email = sharedPref!!.getemail("email")
        findViewById<EditText>(R.id.forget_mail_edt).setText(email)
    }

    /**
     * The checks run in order, empty and then isValidEmail, and stop at the first failure. Only a
     * value that passes both reaches forget_mail and the network call, so an empty saved email
     * ends at the enter_email message.
     */
    fun validate() {
        if (findViewById<EditText>(R.id.forget_mail_edt).text.toString().isEmpty()) {
            commonclass!!.onSNACK1(
                findViewById<EditText>(R.id.forget_mail_edt),
                getString(R.string.enter_email),
                resources.getColor(R.color.rose)
            )
        } else if (!commonclass!!.isValidEmail(findViewById<EditText>(R.id.forget_mail_edt).text.toString())) {
            commonclass!!.onSNACK1(
                findViewById<EditText>(R.id.forget_mail_edt),
                getString(R.string.enter_validemail),
                resources.getColor(R.color.rose)
            )
        } else {
            forget_mail = findViewById<EditText>(R.id.forget_mail_edt).text.toString()
            forgetPasscodeApi()
        }
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this@ForgetPasscode).register()
    }

    override fun onDestroy() {
        // Stops the queue before the activity is torn down; if no request was ever sent, the queue
        // is null and nothing happens.
        requestQueue?.stop()
        super.onDestroy()
    }

    fun forgetPasscodeApi() {
        val jsonBody = JSONObject()
        // The body looks like {"email": <address>, "appVersion": "1.0", "deviceType": "android"}.
        jsonBody.put("email", forget_mail)
        jsonBody.put("appVersion", "1.0")
        jsonBody.put("deviceType", "android")
        val requestBody = jsonBody.toString()
        // The loader opens before sending, and each of the three outcomes below calls
        // clossDialogue before doing anything else.
        commonclass!!.loaderViewdd(this)
        val login = Api.FORGETPASSCODE
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, login, Response.Listener { response ->
            val response_jsonObject = try { JSONObject(response) } catch (e: JSONException) { JSONObject() }
            val message = response_jsonObject.optString("message")
            val status = response_jsonObject.optString("status")
            // optString turns a numeric 1 into "1" as well, so either form from the server counts
            // as success.
            if (status == "1") {
                commonclass!!.clossDialogue(this)
                Toast.makeText(this, "Verify Your Email", Toast.LENGTH_LONG).show()
                finish()
            } else {
                commonclass!!.clossDialogue(this)
                commonclass!!.onSNACK1(
                    findViewById<EditText>(R.id.forget_mail_edt),
                    message,
                    resources.getColor(R.color.rose)
                )
            }
        }, Response.ErrorListener { error ->
            commonclass!!.clossDialogue(this)
            commonclass!!.onSNACK1(
                findViewById<EditText>(R.id.forget_mail_edt),
                "Could not reach the server. Please try again.",
                resources.getColor(R.color.rose)
            )
        }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headerparam: MutableMap<String, String> =
                    HashMap()
                // An empty an_jt_status and any value other than "1" both lead to a header map
                // that holds only kb-type.
                val isValid = sharedPref!!.getPreferenz("an_jt_status")!!
                val token_length = isValid.length
                if (token_length > 0) {
                    val is_valid_status = sharedPref!!.getPreferenz("an_jt_status")!!
                    if (is_valid_status == "1") {
                        val expiry_time = sharedPref!!.getPreferenz("an_ex_t")
                        // For example, no stored an_ex_t gives getJToken(50000), and an an_ex_t of
                        // "3600" gives getJToken(3600). A non-numeric stored value makes toInt
                        // throw inside getHeaders.
                        if (expiry_time == null || expiry_time.isEmpty()) {
                            headerparam["kb-token"] = commonclass!!.getJToken(50000)
                            headerparam["kb-type"] = "android"
                        } else {
                            val token = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            headerparam["kb-token"] = token
                            headerparam["kb-type"] = "android"
                        }
                    } else {
                        headerparam["kb-type"] = "android"
                    }
                } else {
                    headerparam["kb-type"] = "android"
                }
                return headerparam
            }

            override fun getBody(): ByteArray? {
                // Sends the UTF-8 bytes of the JSON built above, matching the charset declared in
                // getBodyContentType.
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // Uses an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0, so the retry
        // keeps the same timeout.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The queue is created once and reused, so repeated taps add to the same instance.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this@ForgetPasscode)
        requestQueue!!.add(stringRequest)
    }
}
