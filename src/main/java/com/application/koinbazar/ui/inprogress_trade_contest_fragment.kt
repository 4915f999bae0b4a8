/*
 * Lists the user's running trade contests. Each resume calls UpcomingOrders, which posts the
 * stored user id and token as JSON to Api.TRADE_CONTEST_LIST via Volley. The listener reads the
 * acive_contests array into InprogressModel rows and then binds a new InprodressAdapter, or shows
 * the no-data layout when the array is empty. onCreateView has to run before any request, because
 * it creates mView, sharedPref and commonclass. The companion keeps the most recently created
 * fragment and exposes it through a getter.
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
import com.application.koinbazar.Adapter.InprodressAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.InprogressModel

import org.json.JSONArray
import org.json.JSONObject

class inprogress_trade_contest_fragment : BaseFragment() {

    /**
     * Inflated root view; all view lookups in the response listener go through it.
     */
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    /**
     * Left unassigned until a response has at least one running contest.
     */
    lateinit var inprodressAdapter: InprodressAdapter
     var commonclass: Commonclass? = null
    var open_count = 0
    /**
     * Rows handed to the adapter; they are rebuilt from scratch on each successful response.
     */
    val inprogresslist: ArrayList<InprogressModel> = ArrayList()

    /**
     * Reads the companion's instance, which throws UninitializedPropertyAccessException until
     * onCreateView has run at least once.
     */
    fun getInstance(): inprogress_trade_contest_fragment {
        return instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.inprogress_trade_contest_layout, container, false)
        sharedPref = SharedPreference(activity as Context)
        commonclass= Commonclass()

        // Each newly created view replaces the previous fragment in the companion's instance.
        instance=this
        return mView
    }
    override fun onResume() {
        super.onResume()

        // Reloads running contests every time the screen comes back to the foreground; failures
        // while building or queueing the request are caught so resume continues.
        try {
            UpcomingOrders()
        }catch (e:Exception)
        {

        }

    }
    fun UpcomingOrders() {
        // The loader shown here is closed by the listeners below.
        commonclass!!.loaderViewdd(requireActivity())
        val requestBody = JSONObject()
        // Values are read from SharedPreference at call time, so a changed login id or token takes
        // effect on the next resume.
        requestBody.put("user_id", sharedPref!!.getID("loginId"))
        requestBody.put("token", sharedPref!!.getToken("token"))
        requestBody.put("device_type", "mobile")

        val jsonRequest: String = requestBody.toString()

        val registerRequest: StringRequest =
            object : StringRequest(Method.POST, Api.TRADE_CONTEST_LIST, Response.Listener { response ->
                try {
                    // The loader is closed for every response here and in the error listener.
                    commonclass!!.clossDialogue(requireActivity())
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // When status is not "1", nothing below runs and the current rows remain.
                    if (status == "1") {
                        val data = jsonObject.getJSONObject("data")
                        val pending = data.getJSONArray("pending_contests")

                        // Each getJSONArray throws if its key is absent. Because these reads
                        // happen before inprogresslist.clear(), a partial response keeps the old
                        // rows.
                        val CompletedArray:JSONArray= data.getJSONArray("complete_contests")
                        val runningArray:JSONArray= data.getJSONArray("acive_contests")

                        inprogresslist.clear()
                        // One row is added per element of acive_contests; for example, three
                        // running contests give three rows. optString turns any missing field into
                        // an empty string.
                        for (i in 0 until runningArray.length()) {
                            val json = runningArray.getJSONObject(i)
                            val total_ranks = json.optString("total_ranks")
                            val contest_name = json.optString("contest_name")
                            val pairname = json.optString("status")
                            val start_date = json.optString("start_date")
                            val end_date = json.optString("end_date")
                            val contest_id = json.optString("contest_id")
                            val pair_name = json.optString("pair_name")
                            val pairname_second_currency = json.optString("pair_name_sec_currency")
                            val prize_pool = json.optString("prize_pool")
                            val contest_image = json.optString("contest_image")
                            val joind_status = json.optString("join_status")
                            val from_currency = json.optString("from_currency")
                            val to_currency = json.optString("to_currency")
                            val contest_type = json.optString("contest_type")
                            // Positional arguments must follow the InprogressModel constructor
                            // order; the status field is passed eighth, as pairname.
                            inprogresslist
                                .add(InprogressModel( pairname_second_currency,contest_id,pair_name,"pair_id",start_date,end_date,contest_name,pairname,total_ranks,prize_pool,joind_status,contest_image,from_currency,to_currency,contest_type  ))
                        }

                        // A fresh layout manager and adapter are set on every non-empty response.
                        if (runningArray.length() > 0) {
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata_in) .visibility=View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.inprogressRecyclerview) .visibility=View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.inprogressRecyclerview).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
                            inprodressAdapter = InprodressAdapter(inprogresslist, requireActivity())
                            mView!!.findViewById<RecyclerView>(R.id.inprogressRecyclerview).adapter = inprodressAdapter
                        } else {
                            // An empty acive_contests array hides the recycler view and shows the
                            // no-data layout.
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata_in) .visibility=View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.inprogressRecyclerview) .visibility=View.GONE
                        }
                    }
                } catch (e: Exception) {

                }
            }, Response.ErrorListener {
                    // When the fragment is detached, activity is null and the loader is not closed
                    // through this path; the list is left unchanged either way.
                    activity?.let { commonclass!!.clossDialogue(it) }

            }) {
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    // The same Basic Authorization header is attached to every request.
                    params["Authorization"] = "Basic <BASIC_AUTH_CREDENTIALS>"
                    return params
                }

                // Marks the body bytes as JSON for the server.
                override fun getBodyContentType(): String {
                    return "application/json"
                }

                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray {
                    // Kotlin's toByteArray encodes the string as UTF-8 by default.
                    return jsonRequest.toByteArray()
                }
            }
        // Sets a 0 ms timeout with one retry; the multiplier of 1.0 grows the timeout by 0 × 1.0,
        // so it stays 0.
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
         * Shared by all instances of this class and set in onCreateView; reading it earlier
         * throws.
         */
        lateinit var instance: inprogress_trade_contest_fragment
        // inprogress_trade_contest_fragment.getInstance() from other screens; named apart from the getter of instance
        @JvmName("companionInstance")
        fun getInstance(): inprogress_trade_contest_fragment = instance
    }

}
