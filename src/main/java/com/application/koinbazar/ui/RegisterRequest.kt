/*
 * Builds a Volley POST request whose body, content type and headers come from overrides that
 * Volley calls while sending. As a result, the shared preferences behind the headers are read at
 * send time, not when the request is built.
 */
package com.application.koinbazar.ui

import android.content.Context
import androidx.fragment.app.Fragment
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

/**
 * Posts requestBody as JSON for the given screen (an activity or a fragment), with the app's
 * kb-type and, when "an_jt_status" is "1", kb-token headers.
 */
open class RegisterRequest(private val requestBody: String, owner: Any, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * owner must be a Fragment that has a context, or be a Context itself; anything else makes the
     * cast throw when the request is constructed.
     */
    private val sharedPref = SharedPreference(if (owner is Fragment) owner.requireContext() else owner as Context)
    private val commonclass = Commonclass()

    override fun getBody(): ByteArray = requestBody.toByteArray()

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["kb-type"] = "android"
        if (sharedPref.getPreferenz("an_jt_status") == "1") {
            // A missing or non-numeric "an_ex_t" falls back to 50000 before it reaches getJToken.
            headers["kb-token"] = commonclass.getJToken(sharedPref.getPreferenz("an_ex_t")?.toIntOrNull() ?: 50000)
        }
        return headers
    }
}
