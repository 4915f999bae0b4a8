/*
 * Lets a signed-in user deactivate their account. The screen pre-fills the stored email and checks
 * the email and password fields. It then posts them, with the stored login id, as JSON to
 * Api.DELETE_ACCOUNT through a Volley queue held in a field. The click handler copies the checked
 * input into login_mail and login_pswd before calling deleteAccount, which reads those fields.
 * When the reply's responseCode is "success", the response listener removes the stored account
 * keys and clears the "koinbazr" preferences. It also empties four database tables on a coroutine
 * and opens LoginActivity.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.MarketDatabase
import com.application.koinbazar.controller.SharedPreference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class DeleteAccountActivity : AppCompatActivity() {

    /**
     * Both are assigned in onCreate and later read with !!, so they are only used after onCreate
     * has run.
     */
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Set by the delete button handler just before deleteAccount runs, which copies them into the
     * request body.
     */
    var login_mail: String = ""
    var login_pswd: String = ""
    /**
     * Assigned in onCreate; sendRegisterRequest reads it through the activity it is given.
     */
    lateinit var database: MarketDatabase
    /**
     * Flips on each tap of show_btn_d; false means the next tap switches the password field to
     * plain text.
     */
    var eye:Boolean = false
    /**
     * Stays null until the first deleteAccount call; onDestroy stops it and sets it back to null.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        database = MarketDatabase.getInstance(this)
        val mail =findViewById<EditText>(R.id.del_mail_edt)
        // Pre-fills the email from the stored "u_email" user info; the user can still edit it
        // before submitting.
        mail.setText(sharedPref!!.getuserinfo("u_email"))
        findViewById<Button>(R.id.del_acc_btn).setOnClickListener {
            if (findViewById<EditText>(R.id.del_mail_edt).text.toString().isEmpty()) {
                commonclass!!.onSNACK1(
                    findViewById(R.id.del_mail_edt),
                    getString(R.string.enter_email),
                    resources.getColor(R.color.rose)
                )
            } else if (!commonclass!!.isValidEmail(findViewById<EditText>(R.id.del_mail_edt).text.toString().trim())) {
                commonclass!!.onSNACK1(
                    findViewById(R.id.del_mail_edt),
                    getString(R.string.enter_validemail),
                    resources.getColor(R.color.rose)
                )

            } else if (findViewById<EditText>(R.id.del_pswd_edt).text.toString().isEmpty()) {
                commonclass!!.onSNACK1(
                    findViewById(R.id.del_mail_edt),
                    getString(R.string.enter_pass),
                    resources.getColor(R.color.rose)
                )

            } else {

                // The email is trimmed, but the password is sent exactly as typed, spaces
                // included.
                login_mail = findViewById<EditText>(R.id.del_mail_edt).text.toString().trim()
                login_pswd = findViewById<EditText>(R.id.del_pswd_edt).text.toString()
                deleteAccount()

            }


        }
        findViewById<ImageView>(R.id.delz_back).setOnClickListener {
            finish()

        }
        findViewById<ImageView>(R.id.show_btn_d).setOnClickListener {

            // Each tap swaps both the icon and the transformation method, so the icon always
            // matches the field's current mode.
            if (!eye) {

                findViewById<ImageView>(R.id.show_btn_d).setImageResource(R.drawable.ic_visibility_black_24dp)
                findViewById<EditText>(R.id.del_pswd_edt).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
                eye = true
            } else {

                findViewById<ImageView>(R.id.show_btn_d).setImageResource(R.drawable.ic_visibility_off_black_24dp)
                findViewById<EditText>(R.id.del_pswd_edt).setTransformationMethod(
                    PasswordTransformationMethod.getInstance())

                    eye = false
            }
        }
    }

    private fun deleteAccount() {
        // The loader opened here is closed by clossDialogue in the parsed-reply, exception and
        // error-listener paths.
        commonclass!!. loaderViewdd (this)
        val jsonBody = JSONObject()
        jsonBody.put("usernameOrEmail", login_mail)
        jsonBody.put("password", login_pswd)
        // Read from the same "loginId" key that is removed once deletion succeeds.
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        // These device fields are fixed literal strings and are not read from the device.
        jsonBody.put("device_key", "fcm")
        jsonBody.put("deviceType", "versionName")
        jsonBody.put("deviceInfo", "deviceInfo")
        jsonBody.put("device_browser", "device_browser")
        jsonBody.put("device_os", "device_os")
        jsonBody.put("device_osversion", "device_osversion")
        jsonBody.put("device_model", "device_model")
        jsonBody.put("device_verification", "device_verification")
        jsonBody.put("fcm_token", "fcm")

        // Serialized once and captured by getBody, so every call to getBody returns the same
        // bytes.
        val requestBody = jsonBody.toString()
        val url = Api.DELETE_ACCOUNT
        val registerRequest = object : Response.Listener<String?> {
            override fun onResponse(response: String?) {
                // A null reply is ignored.
                if (response != null) {
                    try {
                        var responseCode = ""
                        var message = ""
                        commonclass!!.clossDialogue(this@DeleteAccountActivity)
                        val jsonResponse = JSONObject(response)
                        // optString returns "" for a missing key, so a reply without responseCode
                        // goes to the else branch and shows a toast of the message.
                        responseCode = jsonResponse.optString("responseCode")
                        message = jsonResponse.optString("message")
                        // These message checks do not return, so the responseCode check below
                        // still runs after them.
                        if (message == "Invalid User") {
                            startActivity(
                                Intent(this@DeleteAccountActivity, LoginActivity::class.java)
                            )
                            finish()
                        }
                        if (message == "Sorry, Please Try again!") {
                            startActivity(
                                Intent(this@DeleteAccountActivity, LoginActivity::class.java)
                            )
                            finish()
                        }
                        if (responseCode == "success") {
                            // Volley delivers responses on the main thread, so the table deletion
                            // is moved onto a coroutine. It can finish after this activity has
                            // been finished.
                            GlobalScope.launch {
                                sendRegisterRequest(this@DeleteAccountActivity)
                            }
                            // Log the user out and wipe the locally stored account data
                            sharedPref!!.setloginstatus("loginstatus", "false")

                            // Each removal is committed with its own asynchronous apply.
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
                            // Clears every entry in the "koinbazr" preferences file, not just the
                            // keys listed above.
                            val sharedPreferences: SharedPreferences = getSharedPreferences(
                                "koinbazr",
                                MODE_PRIVATE
                            )
                            sharedPreferences.edit().clear().apply()
                            sharedPref!!.setIsloggedout("isLogout", true)
                            sharedPref!!.setIsloggedout("loginback", true)

                            Toast.makeText(
                                this@DeleteAccountActivity,
                                "Your account has been deactivated",
                                Toast.LENGTH_LONG
                            ).show();

                            // LoginActivity is started and this screen is finished, so back does
                            // not return here.
                            startActivity(
                                Intent(
                                    this@DeleteAccountActivity,
                                    LoginActivity::class.java
                                )
                            )
                            finish()
                            if (message == "Invalid User") {
                                startActivity(
                                    Intent(
                                        this@DeleteAccountActivity,
                                        LoginActivity::class.java
                                    )
                                )
                                finish()
                            }
                        } else {
                            // On any responseCode other than "success", the server's message is
                            // shown and no local data is touched.
                            Toast.makeText(this@DeleteAccountActivity, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        // A reply that is not valid JSON only closes the loader; the user sees no
                        // message.
                        commonclass!!.clossDialogue(this@DeleteAccountActivity)
                    }
                }
            }
        }
        // On a network or HTTP error the loader is closed and nothing else happens.
        val error = Response.ErrorListener {
            commonclass!!.clossDialogue(this@DeleteAccountActivity)
        }
        // Sends the JSON body as the raw request payload
        val volleyWebVolleyRequest = object : StringRequest(Request.Method.POST, url, registerRequest, error) {
            // Overridden together with getBody so the server receives a JSON payload, not
            // form-encoded parameters.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        // One request queue is created on first use and reused for later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this)
        }
        requestQueue!!.add(volleyWebVolleyRequest)
    }


    /** Empties the account's cached tables, as logout does. */
    private fun sendRegisterRequest(activity: DeleteAccountActivity) {
        // The four tables are emptied in sequence; this runs inside the coroutine launched from
        // the success branch.
        activity.database.coinListDao().DeleteAll()
        activity.database.appNotificationDao().DeleteAll()
        activity.database.appTransactionDao().DeleteAll()
        activity.database.cryptoNewsDao().DeleteAll()
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers. Setting it to null means a later deleteAccount
        // call would build a new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back simply closes this screen, the same as the delz_back arrow.
        finish()

    }
}
