/*
 * Loads the signed-in user's trade contests from the server and shows the pending ones in a
 * vertical list, or a no-data panel when there are none. onCreateView inflates the layout, creates
 * the preference and helper objects, and stores the fragment in the companion's instance. onResume
 * then calls UpcomingOrders, so the list is fetched again on every resume. UpcomingOrders shows a
 * loader and posts a JSON body built from the stored id and token through Volley. Its listeners
 * close the loader, rebuild upcominglist from pending_contests and set a new UpcomingAdapter, and
 * exceptions on this path are caught and dropped without changing the view.
 */
package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.UpcomingAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.UpcomingModel

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class open_trade_contest_fragment : BaseFragment() {
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var open_count = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.open_trade_contest_layout, container, false)
        sharedPref = SharedPreference(activity)
        commonclass = Commonclass()
        // instance points at the fragment whose view was created most recently; both getInstance
        // functions throw UninitializedPropertyAccessException until this line has run once.
        instance = this
        return mView
    }
    companion object {
        lateinit var instance: open_trade_contest_fragment
        // open_trade_contest_fragment.getInstance() from other screens; named apart from the getter of instance
        @JvmName("companionInstance")
        fun getInstance(): open_trade_contest_fragment = instance
    }

    fun getInstance(): open_trade_contest_fragment {
        return instance
    }

    /**
     * Runs on every resume, so coming back to the screen repeats the request and replaces the
     * list; a JSONException from put, or an IllegalStateException from requireActivity when
     * detached, ends here silently.
     */
    override fun onResume() {
        super.onResume()
        try {
            UpcomingOrders()
        } catch (e: Exception) {

        }
    }

    lateinit var upcomingAdapter: UpcomingAdapter
    /**
     * Reused across requests: it is cleared and refilled on each successful response and passed by
     * reference to each new adapter.
     */
    val upcominglist: java.util.ArrayList<UpcomingModel> =
        java.util.ArrayList<UpcomingModel>()

    @Throws(JSONException::class)
    fun UpcomingOrders() {
        commonclass!!.loaderViewdd(requireActivity())
        val jsonObject = JSONObject()
        // The values are read from SharedPreference under loginId and token; the body is
        // serialized once below, and getBody sends that same string.
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("device_type", "mobile")
        val json_string = jsonObject.toString()
        val url_upcoming_booking = Api.TRADE_CONTEST_LIST
        val mSuccessListener =
            Response.Listener<String> { response ->
                try {
                    // The loader is closed for every response here and in the error listener.
                    commonclass!!.clossDialogue(requireActivity())
                    var jsnobject = JSONObject(response)
                    var status: String = jsnobject.getString("status")
                    // The status is compared as a string, so only a literal "1" goes on; any other
                    // value, for example "0", leaves the list and views unchanged once the loader
                    // has closed.
                    if (status.equals("1")) {
                        var jsnobject1 = jsnobject.getJSONObject("data")
                        // All three arrays are read before the list is cleared, so a response
                        // missing any of these keys throws JSONException into the empty catch and
                        // the earlier rows stay on screen.
                        var jsonArray: JSONArray = jsnobject1.getJSONArray("pending_contests")
                        var jsonArray2: JSONArray = jsnobject1.getJSONArray("complete_contests")
                        var jsonArray3: JSONArray = jsnobject1.getJSONArray("acive_contests")
                        upcominglist.clear()

                        for (i in 0 until jsonArray.length()) {
                            var jsnobject3: JSONObject = jsonArray.getJSONObject(i)
                            // optString returns an empty string for an absent key, so a contest
                            // without, say, prize_pool still becomes a row with that field blank.
                            var id: String = jsnobject3.optString("id")
                            var pair_id: String = jsnobject3.optString("pair_id")
                            var total_ranks: String = jsnobject3.optString("total_ranks")
                            var date: String = jsnobject3.optString("date")
                            var contest_name: String = jsnobject3.optString("contest_name")
                            var status: String = jsnobject3.optString("status")
                            var start_date: String = jsnobject3.optString("start_date")
                            var from_currency_name: String =
                                jsnobject3.optString("pair_name_sec_currency")
                            var end_date: String = jsnobject3.optString("end_date")
                            var contest_id: String = jsnobject3.optString("contest_id")
                            var pair_name: String = jsnobject3.optString("pair_name")
                            var prize_pool: String = jsnobject3.optString("prize_pool")
                            var contest_img: String = jsnobject3.optString("contest_image")
                            var join_status: String = jsnobject3.optString("join_status")
                            var from_currency = jsnobject3.optString("from_currency")
                            var to_currency = jsnobject3.optString("to_currency")
                            var contest_type = jsnobject3.optString("contest_type")


                            // The argument order must match UpcomingModel's constructor;
                            // from_currency_name, taken from pair_name_sec_currency, goes first.
                            upcominglist.add(
                                UpcomingModel(
                                    from_currency_name,
                                    contest_id,
                                    pair_name,
                                    pair_id,
                                    start_date,
                                    end_date,
                                    contest_name,
                                    status,
                                    total_ranks,
                                    prize_pool,
                                    join_status,
                                    contest_img,
                                    from_currency,
                                    to_currency,
                                    contest_type
                                )
                            )
                        }

                        // The choice depends only on the pending count: with 3 pending contests
                        // the list shows 3 rows, and with 0 the no-data panel replaces the list.
                        if (jsonArray.length() > 0) {
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata).setVisibility(View.GONE)
                            mView!!.findViewById<RecyclerView>(R.id.upcomingRecyclerview).setVisibility(View.VISIBLE)
                            mView!!.findViewById<RecyclerView>(R.id.upcomingRecyclerview)
                                .setLayoutManager(
                                    LinearLayoutManager(
                                        requireActivity(),
                                        RecyclerView.VERTICAL,
                                        false
                                    )
                                )
                            // A new layout manager and a new adapter are created on every
                            // successful response, rather than the old adapter being notified.
                            upcomingAdapter =
                                UpcomingAdapter(upcominglist, requireActivity())
                            mView!!.findViewById<RecyclerView>(R.id.upcomingRecyclerview)
                                .setAdapter(upcomingAdapter)
                        }
                        else
                        {
                            mView!!.findViewById<LinearLayout>(R.id.ll_nodata).setVisibility(View.VISIBLE)
                            mView!!.findViewById<RecyclerView>(R.id.upcomingRecyclerview).setVisibility(View.GONE)
                        }
                    }
                } catch (e: Exception) {

                }
            }
        // Uses activity?.let instead of requireActivity, so an error that arrives after the
        // fragment has detached skips closing the loader instead of throwing.
        val mErrorListener =
            Response.ErrorListener { volleyError ->
                activity?.let { commonclass!!.clossDialogue(it) }
            }
        // Posts the JSON body to the contest list endpoint
        val strRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                url_upcoming_booking,
                mSuccessListener,
                mErrorListener
            ) {
                // Replaces Volley's default form content type, so the JSON string below is sent as
                // application/json.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return json_string.toByteArray(Charsets.UTF_8)
                }
            }
        // The arguments are the initial timeout in milliseconds (0), the maximum number of retries
        // (1) and the backoff multiplier (1).
        strRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1F)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(context).add(strRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }
}
