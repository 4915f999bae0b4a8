/*
 * Lets the user set a new password. Two masked fields with visibility toggles are checked locally,
 * then the new password is posted as JSON along with the email passed in the launching intent's
 * "datas" extra. onCreate wires the toggles and the update button, and the button reaches
 * changePassword only when both fields are non-empty and equal. changePassword shows a loader and
 * queues a Volley POST on the queue from Appclass, and every response path closes the loader. A
 * status of "1" opens LoginActivity and finishes this screen; any other status shows the server
 * message in a snackbar.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import org.json.JSONObject

class ResetPasswordActivity : AppCompatActivity() {
    var sharedPreference: SharedPreference? = null
    var commonclass: Commonclass? = null
    var userid: String? = null
    var userEmail: String? = null
    /**
     * Holds the "datas" intent extra read in onCreate; changePassword sends it as the "email"
     * field, so it is null if the launching intent did not carry that extra.
     */
    var datass: String? = null
    /**
     * Filled from the two edit texts on each update tap and read by changePassword, so the request
     * always carries the values that were just validated.
     */
    var new_pasword = ""
    var confirm_pasword = ""
    /**
     * Visibility state of the two password fields, where false means masked; showPassword flips
     * each flag on its own icon's tap.
     */
    var neweye = false
    var coneye = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_reset_password)
        sharedPreference = SharedPreference(this@ResetPasswordActivity)
        commonclass = Commonclass()
        // Checks connectivity once here; onResume repeats the check and also registers what
        // networkCheck returns.
        commonclass!!.networkCheck(this@ResetPasswordActivity)
        showPassword()
        datass = intent.getStringExtra("datas")
        if (sharedPreference!!.getUserid("userid").isNullOrEmpty()) {
            userid = "12345"
            userEmail = sharedPreference!!.getStringData("userName")
        } else {
            userid = sharedPreference!!.getUserid("userid")
            userEmail = "email@gmail.com"
        }
        // The checks run in a fixed order, so only one error shows: empty new field first, then
        // empty confirm field, then a mismatch. For example "abc1" and "abc2" are both non-empty
        // but differ, so only the passnotmatch snackbar appears. Every error snackbar is anchored
        // to the new-password field.
        findViewById<Button>(R.id.update_pasword).setOnClickListener(View.OnClickListener {
            new_pasword = findViewById<EditText>(R.id.new_pswd_edt).text.toString()
            confirm_pasword = findViewById<EditText>(R.id.reset_confirm_edtt).text.toString()
            if (new_pasword.length == 0) {
                commonclass!!.onSNACK1(findViewById(R.id.new_pswd_edt), getString(R.string.newpass_error), resources.getColor(R.color.rose))
            } else if (confirm_pasword.length == 0) {
                commonclass!!.onSNACK1(findViewById(R.id.new_pswd_edt), getString(R.string.conpass_error), resources.getColor(R.color.rose))
            } else if (new_pasword != confirm_pasword) {
                commonclass!!.onSNACK1(findViewById(R.id.new_pswd_edt), getString(R.string.passnotmatch), resources.getColor(R.color.rose))
            } else {
                changePassword()
            }
        })
        findViewById<ImageView>(R.id.reset_back).setOnClickListener(View.OnClickListener { finish() })
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so the network check
        // is registered again each time the screen returns to the foreground.
        commonclass!!.networkCheck(this@ResetPasswordActivity).register()
    }


    /* Show And Hide Button Click Function */
    fun showPassword() {
        // Each eye icon toggles only its own field. From masked, it swaps in the visible icon and
        // HideReturnsTransformationMethod so plain text shows. From visible, it restores the
        // crossed-out icon and PasswordTransformationMethod.
        findViewById<ImageView>(R.id.newshow_btn).setOnClickListener(View.OnClickListener {
            if (!neweye) {
                findViewById<ImageView>(R.id.newshow_btn).setImageResource(R.drawable.ic_visibility_black_24dp)
                findViewById<EditText>(R.id.new_pswd_edt).transformationMethod = HideReturnsTransformationMethod.getInstance()
                neweye = true
            } else {
                findViewById<ImageView>(R.id.newshow_btn).setImageResource(R.drawable.ic_visibility_off_black_24dp)
                findViewById<EditText>(R.id.new_pswd_edt).transformationMethod = PasswordTransformationMethod.getInstance()
                neweye = false
            }
        })
        // Same toggle for the confirm field, tracked by coneye independently of neweye.
        findViewById<ImageView>(R.id.conshow_btnn).setOnClickListener(View.OnClickListener {
            if (!coneye) {
                findViewById<ImageView>(R.id.conshow_btnn).setImageResource(R.drawable.ic_visibility_black_24dp)
                findViewById<EditText>(R.id.reset_confirm_edtt).transformationMethod = HideReturnsTransformationMethod.getInstance()
                coneye = true
            } else {
                findViewById<ImageView>(R.id.conshow_btnn).setImageResource(R.drawable.ic_visibility_off_black_24dp)
                findViewById<EditText>(R.id.reset_confirm_edtt).transformationMethod = PasswordTransformationMethod.getInstance()
                coneye = false
            }
        })
    }

    /* Change password Function */
    fun changePassword() {
        // The loader opened here is closed again in the success, exception and error paths below.
        commonclass!!.loaderViewdd(this@ResetPasswordActivity)
        val jsonBody = JSONObject()
        jsonBody.put("email", datass)
        jsonBody.put("password", new_pasword)
        // The body is serialized now, so later edits to new_pasword do not change this request.
        val mRequestBody = jsonBody.toString()
        val jsonData = JSONObject()
        // jsonData stays empty; the payload that is actually sent comes from the getBody override
        // below, with the JSON content type set by getBodyContentType.
        val updatepassword = object : JsonObjectRequest(Request.Method.POST, Api.local("https://api.exchange.example/resetpassword"), jsonData,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            commonclass!!.clossDialogue(this@ResetPasswordActivity)
                            val responseCode = response.optString("responseCode")
                            val success = response.optString("success")
                            val message = response.optString("message")
                            // Only a status of exactly "1" counts as success; any other value,
                            // including a missing status field, takes the snackbar path with the
                            // server's message.
                            if (response.optString("status") == "1") {
                                Toast.makeText(this@ResetPasswordActivity, message, Toast.LENGTH_LONG).show()
                                // LoginActivity is started before finish, so the user lands on the
                                // login screen rather than the previous activity.
                                startActivity(Intent(this@ResetPasswordActivity, LoginActivity::class.java))
                                finish()
                            } else {
                                commonclass!!.onSNACK1(findViewById(R.id.conshow_btnn), message, resources.getColor(R.color.rose))
                            }
                        } catch (e: Exception) {
                            // An exception while reading the response only closes the loader and
                            // shows no message.
                            commonclass!!.clossDialogue(this@ResetPasswordActivity)
                        }
                    }
                }, Response.ErrorListener { error ->
                    commonclass!!.clossDialogue(this@ResetPasswordActivity)
                    // Uses the error's message, or its toString when the message is null, so the
                    // snackbar always gets some text.
                    commonclass!!.onSNACK1(findViewById(R.id.conshow_btnn), error.message ?: error.toString(), resources.getColor(R.color.rose))
                }) {
            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            // Send the serialized email/password body instead of the empty request object
            override fun getBody(): ByteArray = mRequestBody.toByteArray(Charsets.UTF_8)
        }
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        updatepassword.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Adding the request to the queue from Appclass sends it asynchronously, and the listeners
        // above run after this method has returned.
        val requestQueue = Appclass.queue(this@ResetPasswordActivity)
        requestQueue.add(updatepassword)
    }
}
