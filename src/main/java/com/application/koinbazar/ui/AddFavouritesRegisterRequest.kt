/*
 * Builds a Volley POST request that sends a caller-supplied JSON string as its body with a JSON
 * content type. The headers come from preferences read through the owning
 * MarketTradeHomeFragment's sharedPref, and commonclass produces the token. The fragment must have
 * both set before Volley asks this request for its headers.
 */
package com.application.koinbazar.ui

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class AddFavouritesRegisterRequest(private val requestBody: String, private val fragment: MarketTradeHomeFragment, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url, listener, errorListener)
{
    override fun getBody(): ByteArray
    {
        // Kotlin's toByteArray encodes as UTF-8 by default, which matches the charset declared in
        // getBodyContentType.
        return requestBody.toByteArray()
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String>
    {
        val params = HashMap<String, String>()
        // kb-type is always "android". kb-token is added only when an_jt_status equals "1". For
        // example, an_ex_t "300" gives getJToken(300), and a null or empty an_ex_t gives
        // getJToken(50000).
        if (fragment.sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty())
        {
            if (fragment.sharedPref!!.getPreferenz("an_jt_status") ==  "1")
            {
                if (fragment.sharedPref!!.getPreferenz("an_ex_t") == null || fragment.sharedPref!!.getPreferenz("an_ex_t")!!.isEmpty())
                {
                    params["kb-token"] = fragment.commonclass!!.getJToken(50000)
                    params["kb-type"] = "android"
                }
                else
                {
                    // A non-empty an_ex_t must be a decimal integer string, because toInt throws
                    // NumberFormatException otherwise.
                    params["kb-token"] = fragment.commonclass!!.getJToken(fragment.sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                    params["kb-type"] = "android"
                }
            }
            else
            {
                params["kb-type"] = "android"
            }
        }
        else
        {
            params["kb-type"] = "android"
        }
        return params
    }

    override fun getBodyContentType(): String
    {
        return "application/json; charset=utf-8"
    }
}
