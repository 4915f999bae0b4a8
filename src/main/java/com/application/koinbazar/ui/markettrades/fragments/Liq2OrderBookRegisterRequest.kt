/*
 * Builds a Volley POST request that sends a prebuilt JSON string and always adds the kb-type
 * header "android". It adds a kb-token header from fragment.commonclass only when the stored
 * an_jt_status preference equals "1".
 */
package com.application.koinbazar.ui.markettrades.fragments

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class Liq2OrderBookRegisterRequest(
    url: String,
    private val requestBody: String,
    private val fragment: TradeFragment,
    body:JSONObject?,
    listener:Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.POST, url,body, listener, errorListener){
    /**
     * Sends the bytes of requestBody in place of the body JsonObjectRequest would build from the
     * body argument.
     */
    override fun getBody(): ByteArray {
        return requestBody.toByteArray()
    }

    override fun getBodyContentType(): String? {
        return "application/json; charset=utf-8"

    }

    override fun getHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        // Requires fragment.sharedPref and a stored an_jt_status; if either is null, this throws.
        val an_jt_status: String = fragment.sharedPref!!.getPreferenz("an_jt_status")!!
        if (an_jt_status.length > 0) {
            val an_jt_status: String = fragment.sharedPref!!.getPreferenz("an_jt_status")!!
            if (an_jt_status == "1") {
                val an_ex_t: String? = fragment.sharedPref!!.getPreferenz("an_ex_t")
                if ((an_ex_t == null) || (an_ex_t.isEmpty())) {
                    // With no stored an_ex_t, the token is built with 50000.
                    headers["kb-token"] = fragment.commonclass!!.getJToken(50000)
                    headers["kb-type"] = "android"
                } else {
                    // A non-numeric an_ex_t makes toInt throw NumberFormatException.
                    headers["kb-token"] =
                        fragment.commonclass!!.getJToken(fragment.sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                    headers["kb-type"] = "android"
                }
            } else {
                headers["kb-type"] = "android"
            }
        } else {
            headers["kb-type"] = "android"
        }

        return headers

    }



}
