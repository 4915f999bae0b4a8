/*
 * Shows the user's finished trade contests in a vertical list. Each time the fragment resumes,
 * UpcomingOrders posts the user id and token as JSON to Api.TRADE_CONTEST_LIST through Volley. The
 * response listener turns the complete_contests array into CompletedModel rows, then either binds
 * a fresh CompletedAdapter or shows the no-data layout. onCreateView must run first, because it
 * inflates mView and creates sharedPref and commonclass, which the request code dereferences with
 * !!. The companion's instance field points at the most recently created fragment.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.CompletedAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.CompletedModel

import org.json.JSONArray
import org.json.JSONObject

class completed_trade_contest_fragment : BaseFragment() {

    /**
     * Root view inflated in onCreateView; the response listener finds the list and no-data views
     * through it.
     */
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    /**
     * Assigned only when a response has at least one completed contest; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var completedAdapter: CompletedAdapter
     var commonclass: Commonclass? = null
    var open_count = 0
    /**
     * Backing rows for the adapter; the list is cleared and refilled on each successful response,
     * so repeated resumes do not duplicate entries.
     */
    val completedlist: ArrayList<CompletedModel> = ArrayList()

    /**
     * Returns the companion's instance, which only holds a value once onCreateView has run on some
     * instance of this fragment.
     */
    fun getInstance(): completed_trade_contest_fragment {
        return instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.completed_trade_contest_layout, container, false)
        sharedPref = SharedPreference(activity as Context)
        commonclass= Commonclass()

        // Lets other code reach the most recently created view of this fragment through the
        // companion.
        instance=this
        return mView
    }
    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the list reloads whenever the user returns to this screen; any
        // exception while building or queueing the request is caught here.
        try {
            UpcomingOrders()
        }catch (e:Exception)
        {

        }

    }
    fun UpcomingOrders() {
        // The loader is shown before the request is sent; both the success listener and the error
        // listener close it.
        commonclass!!.loaderViewdd(requireActivity())
        val requestBody = JSONObject()
        // The body carries the stored login id and token plus a fixed device_type. It is
        // serialised once into jsonRequest, so getBody returns the same bytes on each send.
        requestBody.put("user_id", sharedPref!!.getID("loginId"))
        requestBody.put("token", sharedPref!!.getToken("token"))
        requestBody.put("device_type", "mobile")

        val jsonRequest: String = requestBody.toString()

        val registerRequest: StringRequest =
            object : StringRequest(Method.POST, Api.TRADE_CONTEST_LIST, Response.Listener { response ->
                try {
                    // Closing the loader before parsing means it goes away even when the status is
                    // not 1 or the JSON fails to parse.
                    commonclass!!.clossDialogue(requireActivity())
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // Any status other than the string "1" leaves the list and the views as they
                    // were.
                    if (status == "1") {
                        val data = jsonObject.getJSONObject("data")
                        val pending = data.getJSONArray("pending_contests")

                        // All three arrays are read with getJSONArray before the list is cleared.
                        // If any of these keys is missing, the call throws into the catch below
                        // and the previous rows stay on screen.
                        val CompletedArray:JSONArray= data.getJSONArray("complete_contests")
                        val runningArray:JSONArray= data.getJSONArray("acive_contests")

                        completedlist.clear()
                        // optString yields an empty string for a missing key, so a contest object
                        // with absent fields still becomes a row. For example, two entries in
                        // complete_contests give completedlist a size of 2.
                        for (i in 0 until CompletedArray.length()) {
                            val json = CompletedArray.getJSONObject(i)
                            val orderId = json.optString("contest_id")
                            val leverage = json.optString("pair_id")
                            val total_ranks = json.optString("total_ranks")
                            val date_changed = json.optString("date")
                            val contest_name = json.optString("contest_name")
                            val pairname = json.optString("status")
                            val start_date = json.optString("start_date")
                            val pairname_second_currency = json.optString("pair_name_sec_currency")
                            val end_date = json.optString("end_date")
                            val contest_id = json.optString("contest_id")
                            val pair_name = json.optString("pair_name")
                            val prize_pool = json.optString("prize_pool")
                            val contest_image = json.optString("contest_image")
                            val joind_status = json.optString("join_status")
                            val from_currency = json.optString("from_currency")
                            val to_currency = json.optString("to_currency")
                            val contest_type = json.optString("contest_type")
                            // Argument order must match the CompletedModel constructor: the
                            // pair_id value goes fourth and the status field goes eighth, as
                            // pairname.
                            completedlist
                                .add(CompletedModel( pairname_second_currency,contest_id,pair_name,leverage,start_date,end_date,contest_name,pairname,total_ranks,prize_pool,joind_status,contest_image,from_currency,to_currency,contest_type  ))
                        }

                        // On each non-empty response, a new layout manager and a new adapter are
                        // attached instead of updating an existing adapter.
                        if (CompletedArray.length() > 0) {
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata_comp).visibility=View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.completedRecyclerview).visibility=View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.completedRecyclerview).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
                            completedAdapter = CompletedAdapter(completedlist, requireActivity())
                            mView!!.findViewById<RecyclerView>(R.id.completedRecyclerview).adapter = completedAdapter
                        } else {
                            // With zero completed contests, the no-data layout takes the place of
                            // the recycler view.
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata_comp).visibility=View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.completedRecyclerview).visibility=View.GONE
                        }
                    }
                } catch (e: Exception) {

                }
            }, Response.ErrorListener {
                    // Runs on network or server errors. The loader is closed only while the
                    // fragment still has an activity, and the list is left unchanged.
                    activity?.let { commonclass!!.clossDialogue(it) }

            }) {
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    // Every request carries the same Basic Authorization header.
                    params["Authorization"] = "Basic <BASIC_AUTH_CREDENTIALS>"
                    return params
                }

                // Declares the body as JSON so the server reads the bytes from getBody as a JSON
                // object.
                override fun getBodyContentType(): String {
                    return "application/json"
                }

                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray {
                    return jsonRequest.toByteArray()
                }
            }
        // Sets a 0 ms initial timeout with at most one retry. The multiplier of 1.0 adds timeout ×
        // 1.0 = 0 ms on a retry, so the timeout stays 0.
        registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(context).add(registerRequest)
    }
     override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }
    companion object {

        /**
         * Assigned in onCreateView and shared by every instance of this class, so it refers to
         * whichever fragment was created last.
         */
        lateinit var instance: completed_trade_contest_fragment
    }

}
