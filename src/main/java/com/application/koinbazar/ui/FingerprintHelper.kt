/*
 * Runs a fingerprint scan and, on a match, posts stored credentials to a server, then routes the
 * user by the reply. startAuth registers this object as FingerprintManager's callback, so the
 * framework drives the overridden methods. Success leads to finger_Api, which sends its request
 * through a Volley queue shared by every instance. The reply opens the login screen, opens the
 * home screen, or shows a mismatch toast.
 */
package com.application.koinbazar.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.SharedPreference

import org.json.JSONObject

class FingerprintHelper(private val appContext: Context) :
    FingerprintManager.AuthenticationCallback() {
    companion object {
        /**
         * This lives in the companion, so all instances share one queue, created lazily on the
         * first finger_Api call.
         */
        private var requestQueue: RequestQueue? = null
    }

    var sharedPref: SharedPreference? = SharedPreference(appContext)

    var fingerStatus:String?=null
    /**
     * This is null when appContext is not an Activity, and then the finish after a successful
     * reply is skipped.
     */
    private  var  activity: Activity? = appContext as? Activity;

    /**
     * This is assigned at the top of startAuth, so reading it before the first startAuth call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var cancellationSignal: CancellationSignal
    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject) {
        cancellationSignal = CancellationSignal()

        if (ActivityCompat.checkSelfPermission(
                appContext,
                Manifest.permission.USE_FINGERPRINT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the USE_FINGERPRINT permission, no scan starts and no callback ever fires.
            return
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    override fun onAuthenticationHelp(
        helpMsgId: Int,
        helpString: CharSequence
    ) {
        Toast.makeText(
            appContext,
            "Authentication help\n$helpString",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onAuthenticationError(
        errMsgId: Int,
        errString: CharSequence
    ) {
    }

    override fun onAuthenticationFailed() {
        // A valid finger that is not recognised lands here, and the framework keeps listening, so
        // a later touch can still succeed.
        fingerStatus="false"
        Toast.makeText(
            appContext,
            "Authentication failed.",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onAuthenticationSucceeded(
        result: FingerprintManager.AuthenticationResult
    ) {
        Toast.makeText(
            appContext,
            "Authentication succeeded.",
            Toast.LENGTH_LONG
        ).show()
        fingerStatus = "true"
        // finger_Api is reached only from here, so its status argument is always "true".
        finger_Api("true")

    }

    private fun finger_Api(status: String) {

        val jsonValues = JSONObject()

        jsonValues.put("token",sharedPref!!.getToken("token"))
        jsonValues.put("user_id",sharedPref!!.getID("loginId"))
        jsonValues.put("access",status)
        jsonValues.put("deviceType","1.0")
        jsonValues.put("deviceInfo","good")
        val requestBody = jsonValues.toString()

       // The id for the query string is read under the "userid" key, which differs from the
       // "loginId" key used for the body's user_id.
       var RE_URL = "${Api.FINGERPRINT}?id=${sharedPref!!.getUserid("userid")}"
        val params = JSONObject()
        // A non-null JSONObject argument makes Volley send this as a POST.
        val jsonObjectRequest = object : JsonObjectRequest(RE_URL, params,
            { response ->
                if (response != null) {
                    try {
                        // optString yields "" for a missing key, so a reply without responseCode
                        // falls through to the mismatch toast.
                        var responseCode = response.optString("responseCode")
                        val message = response.optString("message")
                        // The message is checked first: a reply with responseCode "success" and
                        // message "Invalid User" still goes to the login screen.
                        if ((message == "Invalid User") || (message == "Sorry, Please Try again!")) {
                            appContext.startActivity(
                                Intent(
                                    appContext,
                                    LoginActivity::class.java
                                )
                            )
                            Toast.makeText(appContext, "Session Expired", Toast.LENGTH_LONG).show()
                        } else {
                            if (responseCode == "success") {

                                val intent = Intent(appContext, HomeActivity::class.java)
                                // NEW_TASK allows the launch from a non-Activity context, and
                                // together with CLEAR_TASK it drops the existing back stack,
                                // leaving HomeActivity as the only screen.
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                appContext.startActivity(intent)
                                activity?.finish()

                            } else {
                                Toast.makeText(
                                    appContext,
                                    "FingerPrint Mismatch",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                    } catch (e: java.lang.Exception) {
                    }

                }
            }, {
                Toast.makeText(appContext, "Network error, please try again", Toast.LENGTH_LONG).show()
            }) {
            // Sends the prepared JSON string instead of the empty params object
            override fun getBody(): ByteArray = requestBody.toByteArray()
        }

        val socketTimeout = 0
        val policy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        jsonObjectRequest.retryPolicy = policy
        // The queue is built on the application context because it is held statically and would
        // otherwise keep the first Activity alive.
        val queue = requestQueue ?: Volley.newRequestQueue(appContext.applicationContext).also { requestQueue = it }
        queue.add(jsonObjectRequest)




    }
}
