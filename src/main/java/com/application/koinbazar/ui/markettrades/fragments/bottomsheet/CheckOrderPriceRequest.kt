/*
 * Builds a Volley POST request that sends a caller-supplied JSON string and attaches headers read
 * from the fragment's stored preferences. Volley calls getBody, getBodyContentType and getHeaders
 * while sending, so the headers use the preference values at send time, not at construction.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Sent as POST, so Volley writes a body. The body comes from requestBody because getBody is
 * overridden. jsonRequest is only handed to the superclass constructor.
 */
class CheckOrderPriceRequest(url:String,private val requestBody:String,private val fragment:BuyandSellFragment,jsonRequest:JSONObject,listener:Response.Listener<JSONObject>,errorListener:Response.ErrorListener):JsonObjectRequest(Request.Method.POST,url,jsonRequest,listener,errorListener) {

    override fun getBody():ByteArray{
        return requestBody.toByteArray(charset("utf-8"))
    }

    override fun getBodyContentType():String{
        return "application/json; charset=utf-8"
    }


    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        // The kb-type header is set to "android" on every path, and kb-token is added only when
        // an_jt_status is exactly "1". The status preference must be non-null here, because of the
        // !!.
        if(fragment.sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()){
            if(fragment.sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                // A missing or empty an_ex_t falls back to 50000 as the getJToken argument.
                // Otherwise the stored text is parsed with toInt, so "600" gives 600, and
                // non-numeric text throws NumberFormatException.
                if (fragment.sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                    headers["kb-token"] =
                        fragment.commonclass!!.getJToken(50000)
                    headers["kb-type"] = "android"
                }else {
                    headers["kb-token"] =
                        fragment.commonclass!!.getJToken(fragment.sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                    headers["kb-type"] = "android"
                }
            }else{
                headers["kb-type"]="android"
            }
        }else{
            headers["kb-type"]="android"
        }
        return headers

    }
}
