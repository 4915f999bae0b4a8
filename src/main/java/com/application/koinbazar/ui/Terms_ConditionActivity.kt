/*
 * Shows one piece of legal or CMS text on a single screen. onCreate picks a light status bar when
 * no theme is stored or the stored theme is "light", then calls Privacy with the "ntype" extra.
 * Privacy posts an empty JSON object to the privacy endpoint and shows the HTML stored under
 * data.<ntype>. Terms instead fetches data.cms_data.meta_description with a GET. Each request
 * opens the loader dialog, and every success, parse failure and network error closes it.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_terms__condition.*

import org.json.JSONObject

/**
 * Shows one CMS text chosen by the "ntype" extra, with that key in words as the title
 * ("privacy-policy" reads "Privacy policy").
 */
class Terms_ConditionActivity : AppCompatActivity() {

    lateinit var sharedPref: SharedPreference
    lateinit var commonclass: Commonclass
    /**
     * This is read only in onCreate, where Terms runs only when it equals "0".
     */
    var check_status: String? = null
    var check_intent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_terms__condition)
        commonclass = Commonclass()
        sharedPref = SharedPreference(this)
        if (sharedPref!!.getthme("theme").isNullOrEmpty()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            if (sharedPref!!.getthme("theme") == "light") {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        commonclass!!.networkCheck(this)
        check_intent = intent.getStringExtra("checkintent")
        // The !! makes "ntype" mandatory: launching without it throws before any request is sent.
        var value1 = intent.getStringExtra("ntype")
        Privacy(value1!!)
            if (check_status == "0") {
                Terms()
            }
        trms_back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        commonclass!!.networkCheck(this).register()
    }

    /*-----------load the CMS entry named by type and show it-----------*/
    private fun Privacy(type: String) {
        commonclass.loaderViewdd(this)
        // The body is the empty object "{}", sent as UTF-8 through getBody.
        val requestBody = JSONObject().toString()
        val stringRequest: StringRequest =
            object : StringRequest(
                com.android.volley.Request.Method.POST, Api.PRIVACY
                ,
                Response.Listener { response ->
                    try {
                        if (response != null) {
                            commonclass!!.clossDialogue(this@Terms_ConditionActivity)

                            val jsonObject = JSONObject(response)

                            // The literal "null" and an empty key are both skipped. The title and
                            // content then stay unchanged, although the loader has already been
                            // closed.
                            if (!type.equals("null") && !type.equals("")) {
                                var value1 = ""
                                // getString throws when the response has no entry for type. The
                                // catch below only closes the loader, so the screen stays blank.
                                value1 = jsonObject.getJSONObject("data").getString(type).toString()
                                set_title.text = type.replace("-", " ").replaceFirstChar { it.uppercase() }
                                content.text = Html.fromHtml(value1)

                            }
                        }
                    } catch (e: java.lang.Exception) {
                        commonclass!!.clossDialogue(this@Terms_ConditionActivity)
                    }
                },
                Response.ErrorListener { error -> commonclass!!.clossDialogue(this@Terms_ConditionActivity) }) {
                // Both overrides return empty maps, so this request sends no form params and no
                // extra headers. No retry policy is set, so Volley's default applies.
                override fun getParams(): Map<String, String> {
                    val params =
                        HashMap<String, String>()
                    return params
                }

                @Throws(com.android.volley.AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers =
                        HashMap<String, String>()
                    return headers
                }

                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(charset("utf-8"))
                }
            }
        Appclass.queue(this).add(stringRequest)
    }

    private fun Terms() {
        commonclass.loaderViewdd(this)

        val stringRequest: StringRequest =
            object : StringRequest(
                com.android.volley.Request.Method.GET, Api.TERMS_CONDITION
                ,
                Response.Listener { response ->
                    try {
                        // Parsing happens before the loader is closed. If data, cms_data or
                        // meta_description is missing, the exception jumps to the catch, which
                        // closes the loader instead.
                        val jsonObject = JSONObject(response).getJSONObject("data")
                        val get_obj = jsonObject.getJSONObject("cms_data")

                        val metaDescription = get_obj.getString("meta_description")
                        if (response != null) {
                            commonclass!!.clossDialogue(this@Terms_ConditionActivity)

                        }

                        content!!.text = Html.fromHtml(metaDescription)

                    } catch (e: java.lang.Exception) {
                        commonclass!!.clossDialogue(this@Terms_ConditionActivity)
                    }


                },
                Response.ErrorListener { error -> commonclass!!.clossDialogue(this@Terms_ConditionActivity) }) {

                @Throws(com.android.volley.AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers =
                        HashMap<String, String>()
                    // kb-type "android" is always sent, and kb-token is added only when the stored
                    // "an_jt_status" is exactly "1". getPreferenz must not return null for that
                    // key, because the !! throws. For example, with status "1", an empty "an_ex_t"
                    // gives getJToken(50000) and an "an_ex_t" of "30000" gives getJToken(30000).
                    if (sharedPref.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref.getPreferenz("an_jt_status")!!.equals("1")) {
                            if (sharedPref.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                headers["kb-token"] = commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            } else {
                                headers["kb-token"] =
                                    commonclass!!.getJToken(sharedPref.getPreferenz("an_ex_t")!!
                                        .toInt())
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

                // Declares a JSON content type, although this GET request sends no body.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        // Sets a zero initial timeout, one retry and a backoff multiplier of 1.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            1f
        )
        Appclass.queue(this).add(stringRequest)

    }

}
