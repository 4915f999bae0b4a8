package com.application.koinbazar.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.AWSUtil
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import java.util.HashMap
import org.json.JSONObject

/**
 * Screen for Indian KYC: Aadhaar check and OTP, then PAN verification. sharedPref and commonclass
 * are read with !!, so both must be set before any of these methods runs.
 */
@Suppress("DEPRECATION")
class IndianKYC : AppCompatActivity(),AWSUtil.AWSAction {

    var sharedPref : SharedPreference? = null
    var commonclass : Commonclass? = null

    private var pan_name                                   :  String? = null
    private var adhaar_number_status                       :  String? = null
    private var adhaar_api_status                          :  String? = null
    private var client_id                                  :  String? = null
    /**
     * Empty after a rejected Aadhaar check; holds the field text as typed after an accepted one.
     */
    private var documentNumber                             :  String? = null

    fun aadhaarCheck(){
        commonclass!!.loaderViewdd(this)
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            put("adhaar_number",findViewById<EditText>(R.id.readhaar_edit).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        // The empty JSONObject passed here is never sent: getBody below sends requestBody, the
        // string built above. Editing the field after this call does not change the payload.
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.CHECK_AADHAAR , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                            // optString gives "" for a missing key, so a response with no status
                            // matches neither branch; only the loader is closed.
                            val status  = it.optString("status")
                            val message = it.optString("message")
                            if(status == "1"){
                                documentNumber  =  findViewById<EditText>(R.id.readhaar_edit).text.toString()
                                Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                                // Locking the field keeps the number sent later by sendAadhaarOtp
                                // equal to the one checked here.
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled = false
                                findViewById<EditText>(R.id.readhaar_edit).isClickable = false
                                // sendAadhaarOtp sends this value. Until a check succeeds it is
                                // null, and JSONObject.put with null drops the client_id key from
                                // that request.
                                client_id                 =  it.optString("client_id")
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.VISIBLE
                            }
                            if(status == "0"){
                                documentNumber = ""
                                // Exact match on server text; any other wording shows the toast
                                // only and leaves the buttons as they are.
                                if(message == "Your otp limit is exceed please contact support team"){
                                    findViewById<ImageView>(R.id.aadharr_editz).visibility = View.GONE
                                    findViewById<TextView>(R.id.send_aadhaar_otp).visibility = View.VISIBLE
                                }
                                Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    // The same toast is shown for every network or HTTP error, whatever its cause.
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                // Volley calls getHeaders when the request is executed, so the token is made at
                // send time rather than when the request object is built.
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // kb-type is always sent. kb-token is sent only when an_jt_status is "1". A
                    // missing an_jt_status throws on !!, and a non-numeric an_ex_t throws on
                    // toInt.
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            // 50000 is the token argument used when no an_ex_t value is stored.
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
                    }
                    return params
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        // A 0 ms initial timeout reaches HttpURLConnection as "no limit" with Volley's default
        // stack, so a slow server keeps the loader open until it answers or the connection drops.
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = Volley.newRequestQueue(this@IndianKYC)
        requestQueue.add(upload_pay_info_req)
    }

    fun verify_PAN(){
        commonclass!!.loaderViewdd(this)
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            put("pan_number",findViewById<EditText>(R.id.repancard_edt).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.VERIFY_PAN , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                        val status      = it.optString("status")
                        val message     = it.optString("message")
                        // Set before the status check, so a failed verification also overwrites
                        // pan_name. optString never returns null, so the !! below cannot throw; ""
                        // keeps the name label hidden.
                        pan_name        = it.optString("panName")
                        if(status == "1"){

                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            findViewById<TextView>(R.id.pan_no_verify_btn).visibility = View.GONE
                            findViewById<TextView>(R.id.pan_submit).visibility        = View.VISIBLE
                            findViewById<TextView>(R.id.pan_verified_txt).visibility  = View.VISIBLE
                            if(pan_name!!.length > 0){
                                findViewById<TextView>(R.id.pan_nameTxt).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.pan_nameTxt).text       = pan_name
                            }
                            // The PAN image upload becomes usable only after a successful
                            // verification, and the number field is locked so the image matches
                            // the verified number.
                            findViewById<ImageView>(R.id.uploadpanimage).isEnabled   = true
                            findViewById<ImageView>(R.id.uploadpanimage).isClickable = true
                            findViewById<EditText>(R.id.repancard_edt).isEnabled     = false
                            findViewById<EditText>(R.id.repancard_edt).isClickable   = false
                        }
                        if(status == "0"){
                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            // On rejection the verify button comes back and the PAN number stays
                            // editable for another try.
                            findViewById<TextView>(R.id.pan_no_verify_btn).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.pan_submit).visibility        = View.GONE
                        }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
                    }
                    return params
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = Volley.newRequestQueue(this@IndianKYC)
        requestQueue.add(upload_pay_info_req)
    }

    fun sendAadhaarOtp(){
        commonclass!!.loaderViewdd(this)
        val jsonData = JSONObject().apply {
            put("user_id",sharedPref!!.getID("loginId"))
            put("token",sharedPref!!.getToken("token"))
            // A client_id from an accepted aadhaarCheck; null removes the key from the body.
            put("client_id",client_id)
            put("otp",findViewById<EditText>(R.id.adhaar_otp_edit).text.toString().trim())
            // Read from the field, which aadhaarCheck locked on success, so it is the checked
            // number.
            put("adhaar_number",findViewById<EditText>(R.id.readhaar_edit).text.toString().trim())
        }
        val requestBody = jsonData.toString()
        val upload_pay_info_req =
            object : JsonObjectRequest(Request.Method.POST, Api.VERIFY_AADHAAR_OTP , JSONObject(),
                Response.Listener { response ->
                    response?.let {
                        commonclass!!.clossDialogue(this@IndianKYC)
                        // Read but not used by either branch; the decision rests on status alone.
                        val responseCode   = it.optString("responseCode")
                        val status         = it.optString("status")
                        val message        = it.optString("message")
                        // Only the expired-OTP message resets the flow; other failures show the
                        // toast and keep the OTP input open for another code.
                        if(status == "0"){
                            Toast.makeText(this@IndianKYC,message.toString(),Toast.LENGTH_LONG).show()
                            if(message == "Your otp has been expired"){
                                findViewById<ImageView>(R.id.aadharr_editz).visibility    = View.GONE
                                findViewById<EditText>(R.id.readhaar_edit).isEnabled      = false
                                findViewById<EditText>(R.id.readhaar_edit).isClickable    = false
                                // Both statuses go back to "0" and the OTP input is cleared and
                                // hidden, so a fresh OTP has to be requested through
                                // send_aadhaar_otp.
                                adhaar_number_status         = "0"
                                adhaar_api_status            = "0"
                                findViewById<TextView>(R.id.send_aadhaar_otp).visibility  = View.VISIBLE
                                findViewById<EditText>(R.id.adhaar_otp_edit).setText("")
                                findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                            }
                        }
                        if(status == "1"){
                            // Success unlocks both Aadhaar image slots, their upload icons and the
                            // ID card submit button. None of them is enabled by this class before
                            // the OTP is verified.
                            findViewById<EditText>(R.id.readhaar_edit).isEnabled   = false
                            findViewById<EditText>(R.id.readhaar_edit).isClickable = false
                            findViewById<LinearLayout>(R.id.aadhaar_otp_lay).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isClickable = true
                            findViewById<RelativeLayout>(R.id.aadharr_front_img_lay).isEnabled = true
                    
                            findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isClickable = true
                            findViewById<RelativeLayout>(R.id.aadharr_back_img_lay).isEnabled = true
                    
                            findViewById<ImageView>(R.id.uploadadhaarimage).isClickable  = true
                            findViewById<ImageView>(R.id.uploadadhaarimage).isEnabled    = true
                    
                            findViewById<ImageView>(R.id.uploadadhaarbackimage).isClickable  = true
                            findViewById<ImageView>(R.id.uploadadhaarbackimage).isEnabled    = true
                    
                            findViewById<TextView>(R.id.idcard_submit).isClickable = true
                            findViewById<TextView>(R.id.idcard_submit).isEnabled   = true
                            // Reloads KYC data once the OTP is accepted so the screen shows the
                            // server state.
                            kyc_Info()
                        }
                        return@Listener
                    }
                },
                Response.ErrorListener { e ->
                    commonclass!!.clossDialogue(this@IndianKYC)
                    Toast.makeText(this@IndianKYC,"Connection in progress", Toast.LENGTH_LONG
                    ).show()
                    return@ErrorListener
                }) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length > 0 && sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"]  = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                            params["kb-type"]  = "android"
                        }
                    }else{
                        params["kb-type"] = "android"
                    }
                    return params
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        upload_pay_info_req.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        val requestQueue = Volley.newRequestQueue(this@IndianKYC)
        requestQueue.add(upload_pay_info_req)
    }

}
