package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.HashMap
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * Bottom sheet that resolves a domain name into the withdraw address and asks the server for a
 * withdraw code. The lateinit fields name, mview and selected_network_id must be set before
 * nickName runs, or reading them throws.
 */
class WithdrawBottomFragment : BottomSheetDialogFragment() {
    var commonclass: Commonclass? = null
    lateinit var mview: View
    lateinit var sharedPref: SharedPreference
    lateinit var name: String
    lateinit var selected_network_id: String

    private fun nickName() {
        try {
        commonclass!!.loaderViewdd(requireContext())
        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref.getToken("token"))
        jsonObject.put("user_id", sharedPref.getID("loginId"))
        jsonObject.put("currency", name)
        jsonObject.put("domain_name", mview.findViewById<EditText>(R.id.domain_name).text.toString())
        jsonObject.put("network_id", selected_network_id)
        val requestBody = jsonObject.toString()
        // The empty JSONObject passed here is never sent; getBody below sends requestBody instead.
        val nickName = object : JsonObjectRequest(
            Request.Method.POST, Api.NICK_NAME, JSONObject(), Response.Listener { response: JSONObject? ->
                try {
                    // The loader is closed before parsing, so a bad response cannot leave it
                    // showing.
                    commonclass!!.clossDialogue(requireContext())
                    if (response != null) {
                        val status = response.optString("status")
                        val msg = response.optString("message")
                        // The status is compared as the string "true", so a boolean true in the
                        // JSON also matches through optString.
                        if (status.equals("true")) {
                            // On success the message field holds the resolved address. The field
                            // is then locked so it cannot be edited by hand.
                            mview.findViewById<EditText>(R.id.addresstext)
                                .setText(response.optString("message"))
                            mview.findViewById<EditText>(R.id.addresstext).isClickable = false
                            mview.findViewById<EditText>(R.id.addresstext).isEnabled = false
                            mview.findViewById<EditText>(R.id.domain_name).clearFocus()
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: Exception) {
                }

            }, Response.ErrorListener { }) {
            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            // Adds a kb-token header when token auth is on, using the stored expiry or 50000 by default
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // getPreferenz must not return null here, or the non-null assertion throws while
                // building headers.
                if (sharedPref.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            // A stored expiry that is not a plain integer makes toInt throw
                            // NumberFormatException.
                            params["kb-token"] = commonclass!!.getJToken(sharedPref.getPreferenz("an_ex_t")!!.toInt())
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
        // Zero initial timeout, one retry and a backoff multiplier of 1, so each retry waits with
        // the same timeout.
        nickName.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // Each call builds a new request queue rather than sharing one.
        Volley.newRequestQueue(activity).add(nickName)
        } catch (throwable: Throwable) {
            throw throwable
        }
    }

    private fun sendCode() {
        try {
        commonclass!!.loaderViewdd(requireContext())
        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref.getToken("token"))
        jsonObject.put("user_id", sharedPref.getID("loginId"))
        jsonObject.put("type", "withdraw")
        jsonObject.put("status", "1")
        val requestBody = jsonObject.toString()
        val sendCode = object : JsonObjectRequest(
            Method.POST,
            Api.WITHDRAW_OTP, JSONObject(),
            Response.Listener { response ->
                if (response != null) {
                    commonclass!!.clossDialogue(requireActivity())
                    try {
                        val message = response.getString("message")
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(requireContext())
                    }
                }
            }, Response.ErrorListener {
                // A network or HTTP error also closes the loader, with no message shown.
                commonclass!!.clossDialogue(requireContext())
            }) {
            // Adds a kb-token header when token auth is on, using the stored expiry or 50000 by default
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref.getPreferenz("an_jt_status")!!.equals("1")) {
                        if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref.getPreferenz("an_ex_t")!!.toInt())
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

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }
        }
        sendCode.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        Volley.newRequestQueue(requireContext()).add(sendCode)
        } catch (throwable: Throwable) {
            throw throwable
        }
    }
}
