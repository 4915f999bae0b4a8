/*
 * Loads up to 50 activity-log entries for the logged-in user and shows them in a RecyclerView.
 * onCreate sets the layout, the theme-based status bar and the back arrow, then calls
 * LogloadingAPI. That method posts a JSON body of user id, token and paging fields through an
 * anonymous JsonObjectRequest whose headers depend on stored preferences. The response listener
 * turns each "data" item into an activitylog row and installs ActivityLog_Adapter. The queue is
 * kept in logRequestQueue so onDestroy can stop it.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.ActivityLog_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.activitylog
import org.json.JSONObject

class ActivityLogs : AppCompatActivity() {
     var sharedPref: SharedPreference ?=null
     var commonclass:Commonclass?=null
    /**
     * Holds the queue made by LogloadingAPI so onDestroy can stop it; each call replaces it with a
     * new one.
     */
    private var logRequestQueue: RequestQueue? = null

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_logs)
        sharedPref= SharedPreference(this)
        commonclass= Commonclass()
        commonclass!!.networkCheck(this)

        if (sharedPref!!.getthme("theme").isNullOrEmpty())
        {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        else
        {
            if (sharedPref!!.getthme("theme").equals("light",false))
            {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        findViewById<ImageView>(R.id.log_back).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }

        LogloadingAPI()
    }

    override fun onResume() {
        super.onResume()
        // networkCheck also runs in onCreate; here register() is called on its result each time
        // the screen resumes.
        commonclass!!.networkCheck(this).register()
    }

    override fun onDestroy() {
        logRequestQueue?.stop()
        logRequestQueue = null
        super.onDestroy()
    }

    private fun LogloadingAPI() {
        commonclass!!.loaderViewdd(this)
        val jRes = JSONObject()
        // Paging values go as strings: page "0" with up to 50 entries, sorted "desc"; user_id and
        // token come from SharedPreference.
        jRes.put("user_id",sharedPref!!.getID("loginId"))
        jRes.put("token",sharedPref!!.getToken("token"))
        jRes.put("pagenumber","0")
        jRes.put("pageSize","50")
        jRes.put("search","")
        jRes.put("sortBy","desc")

        val requestBody = jRes.toString()
        // A fresh list per call, so entries never pile up across loads.
        val cr : MutableList<activitylog> = java.util.ArrayList()
        val url = Api.ACTIVITY_LOG
        // obj only feeds the JsonObjectRequest constructor; getBody returns requestBody, so jRes
        // is the JSON actually posted.
        val obj = JSONObject()
        val listener = Response.Listener<JSONObject> { response ->
            if (response != null) {
                commonclass!!.clossDialogue(this)

                // optJSONArray gives null when "data" is absent or not an array; then no rows are
                // added but the adapter below is still set, showing an empty list.
                val json = response.optJSONArray("data")
                if (json != null) {
                    for (j in 0 until json.length()) {
                        // optString yields "" for a missing field, so an item without ipAddress
                        // still becomes a row.
                        val createdAt =json.getJSONObject(j).optString("createdAt")
                        val ipAddress =json.getJSONObject(j).optString("ipAddress")
                        val status =json.getJSONObject(j).optString("status")
                        cr.add(activitylog(createdAt,ipAddress, status))
                    }
                }

            }
            findViewById<RecyclerView>(R.id.activitylog_recycler).layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
            var manual_Adapter=ActivityLog_Adapter(cr,this)
            findViewById<RecyclerView>(R.id.activitylog_recycler).adapter = manual_Adapter

        }
        // On a network or response-parse failure only the loader is closed; the RecyclerView gets
        // no adapter.
        val errorListener = Response.ErrorListener {
            commonclass!!.clossDialogue(this)
        }
        val volleyRequestQueue: RequestQueue

        val stringRequest: JsonObjectRequest = object : JsonObjectRequest(Method.POST, url, obj,
            listener, errorListener) {

            // kb-token is sent only when an_jt_status is "1"
            override fun getHeaders(): Map<String, String> {
                // kb-type is "android" on every path, and getPreferenz("an_jt_status") must not be
                // null or the !! throws. With status "1", getJToken gets 50000 when an_ex_t is
                // null or empty, else an_ex_t as an Int, e.g. "30000" gives 30000; a non-numeric
                // an_ex_t throws NumberFormatException.
                val params = HashMap<String, String>()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                    if (sharedPref!!.getPreferenz("an_jt_status").equals("1")) {
                        if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken(50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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

            // Kotlin's toByteArray encodes as UTF-8, matching the charset in getBodyContentType.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
        }
        volleyRequestQueue = Volley.newRequestQueue(this)
        logRequestQueue = volleyRequestQueue
        volleyRequestQueue.add(stringRequest)
    }

}
