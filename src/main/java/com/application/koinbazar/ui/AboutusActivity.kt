/*
 * Shows a list built from the keys of the "data" object returned by the Api.PRIVACY endpoint.
 * onCreate sets the layout, picks the status-bar style from the stored theme, starts Privacy and
 * wires the back arrow. Privacy posts an empty JSON body, fills cmslist in the response listener
 * and hands it to CmsAdapter. The request queue is created once and kept in requestQueue so
 * onDestroy can stop it.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.CmsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.cmslistModel
import org.json.JSONObject

class AboutusActivity : AppCompatActivity()  {
    /**
     * Rebuilt on each Privacy call and handed to CmsAdapter once the response is parsed.
     */
    var cmslist: MutableList<cmslistModel> = java.util.ArrayList()
    var commonclass :Commonclass ?=null
    var sharedPref: SharedPreference?=null
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.aboutus_layout)
        commonclass= Commonclass()
        sharedPref= SharedPreference(this)
        commonclass!!.networkCheck(this)

        // A null or empty theme gets the light status bar; otherwise only an exact, case-sensitive
        // "light" does, so "Light" or "dark" keep the default flags.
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

        Privacy()
        findViewById<ImageView>(R.id.verifyback).setOnClickListener {
            overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
            finish()
        }


    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so no queued request is still processed once
        // the screen is destroyed.
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.exit_left_to_right, R.anim.exit_left_to_right)
        finish()
    }

    private fun Privacy()
    {
        commonclass!!.loaderViewdd(this)
        // Cleared first so a second call does not append the same keys again.
        cmslist.clear()
        val obj = JSONObject()
        val requestBody = obj.toString()
        val url = Api.PRIVACY
        val listener = Response.Listener { response: String ->
            lateinit var jsonObj: JSONObject
            if (response != null) {
                try {
                    // The loader opened by loaderViewdd is closed on each outcome: here on a
                    // reply, in the catch on a JSON error and in errorListener on a network
                    // failure.
                    commonclass!!.clossDialogue(this)
                    jsonObj = JSONObject(response)
                    // getJSONObject throws when "data" is missing or not an object; the catch then
                    // leaves cmslist empty and no adapter is set.
                    val data=jsonObj.getJSONObject("data")
                    val keys= data.keys()
                    // every key of "data" except "fees" becomes a list entry
                    while (keys.hasNext()){
                        val keyValue : String = keys.next()
                        if(!keyValue.equals("fees"))
                       cmslist.add(cmslistModel(keyValue,"test"))

                    }
                    // The adapter is set only after the loop, so it gets the finished list; a
                    // "data" holding only "fees" gives an empty list.
                    findViewById<RecyclerView>(R.id.mCms_rel).layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
                    var manual_Adapter=CmsAdapter(cmslist,this)
                    findViewById<RecyclerView>(R.id.mCms_rel).adapter = manual_Adapter
                } catch (e: Exception) {
                    commonclass!!.clossDialogue(this)
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->

            commonclass!!.clossDialogue(this)
        }

        val volleyRequestQueue = RegisterRequest(requestBody, this, url, listener, errorListener)

        // Zero initial timeout, one retry and a backoff multiplier of 1, so the next timeout is 0
        // + 0 × 1 and stays 0 on the retry.
        volleyRequestQueue.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        requestQueue!!.add(volleyRequestQueue)
    }
}
