/*
 * A bottom sheet that collects a mobile number and posts it to the server. When the stored user
 * country is "India" it takes two steps: it first requests an OTP and then submits the number with
 * the code; for any other country it submits the number directly. onCreateView picks the mode and
 * sets the button label, and the click handler later reads that label to choose between sending an
 * OTP and submitting. callTimer starts a resend countdown and calls sendOtp, whose success
 * switches the layout to OTP entry. sendOtp and submit share the same JSON fields, header rules
 * and loader handling through Commonclass.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.json.JSONObject

class AddMobilePopup : BottomSheetDialogFragment() {
    var mview: View? = null
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    /**
     * Read from the OTP field in submit only for India users; for all other users it stays "" in
     * the request body.
     */
    var otp=""
    /**
     * Set once in onCreateView ("1" for India, "0" otherwise) and sent only by submit.
     */
    var country_flag=""
    /**
     * Kept in a field so onDestroyView can cancel the running countdown.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sharedPref = SharedPreference(requireContext())
        commonclass = Commonclass()
        mview = inflater.inflate(R.layout.add_mobile_layout, container, false)
        // The button text doubles as state: "Get OTP" means no code has been requested yet.
        // sendOtp changes it to "Submit" on success, and the click handler compares against these
        // exact strings.
        if (sharedPref!!.getuserinfo("u_country").equals("India")){
            mview!!.findViewById<TextView>(R.id.submit_or_send).text ="Get OTP"
            country_flag="1"
        }else{
            mview!!.findViewById<TextView>(R.id.submit_or_send).text ="Submit"
            country_flag="0"
        }
        mview!!.findViewById<TextView>(R.id.submit_or_send).setOnClickListener{

            // An empty number is rejected in both modes; only the India path also demands exactly
            // 10 characters.
            if (mview!!.findViewById<EditText>(R.id.mobile_).text.toString().length==0){
                Toast.makeText(activity,getString(R.string.enter_mobile),Toast.LENGTH_LONG).show()

            }else{
                if (sharedPref!!.getuserinfo("u_country").equals("India")){
                    if (mview!!.findViewById<TextView>(R.id.submit_or_send).text.toString().equals("Get OTP")){
                        // Example: an India user types 9 digits and taps "Get OTP", so the
                        // enter_validmobile toast shows and no timer or request starts.
                        if (mview!!.findViewById<EditText>(R.id.mobile_).text.toString().length==10){
                            callTimer()
                        }else{
                            Toast.makeText(activity,getString(R.string.enter_validmobile),Toast.LENGTH_LONG).show()
                        }
                    }else{
                        // Reached once sendOtp has relabelled the button "Submit", so a non-empty
                        // OTP is required before submitting.
                        if (mview!!.findViewById<EditText>(R.id.otp_).text.toString().length==0){
                            Toast.makeText(activity,"Enter Your OTP",Toast.LENGTH_LONG).show()
                        }else{
                            submit()
                        }
                    }
                }else{
                    // Non-India users skip the OTP step and submit with otp "" and country_flag
                    // "0".
                    submit()
                }
            }

        }

        // Resend restarts the countdown and sends another OTP request for the number currently in
        // the field.
        mview!!.findViewById<TextView>(R.id.resend_click).setOnClickListener {
            callTimer()
        }
        return mview
    }

    /**
     * Swaps the resend row for the countdown row, then runs a 120000 ms timer ticking every 1000
     * ms. With 95000 ms left the label reads " 95s", and onFinish shows the resend row again.
     * sendOtp runs after the timer has started, so the countdown runs whatever the request
     * returns.
     */
    fun callTimer() {
        mview!!.findViewById<LinearLayout>(R.id.resend_lay).visibility=View.GONE
        mview!!.findViewById<LinearLayout>(R.id.count_lay).visibility=View.VISIBLE
        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mview!!.findViewById<TextView>(R.id.otp_timer).text = " "+millisUntilFinished / 1000+"s"
            }
            override fun onFinish() {
                mview!!.findViewById<LinearLayout>(R.id.resend_lay).visibility=View.VISIBLE
                mview!!.findViewById<LinearLayout>(R.id.count_lay).visibility=View.GONE
            }
        }.start()

        sendOtp()
    }

    fun sendOtp() {
        try {

            // Captured once so the success listener closes the loader on the activity that opened
            // it, without calling requireActivity again later.
            val hostActivity = requireActivity()
            commonclass!!.loaderViewdd(hostActivity)
            val jsonBody = JSONObject()
            jsonBody.put("user_id", sharedPref!!.getID("loginId"))
            jsonBody.put("token", sharedPref!!.getToken("token"))
            jsonBody.put("mobile_number", mview!!.findViewById<EditText>(R.id.mobile_).text.toString())

            val requestBody = jsonBody.toString()
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, Api.ADD_MOBILE_SEND_OTP, Response.Listener { response ->
                    if (response != null) {
                        try {
                            val json = JSONObject(response)
                            val status: String = json.optString("status")
                            val message: String = json.optString("message")

                            // Status "1" moves the sheet to OTP entry: it hides the number row,
                            // shows the OTP row and resend area, and relabels the button so the
                            // next tap goes to submit.
                            if (status.equals("1")) {
                                mview!!.findViewById<EditText>(R.id.mobile_).clearFocus()
                                mview!!.findViewById<EditText>(R.id.otp_).requestFocus()
                                mview!!.findViewById<ConstraintLayout>(R.id.resend_cons).visibility=View.VISIBLE
                                mview!!.findViewById<LinearLayout>(R.id.mob_edt_lay).visibility=View.GONE
                                mview!!.findViewById<LinearLayout>(R.id.otp_edt_lay).visibility=View.VISIBLE
                                mview!!.findViewById<TextView>(R.id.mob_no).text="Enter OTP"
                                mview!!.findViewById<TextView>(R.id.submit_or_send).text ="Submit"

                                Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                            }
                            // The loader is closed after either status. A response that fails to
                            // parse as JSON also closes the loader and dismisses the sheet.
                            commonclass!!.clossDialogue(hostActivity)
                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(hostActivity)
                            dismiss()
                        }
                    }

                }, Response.ErrorListener { error ->
                    try {
                        // requireActivity throws IllegalStateException when the fragment is no
                        // longer attached; the surrounding catch absorbs that.
                        commonclass!!.clossDialogue(requireActivity())
                    } catch (e: Exception) {

                    }

                }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                // "kb-type" is always "android". "kb-token" is added only when an_jt_status equals
                // "1", using an_ex_t as an Int, or 50000 when an_ex_t is null or empty. For
                // example, an_ex_t "3600" gives getJToken(3600).
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length>0 ){
                        if(sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")){
                            if( sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                params["kb-token"]=commonclass!!.getJToken(50000)
                                params["kb-type"]="android"
                            }else{
                                params["kb-token"]=commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                                params["kb-type"]="android"
                            }
                        }else{
                            params["kb-type"]="android"
                        }
                    }else{
                        params["kb-type"]="android"
                    }
                    return params
                }
            }
            // Volley reads the first argument as the timeout in milliseconds; the other two are
            // Volley's default retry count and backoff multiplier.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // The app's shared request queue (Appclass.queue) takes the request.
            val requestQueue = Appclass.queue(context)
            requestQueue.add(stringRequest)


        }catch (e:java.lang.Exception){

        }

    }

    /**
     * Posts the same user_id, token and mobile_number fields as sendOtp, plus otp and
     * country_flag. The OTP field is read only for India users.
     */
    fun submit() {
        try {

            if (sharedPref!!.getuserinfo("u_country").equals("India")){
                otp=mview!!.findViewById<EditText>(R.id.otp_).text.toString()
            }
            val hostActivity = requireActivity()
            commonclass!!.loaderViewdd(hostActivity)
            val jsonBody = JSONObject()
            jsonBody.put("user_id", sharedPref!!.getID("loginId"))
            jsonBody.put("token", sharedPref!!.getToken("token"))
            jsonBody.put("mobile_number", mview!!.findViewById<EditText>(R.id.mobile_).text.toString())
            jsonBody.put("otp",otp)
            jsonBody.put("country_flag",country_flag)

            val requestBody = jsonBody.toString()
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, Api.ADD_MOBILE_SUBMIT, Response.Listener { response ->
                    if (response != null) {
                        try {
                            val json = JSONObject(response)
                            val status: String = json.optString("status")
                            val message: String = json.optString("message")

                            // On success the entered number is saved locally under "u_phone"
                            // before the toast and dismissal.
                            if (status.equals("1")) {
                                sharedPref!!.setuserinfo("u_phone",mview!!.findViewById<EditText>(R.id.mobile_).text.toString())
                                Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                                dismiss()
                            } else {
                                Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
                            }
                            // The loader is closed through hostActivity because dismiss may
                            // already have run on the success path.
                            commonclass!!.clossDialogue(hostActivity)
                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(hostActivity)
                            dismiss()
                        }
                    }

                }, Response.ErrorListener { error ->
                    try {
                        // Same guarded close as in sendOtp; a detached fragment makes
                        // requireActivity throw, and the catch absorbs it.
                        commonclass!!.clossDialogue(requireActivity())
                    } catch (e: Exception) {

                    }

                }) {

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                // Same header rules as sendOtp: the token header is added only when an_jt_status
                // is "1", with 50000 used when an_ex_t is empty.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if(sharedPref!!.getPreferenz("an_jt_status")!!.length>0 ){
                        if(sharedPref!!.getPreferenz("an_jt_status")!!.equals("1")){
                            if( sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                                params["kb-token"]=commonclass!!.getJToken(50000)
                                params["kb-type"]="android"
                            }else{
                                params["kb-token"]=commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                                params["kb-type"]="android"
                            }
                        }else{
                            params["kb-type"]="android"
                        }
                    }else{
                        params["kb-type"]="android"
                    }
                    return params
                }
            }
            stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            // The submit request goes into the same shared queue as the OTP request.
            val requestQueue = Appclass.queue(context)
            requestQueue.add(stringRequest)


        }catch (e:java.lang.Exception){

        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A DialogFragment builds its dialog before onCreateView, so both the dialog and its
        // window are expected to exist here.
        val dialog: Dialog = dialog!!
        val window: Window = dialog.window!!
        // Sets the sheet's enter and exit animation from the app style on the dialog window.
        window.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }



    /**
     * Supplies the app's bottom sheet theme in place of the default BottomSheetDialogFragment
     * theme.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onDestroyView() {
        // Cancelling stops further onTick and onFinish calls from updating the layout after the
        // view is torn down; the field is then cleared.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }


}
