/*
 * A POST JsonObjectRequest for AddBankActivity whose body on the wire is reqbody as UTF-8 bytes
 * rather than jsonRequest, and whose reply reaches listener as a JSONObject. Headers are read from
 * the activity's sharedPref and commonclass when Volley sends it.
 */
package com.application.koinbazar.ui

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class AddBankAutoBankRequest (private val reqbody:String,val activity:AddBankActivity,url:String, jsonRequest: JSONObject?, listener:Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : JsonObjectRequest(
    Method.POST, url, jsonRequest,listener,errorListener
) {

    override fun getBody(): ByteArray {
        return reqbody!!.toByteArray()
    }

    // kb-token is sent only when an_jt_status is "1"
    override fun getHeaders(): MutableMap<String, String> {

        // activity.sharedPref and activity.commonclass must both be set by send time. Every path
        // adds kb-type "android"; with an_jt_status "1", getJToken gets 50000 if an_ex_t is empty,
        // else an_ex_t parsed as Int, which throws if it is not numeric.
        val params = HashMap<String, String>()

        if (activity.sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
            if (activity.sharedPref!!.getPreferenz("an_jt_status").equals("1")) {
                if (activity.sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                    params["kb-token"] = activity.commonclass!!.getJToken(50000)
                    params["kb-type"]="android"
                } else {
                    params["kb-token"] = activity!!.commonclass!!.getJToken(activity.sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                    params["kb-type"]="android"

                }
            }
            else
            {
                params["kb-type"]="android"

            }

        }
        else
        {
            params["kb-type"]="android"

        }
        return params
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

}
