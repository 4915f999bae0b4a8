/*
 * Requests the list of trading pairs from the exchange API as soon as the screen is created, using
 * a Volley GET on the queue from Appclass. A failed request shows a short toast, and searchlist is
 * reset to an empty list before each request.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.model.SamplePair

import java.util.ArrayList

import org.json.JSONObject

class SearchActiviy : AppCompatActivity() {
    var searchlists: ArrayList<String>? = null
    var searchlist: ArrayList<SamplePair>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_search_activiy)
        getPairs()
    }

    /**
     * Each call replaces searchlist with a new empty list before the request is queued.
     */
    fun getPairs() {
        searchlist = ArrayList()
        val jsonBody = JSONObject()
        val getpairdata = object : JsonObjectRequest(Request.Method.GET, "https://api.exchange.example/pairs", jsonBody,
                Response.Listener<JSONObject> { response -> }, Response.ErrorListener { error ->
                    Toast.makeText(this@SearchActiviy, "Could not load pairs", Toast.LENGTH_SHORT).show()
                }) {
            // Replaces Volley's default headers with a single JSON Content-Type entry.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        getpairdata.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Adding the request sends it asynchronously; the toast appears only after onCreate has
        // finished.
        val requestQueue = Appclass.queue(this@SearchActiviy)
        requestQueue.add(getpairdata)
    }
}
