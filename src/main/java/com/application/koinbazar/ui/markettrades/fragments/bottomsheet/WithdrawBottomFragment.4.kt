package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

/**
 * Bottom sheet that posts the crypto withdrawal and checks the destination address, showing the
 * fee, the TDS and the final amount.
 */
class WithdrawBottomFragment : BottomSheetDialogFragment() {
    var commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    private var mview: View? = null
    private var address_status: String? = null
    private var tds_status: String? = null
    private var tds_checkbox_status: String = "on"
    private var tds_fee: String? = null
    private var withdrawfee: String? = null
    private var tds_amount: Double? = null
    private var tds_internal_status: String? = null
    private var mType: String? = null
    private var fio_status_text: String? = null
    private var tds_api_request: String = "off"
    private var domain_status: String = ""
    private var selected_radio: String = ""
    private var destinationTag: String? = null
    private lateinit var withdraw_responz_message: String

    private fun Withdraw_Crypto_Api(mview: View) {
        // An empty tag field sends an empty string, not null.
        destinationTag = mview.findViewById<EditText>(R.id.edtag).text.toString()
        commonclass!!.loaderViewdd(requireContext())
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        // view!! throws if the request is built after the fragment's view is gone.
        postParam.put("amount", view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString())
        postParam.put("currency",FundsAdapter.symbol)
        postParam.put("tfa", view!!.findViewById<EditText>(R.id.otp).text.toString())
        postParam.put("address", view!!.findViewById<EditText>(R.id.addresstext).text.toString())
        postParam.put("destination_tag", destinationTag)
        postParam.put("comments", view!!.findViewById<EditText>(R.id.remarks).text.toString())
        postParam.put("withdraw_coin_token", mType)
        postParam.put("type", "Withdraw")
        postParam.put("payment_id", "")
        postParam.put("memo", "")
        postParam.put("fio_handle", fio_status_text)
        // The trim drops leading and trailing spaces and control characters, not only spaces.
        postParam.put("fio_address", mview.findViewById<EditText>(R.id.fio_mail_txt).text.toString().trim { it <= ' ' })
        postParam.put("device_browser", Build.BRAND)
        postParam.put("device_os", Build.BRAND)
        postParam.put("device_osversion", Build.MODEL)
        postParam.put("device_model", Build.DEVICE)
        postParam.put("device_type", "android")
        postParam.put("requestFrom", "Andriod")
        postParam.put("domain_status", domain_status)
        postParam.put("selected_field", selected_radio)
        // Stays "off" unless changed elsewhere, and is sent as the user's TDS choice.
        postParam.put("tds_user_status", tds_api_request)
        postParam.put("nickname", mview.findViewById<EditText>(R.id.domain_name).text.toString().trim { it <= ' ' })
        val requestBody = postParam.toString()
        val jsonObjectRequest: StringRequest = object : StringRequest(Request.Method.POST, Api.WITHDRAW_CRYPTO, Response.Listener { response: String? ->
            if (response != null) {
                commonclass!!.clossDialogue(requireActivity())
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optString("status")
                    // Assigned before either branch reads it, so the lateinit field is set
                    // whenever a parsed response is shown.
                    withdraw_responz_message = jsonObject.optString("message")
                    // The status arrives as a string, so only the exact texts "true" and "false"
                    // take these branches; anything else is shown in the custom toast.
                    if (status == "true") {
                        successpopup()
                    } else if (status == "false") {
                        commonclass!!.onSNACK1(
                            mview.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                            withdraw_responz_message,
                            resources.getColor(R.color.rose)
                        )
                    } else {
                        Toast(requireContext()).showCustomToast(withdraw_responz_message,requireActivity())
                    }
                } catch (e: Exception) {
                    // A body that is not JSON only closes the loader and shows no message.
                    commonclass!!.clossDialogue(requireContext())
                }
            }
        }, Response.ErrorListener { error: VolleyError? -> commonclass!!.clossDialogue(requireContext()) }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                // Token header only when enabled; "an_ex_t" overrides the default expiry
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {

                    // Only the value "1" adds the token; a null preference throws here before any
                    // header is set, and kb-type is sent on every other path.
                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                        if (!sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            // A non-numeric an_ex_t throws NumberFormatException here.
                            val expireTk: Int =
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            params["kb-token"] = commonclass!!.getJToken(expireTk)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(50000)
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
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        // A timeout of 0 ms gives the connection no timeout of its own, while the retry count of 1
        // still lets Volley send the request once more after a retry-eligible error.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // Each call builds its own request queue instead of sharing one.
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Shows the message in the withdraw_custom_toast layout, centred and shifted 40 px down, for
     * the short duration.
     */
    fun Toast.showCustomToast(message: String,activity: Activity){
        val layout : View = activity.layoutInflater.inflate(R.layout.withdraw_custom_toast, activity.findViewById(R.id.m_toast_container))
        layout.findViewById<TextView>(R.id.m_toast_text).text = message
        setGravity(Gravity.CENTER, 0, 40)
        duration = Toast.LENGTH_SHORT
        view = layout
        show()
    }

    /**
     * Flag 0 hides the keyboard with no extra conditions.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    internal fun Address_Check_Api() {
        val postParam = JSONObject()
        postParam.put("user_id", sharedPref!!.getID("loginId"))
        postParam.put("token", sharedPref!!.getToken("token"))
        postParam.put("currency",FundsAdapter.symbol)
        postParam.put("address", view!!.findViewById<EditText>(R.id.addresstext).text.toString())
        val requestBody = postParam.toString()
        val jsonObjectRequest: StringRequest = object : StringRequest(
            Method.POST,
            com.application.koinbazar.controller.Api.CHECK_ADDRESS,
            Response.Listener { response: String? ->
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        address_status = jsonObject.optString("status")
                        if (address_status.equals("true")) {
                            // A "true" address status zeroes the shown withdraw fee before any TDS
                            // is worked out.
                            mview!!.findViewById<TextView>(R.id.withdrawfee).text = "0 Fee"
                            // TDS is applied only when the internal flag, the country "India", the
                            // checkbox flag and the TDS status all hold; every other path shows
                            // the untaxed amount.
                            if (tds_internal_status!! == "on") {
                                val country = sharedPref!!.getuserinfo("u_country")
                                if (country!! == "India") {
                                    if (tds_checkbox_status=="on"){
                                        if (tds_status!! == "on") {
                                            // A blank or non-numeric TDS fee or amount throws in
                                            // this branch, and the empty catch below leaves the
                                            // fee and final-amount texts as they were.
                                            if (tds_fee!!.toDouble() > 0) {
                                                mview!!.findViewById<LinearLayout>(R.id.tds_lay).visibility =
                                                    View.VISIBLE
                                                if (tds_fee!!.isNotEmpty()) {
                                                    val inputamount =
                                                        view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                            .toDouble()
                                                    // The TDS fee is a percentage of the typed amount:
                                                    // with a fee of "1" and an amount of 200, tds_amount
                                                    // is 2.0 and the final amount is 198.
                                                    tds_amount =
                                                        tds_fee!!.toDouble() / 100 * inputamount
                                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text =
                                                        eightDigits(tds_amount!!)
                                                    val finalAmount = inputamount - tds_amount!!
                                                    mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                        digitsLength(finalAmount)
                                                }
                                            } else {
                                                mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                    mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                        .toDoubleOrNull()?.let { digitsLength(it) }
                                            }
                                        } else {
                                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                                mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                    .toDoubleOrNull()?.let { digitsLength(it) }
                                        }
                                    } else{
                                        mview!!.findViewById<TextView>(R.id.finalamount).text =
                                            mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                                .toDoubleOrNull()?.let { digitsLength(it) }
                                    }
                                } else {
                                    mview!!.findViewById<TextView>(R.id.finalamount).text =
                                        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                            .toDoubleOrNull()?.let { digitsLength(it) }
                                }
                            } else {
                                mview!!.findViewById<TextView>(R.id.finalamount).text =
                                    mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                        .toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                        // Only "true" and "false" are acted on; any other status, or a body that
                        // is not JSON, leaves the sheet unchanged.
                        if (address_status.equals("false")) {
                            address_calculation()
                        }
                    } catch (e: Exception) {
                    }
                }
            },
            Response.ErrorListener { error: VolleyError? -> commonclass!!.clossDialogue(requireContext()) }) {

            // Same header rules as the withdraw request: kb-type is always sent, and kb-token is
            // sent only when an_jt_status is "1".
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {

                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                        if (!sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            val expireTk: Int =
                                sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                            params["kb-token"] = commonclass!!.getJToken(expireTk)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(50000)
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
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)
    }
}
