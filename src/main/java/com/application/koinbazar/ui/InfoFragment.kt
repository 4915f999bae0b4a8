/*
 * Shows a vertical list of info entries fetched from the server with one Volley POST, and fetches
 * them again on each swipe-to-refresh. onCreateView sets up the preference and helper objects,
 * then calls infoApi. infoApi shows an animated loader, sends {"page":"1"} with headers chosen
 * from stored preferences, and on a "true" status rebuilds infolist and attaches a fresh
 * InfoAdapter to the RecyclerView. The request queue lives in a field that infoApi creates on
 * first use and onDestroy stops.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.json.JSONObject

class InfoFragment : Fragment() {
    /**
     * Shared across refreshes: each successful reply clears and refills this same list before a
     * new adapter is built over it, so entries from earlier loads do not pile up.
     */
    val infolist= ArrayList<InfoModel>()
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    private var requestQueue: RequestQueue? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.info_fragment, container, false)
        // Both helpers must be set before infoApi runs, because getHeaders dereferences them with
        // !! when Volley builds the request.
        sharedPref = SharedPreference(context)
        commonclass = Commonclass()
        infoApi(view)

        view.findViewById<SwipeRefreshLayout>(R.id.info_swipe).setOnRefreshListener {
            infoApi(view)
            // The spinner is dismissed right after the request is queued, not when the reply
            // arrives; the loader image shown by infoApi is what marks the load as in progress.
            view.findViewById<SwipeRefreshLayout>(R.id.info_swipe).setRefreshing(false)
        }

        return view
    }

    override fun onDestroy() {
        requestQueue?.stop()
        // Clearing the field means a later infoApi call would build a fresh queue rather than add
        // to the stopped one.
        requestQueue = null
        super.onDestroy()
    }



    private fun infoApi(view: View) {
        // Shown on every call, refreshes included; the success path and the error listener both
        // hide it again.
        view.findViewById<ImageView>(R.id.info_binan_loader).visibility=View.VISIBLE
        Glide.with(requireActivity()).load(R.drawable.koin_loading_final).into(view.findViewById<ImageView>(R.id.info_binan_loader))
        val jsonBody = JSONObject()
        // The page is always "1", so every call asks for the same first page.
        jsonBody.put("page", "1")
        val requestBody = jsonBody.toString()
        var stringRequest: StringRequest =
            object : StringRequest(Method.POST, Api.INFO, Response.Listener { response ->
                if (response != null) {
                    try {
                        // Hidden before parsing, so the loader goes away even when the JSON turns
                        // out to be malformed.
                        view.findViewById<ImageView>(R.id.info_binan_loader).visibility=View.GONE
                        val jObj = JSONObject(response)
                        val resStr = jObj.getString("status")
                        // "data" is read before the status is checked. A reply without a data
                        // array throws into the catch and leaves the current list and
                        // adapter as they were.
                        val array = jObj.getJSONArray("data")
                        // Any other status leaves the list and adapter untouched and shows no
                        // message.
                        if (resStr == "true") {
                            infolist.clear()
                            // Example: a data array of three objects yields three InfoModel items
                            // in reply order, each built as image, title, meta_keywords,
                            // description; a missing key in any object throws into the catch
                            // partway through the rebuild.
                            for (x in 0 until array.length()) {
                                val objec = array.getJSONObject(x)
                                val meta_keywords = objec.getString("meta_keywords")
                                val description = objec.getString("description")
                                val title = objec.getString("title")

                                val image = objec.getString("image")
                                infolist.add(InfoModel(image,title,meta_keywords,description))
                            }

                            // Layout manager and adapter are replaced on each successful load, not
                            // notified of changes.
                            view.findViewById<RecyclerView>(R.id.info_recycle).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                            val infoAdapter = InfoAdapter(infolist, requireContext())
                            view.findViewById<RecyclerView>(R.id.info_recycle).adapter = infoAdapter
                        }
                    } catch (e: Exception) {
                        Log.e("InfoFragment", "Failed to load info", e)
                        // activity can be null if the fragment is detached by the time the reply
                        // arrives, and the toast is skipped then.
                        activity?.let { Toast.makeText(it, "Unable to load info", Toast.LENGTH_SHORT).show() }
                    }
                }
            }, Response.ErrorListener { error ->
                Log.e("InfoFragment", "Info request failed", error)
                view.findViewById<ImageView>(R.id.info_binan_loader).visibility=View.GONE
                activity?.let { Toast.makeText(it, "Unable to load info", Toast.LENGTH_SHORT).show() }
            }) {
                // Header rules: kb-type is always "android"; kb-token is added only when
                // an_jt_status is exactly "1". Example: status "1" with an_ex_t "300" calls
                // getJToken(300); with an_ex_t empty or missing it calls getJToken(50000); status
                // "0" sends kb-type alone.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.isNotEmpty()) {
                        params.put("kb-type", "android")
                        if (sharedPref!!.getPreferenz("an_jt_status") == "1") {
                            if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                                params.put(
                                    "kb-token", commonclass!!.getJToken(
                                        50000
                                    )
                                )

                            } else {
                                params.put(
                                    "kb-token", commonclass!!.getJToken(
                                        sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
                                    )
                                )
                            }
                        }
                    } else {
                        // An empty an_jt_status sends only the type header.
                        params.put("kb-type", "android")
                    }
                    return params
                }

                override fun getBody(): ByteArray {
                    // Encodes the same {"page":"1"} JSON string that was captured when the request
                    // was built.
                    return requestBody.toString().toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
        // Arguments are an initial timeout of 0 ms, at most one retry and a backoff multiplier of
        // 1.0.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, 1, 1.0f))
        // One request queue is built on first use and shared by every refresh.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity)
        requestQueue!!.add(stringRequest)

    }
}
