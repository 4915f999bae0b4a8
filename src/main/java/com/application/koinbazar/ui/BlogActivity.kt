/*
 * Fetches a list of blog entries from a server and shows them in a vertical RecyclerView. onCreate
 * sets up the preference and helper objects and the back button, then calls infoApi, which posts a
 * Volley request whose listener turns the returned "data" array into InfoModel items in infolist
 * and attaches a fresh InfoAdapter. Request headers are built from stored preferences only when
 * Volley sends the request, so sharedPref and commonclass must be set before infoApi runs.
 * onDestroy cancels and drops the queue so no response reaches the views afterwards.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.InfoAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.InfoModel
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_blog.*
import org.json.JSONObject

class BlogActivity : AppCompatActivity() {

    var sharedPref : SharedPreference? = null
    var commonclass : Commonclass? = null
    /**
     * Cleared and refilled on each response whose status is "true", so it holds only the latest
     * page; the adapter is given this same list.
     */
    val infolist = ArrayList<InfoModel>()
    private var requestQueue : RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)

        // getHeaders reads these with !!, so both must exist before infoApi queues the request.
        sharedPref = SharedPreference (this)
        commonclass = Commonclass ()

        blog_settingsback.setOnClickListener {
            finish()
        }

        infoApi()
    }

    private fun infoApi() {
        // The loader shows an animated drawable via Glide; it is hidden on the success path and in
        // the error listener.
        blog_binan_loader.visibility = View.VISIBLE
        Glide.with(this).load(R.drawable.koin_loading_final).into(blog_binan_loader)

        val jsonBody = JSONObject()
        jsonBody.put("page","1")

        val requestBody = jsonBody.toString()
        val stringRequest : StringRequest = object : StringRequest(Method.POST, Api.INFO, Response.Listener<String> {
                response ->
            if (response != null) {
                try {

                    // Hidden before parsing, so the loader goes away even when parsing throws into
                    // the catch below.
                    blog_binan_loader.visibility = View.GONE

                    val jsonObject = JSONObject (response)
                    // A missing "status" or "data" key throws a JSONException, which ends in the
                    // toast below; a status other than "true" leaves the list and the RecyclerView
                    // untouched.
                    val status = jsonObject.getString("status")
                    val data  = jsonObject.getJSONArray("data")

                    if (status == "true") {
                        infolist.clear()
                        for (i in 0 until data.length ()) {

                            val jsondata = data.getJSONObject(i)
                            val meta_keywords = jsondata.getString("meta_keywords")
                            val description = jsondata.getString("description")
                            val title = jsondata.getString("title")
                            val image = jsondata.getString("image")

                            infolist.add(InfoModel(image,
                                    title,
                                    meta_keywords,
                                    description))
                        }

                        // A new adapter is built on every successful response rather than
                        // notifying an existing one.
                        blog_recycle.setHasFixedSize(true)
                        blog_recycle.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                        val adapter = InfoAdapter(infolist,this)
                        blog_recycle.adapter = adapter
                    }

                } catch (e : Exception) {
                    Log.e("BlogActivity", "Failed to parse blog response", e)
                    Toast.makeText(this@BlogActivity, "Unable to load blog", Toast.LENGTH_SHORT).show()
                }
            }
        }, Response.ErrorListener { volleyError ->
            blog_binan_loader.visibility = View.GONE
            Log.e("BlogActivity", "Blog request failed", volleyError)
            Toast.makeText(this@BlogActivity, "Unable to load blog", Toast.LENGTH_SHORT).show()
        }) {

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getBody(): ByteArray {
                // The body is always the fixed JSON {"page":"1"}, encoded as UTF-8 to match the
                // content type above.
                return requestBody.toByteArray (charset("utf-8"))
            }

            // The token header is only sent when the token status flag is "1"
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()

                if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {

                    if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {

                        // With no stored "an_ex_t" the token is built with 50000; otherwise the
                        // stored text is parsed, e.g. "3000" gives getJToken(3000), and text that
                        // isn't a number throws NumberFormatException.
                        if (sharedPref!!.getPreferenz("an_ex_t") == null || sharedPref!!.getPreferenz("an_ex_t")!!.isEmpty()) {
                            params["kb-token"] = commonclass!!.getJToken ( 50000)
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] = commonclass!!.getJToken ( sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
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

        // A timeout of 0 ms, one retry and a backoff multiplier of 1.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // The queue is created once and reused for later calls until onDestroy clears it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        requestQueue!!.add(stringRequest)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // The filter accepts every request, so all pending ones are cancelled and Volley delivers
        // no callbacks for them to the destroyed activity.
        requestQueue?.cancelAll { true }
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

}
