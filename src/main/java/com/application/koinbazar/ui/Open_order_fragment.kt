/*
 * Shows the signed-in user's open trade orders as a paged list and lets each order be cancelled.
 * onResume (or openordersOnresume) clears the list, resets the page counter and calls OpenOrders.
 * OpenOrders posts the token, user id and page index to the paginated endpoint, then appends the
 * parsed rows to openordersList and hands them to the adapter. The bottom-scroll listener and
 * setUserVisibleHint ask for the next page while fewer rows are held than recordsTotal, with
 * loadUpdate gating repeat loads. cacelTrade posts a cancel for one row. Both requests go through
 * one lazily created RequestQueue, which onDestroy stops.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.AllopenOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.util.ArrayList
import java.util.LinkedHashSet

import org.json.JSONObject

/**
 * Fragment whose most recently created view is published through the companion instance, so other
 * code can reach it through getInstance.
 */
class Open_order_fragment : BaseFragment() {
    var convertedprice: String? = null
    var convertedamount: String? = null
    var convertedtotal: String? = null
    var liqname: String? = null
    var liq: String? = null
    var mView: View? = null
    var coinImage: String? = null
    var fromPair: String? = null
    var toPair: String? = null
    var pair_name: String? = null
    var pairfullname: String? = " "
    var to_light_icon: String? = null
    var to_fullname: String? = " "
    var favourite_status: String? = "none"

    var pairs: String? = null
    var side: String? = null
    var updatedAt: String? = null
    /**
     * The setter of this field is exposed to Java under the name setId. The field holds the
     * trade_id of the row most recently parsed.
     */
    @set:JvmName("setId")
    var id_2: String? = null
    var amount: String? = null
    var price: Double? = null
    var total: Double? = null
    var gson: Gson? = null

    var commonclass : Commonclass? = null
    var sharedPref : SharedPreference? = null
    /**
     * Updated by setUserVisibleHint. OpenOrders shows the loading animation only while this is
     * true.
     */
    var isFragmentVisible = true
    var open_tag = 0
    /**
     * Page index sent to the server under the key "pagesize". Zero means the first page and also
     * tells the response handler to drop the rows it already holds.
     */
    var open_count= 0
    /**
     * The response handler applies a result only while this equals "open".
     */
    var selected_tag: String? ="open"
    var pageSize: Int?=10
    var completepagesize: Int ? =10
    /**
     * Gate for scroll paging. A bottom scroll sets it false so repeated scroll events don't queue
     * more loads, and the open-tag response branches and the error handler set it back to true.
     */
    var loadUpdate: Boolean?=true
    /**
     * Total row count reported by the server. Comparing it with openordersList.size decides
     * whether more pages remain.
     */
    var open_recordsTotal: Int =0

    var openordersList =ArrayList<AllOpenorders>()
    var makerFee:String? = "0.25"
    var takerFee:String? = "0.25"
    var amount_length:String? = null
    var compress_volume:String? = null
    var percentage:String? = null
    var price_inr:String? = null
    var price_usd:String? = null
    var price_length:String? = null
    var lastPrice:String? = null
    var volume:String? = null
    var high:String? = null
    var low:String? = null
    lateinit var openadapter: AllopenOrdersAdapter
    /**
     * Rebuilt from openordersList after each page to drop rows that AllOpenorders equality treats
     * as equal, keeping the first-seen order.
     */
    lateinit var set: LinkedHashSet<AllOpenorders>
    /**
     * False until the first non-empty page after onCreateView creates the adapter. Later pages
     * update that adapter instead of replacing it.
     */
    var adapterNotified:Boolean = false
    private var requestQueue: RequestQueue? = null

    /**
     * Creates the queue on first use, on the application context so it does not hold the activity.
     * Later calls reuse it until onDestroy stops it and sets it to null, after which the next call
     * builds a new one.
     */
    private fun sharedQueue(): RequestQueue {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireContext().applicationContext)
        }
        return requestQueue!!
    }

    /**
     * Returns the companion instance. It throws if called before any onCreateView has assigned it.
     */
    fun getInstance(): Open_order_fragment {
        return instance
    }

    /**
     * Repeats onResume's steps without its try/catch, so a null view or missing preferences throws
     * to the caller.
     */
    fun openordersOnresume() {
        val login_button: Button = mView!!.findViewById(R.id.open_order_login) as Button
        val login_text: TextView = mView!!.findViewById(R.id.noopenorders_login) as TextView
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            login_button.setVisibility(View.GONE)
            login_text.setVisibility(View.GONE)
            // Installs the scroll listener before the reload so paging works once the first page
            // has arrived.
            openInitScrollListener()
            openordersList.clear()
            open_count= 0
            open_tag = 0
            OpenOrders()

        }else
        {
            login_button.setVisibility(View.VISIBLE)
            login_text.setVisibility(View.VISIBLE)
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isFragmentVisible = true
            // Only a partly loaded list triggers a fetch here. For example, with 10 of 25 rows
            // held, open_count goes from 0 to 1 and the next page is requested. An empty list or a
            // complete list does nothing.
            if(openordersList.size>0 && openordersList.size < open_recordsTotal) {
                Log.d("onResumeopenorderCycle", "setUserVisibleHint")
                open_count = open_count + 1
                OpenOrders()
            }
        } else {
            isFragmentVisible = false
            Log.d("onResumeopenorderCycle", "not")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // The view is rebuilt on each onCreateView, so the list and adapterNotified are reset
        // below, and the next non-empty response attaches a fresh adapter to the new RecyclerView.
        mView = inflater!!.inflate(R.layout.open_order_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        // Publishes this fragment through the companion so getInstance returns the latest created
        // view's fragment.
        instance =this
        openordersList = ArrayList<AllOpenorders>()
        adapterNotified = false
        gson = Gson()
        val loginbutton = mView!!.findViewById<Button>(R.id.open_order_login)

        loginbutton.setOnClickListener({
            try {

                // If loading or starting the animation fails, the catch ignores it, and the login
                // screen still opens.
                val animation= AnimationUtils.loadAnimation(context,R.anim.scale_down)
                mView!!.findViewById<Button>(R.id.open_order_login).startAnimation(animation)
            }catch (e: java.lang.Exception) {

            }
            startActivity(Intent(activity, LoginActivity::class.java))
        })

        return mView
    }
    override fun onResume() {
        super.onResume()
        try {
            Log.d("onResumeopenorderCycle", "onresume")
            val login_button: Button = mView!!.findViewById(R.id.open_order_login) as Button
            val login_text: TextView = mView!!.findViewById(R.id.noopenorders_login) as TextView
            // Logged-in users get a full reload from page zero on every resume. Logged-out users
            // only see the login button and text, and nothing is fetched.
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                login_button.setVisibility(View.GONE)
                login_text.setVisibility(View.GONE)
                openInitScrollListener()
                openordersList.clear()
                open_count= 0
                open_tag = 0
                OpenOrders()

            } else {
                login_button.setVisibility(View.VISIBLE)
                login_text.setVisibility(View.VISIBLE)
            }
        }catch (e: java.lang.Exception) {

        }
    }

    fun OpenOrders() {
        val json = JSONObject()
        // The server reads the page index from "pagesize". An empty pair_name is sent, so orders
        // of all pairs are requested.
        json.put("token",sharedPref!!.getToken("token"))
        json.put("user_id",sharedPref!!.getID("loginId"))
        json.put("pagesize",open_count)
        json.put("type","android")
        json.put("pair_name","")

        // The loading animation is shown only while the fragment is visible, and the response
        // path hides it.
        if(isFragmentVisible) {
            mView!!.findViewById<ImageView>(R.id.open_order_loader).setVisibility(View.VISIBLE)
            Glide.with(requireActivity()).load(R.drawable.koin_loading_final).into(
                mView!!.findViewById<ImageView>(R.id.open_order_loader)
            )
        }
        val body = json.toString()
        val mainview = this
        val url = Api.allopenOrders_Pagination
        val openrepdata = Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)

                // The loader is hidden as soon as any response parses as JSON, whether or not it
                // is for the open tab.
                mView!!.findViewById<ImageView>(R.id.open_order_loader).setVisibility(View.GONE)
                if (selected_tag == "open") {


                    // Page zero replaces the list. Later pages are appended to what is already
                    // held.
                    if (open_count == 0) {
                        openordersList.clear()
                    }
                    // getJSONArray throws if "data" is missing, which lands in the catch below,
                    // where the loader is hidden and loadUpdate is re-enabled.
                    val data =jsonObject.getJSONArray("data")
                    val status = jsonObject.optString("status")
                    if(status.equals("true")) {

                        if (data.length() > 0) {


                            // A recordsTotal that is not a number throws here and is handled by
                            // the same catch.
                            open_recordsTotal = jsonObject.optString("recordsTotal").toInt()
                            mView!!.findViewById<RecyclerView>(R.id.open_order_recyclerview).visibility =
                                View.VISIBLE
                            mView!!.findViewById<TextView>(R.id.fundopen_nodata).setVisibility(
                                View.GONE
                            )
                            mView!!.findViewById<RecyclerView>(R.id.open_order_recyclerview).visibility =
                                View.VISIBLE


                            for (i in 0 until data.length()) {
                                var jsonObject = data.getJSONObject(i)
                                // Partly filled orders show the amount still open
                                // (remainingAmount) instead of the original amount.
                                if (jsonObject.optString("status").equals("partially")) {
                                    amount = jsonObject.optString("remainingAmount")
                                } else {
                                    amount = jsonObject.optString("amount")
                                }
                                val price = jsonObject.optString("price")
                                id_2 = jsonObject.optString("trade_id")
                                val total = jsonObject.optString("total")
                                side = jsonObject.optString("type")
                                updatedAt = jsonObject.optString("antime")
                                pairs = jsonObject.optString("pair_name")
                                openordersList.add(
                                    AllOpenorders(
                                        amount!!,
                                        price,
                                        total,
                                        side!!,
                                        updatedAt!!,
                                        "Cancel",
                                        id_2!!,
                                        "OpenOrders",
                                        pairs!!,
                                        "",
                                        "",
                                        "",
                                        "0"
                                    )
                                )
                            }
                            // Removes repeated rows, for example when the same page is fetched
                            // again after a cancel. The list is then refilled in the same order.
                            set = LinkedHashSet<AllOpenorders>(openordersList)

                            openordersList.clear()
                            openordersList.addAll(set)
                            // Keeps the paging spinner visible while more rows remain. For
                            // example, 20 held of 25 total means a further page can load.
                            if (openordersList.size < open_recordsTotal) {
                                mView!!.findViewById<ProgressBar>(R.id.open_order_progressBar).setVisibility(
                                    View.VISIBLE
                                )
                            }
                            if (adapterNotified) {
                                Log.d("tradeOpenOrders","size"+openordersList.size)

                                // Picks the adapter update by list size. With 15 rows notifyLatest
                                // is called, and with 8 rows notify is called.
                                if (openordersList.size > 10) {
                                    openadapter!!.notifyLatest(openordersList)
                                } else {
                                    openadapter!!.notify(openordersList)
                                }
                            } else {
                                openadapter =
                                    AllopenOrdersAdapter(openordersList, requireContext(), mainview)
                                mView!!.findViewById<RecyclerView>(R.id.open_order_recyclerview).adapter =
                                    openadapter
                                adapterNotified = true
                            }
                            loadUpdate = true
                        } else {


                            // An empty page hides the list and the spinner and shows the no-data
                            // text. It also re-enables paging.
                            mView!!.findViewById<ProgressBar>(R.id.open_order_progressBar).visibility =
                                View.GONE
                            mView!!.findViewById<TextView>(R.id.noopenorders_login).visibility =
                                View.GONE
                            mView!!.findViewById<TextView>(R.id.fundopen_nodata).visibility =
                                View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.open_order_recyclerview).visibility =
                                View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.open_order_recyclerview).visibility =
                                View.GONE
                            loadUpdate = true
                        }
                    }else {
                        // A status other than "true" leaves the list as it is and only stops the
                        // spinner.
                        loadUpdate = true
                        mView!!.findViewById<ProgressBar>(R.id.open_order_progressBar).visibility =
                            View.GONE
                    }
                }
            } catch (e: java.lang.Exception) {
                loadUpdate = true
                mView!!.findViewById<ImageView>(R.id.open_order_loader).setVisibility(View.GONE)

            }

        }

        // Error handler for the volley request
        val Licnsdetails_error = Response.ErrorListener { error: VolleyError ->
            mView!!.findViewById<ImageView>(R.id.open_order_loader).setVisibility(View.GONE)
            loadUpdate = true


        }
        // getMethod is overridden to POST, and getBody sends the JSON built above as UTF-8 JSON.
        val MutiLang = object : StringRequest(url, openrepdata, Licnsdetails_error) {
            override fun getMethod(): Int {
                return Request.Method.POST
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return body.toByteArray()
            }
        }
        // Zero is passed as the initial timeout. DefaultRetryPolicy grows the timeout by the
        // current value times the backoff multiplier, so a zero stays zero across its default
        // retries.
        val socketTimeout = 0
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        MutiLang.retryPolicy = policy

        // One RequestQueue is shared by all calls of this fragment.
        val requestQueue = sharedQueue()

        requestQueue.add(MutiLang)


    }
    private fun openInitScrollListener() {
        mView!!.findViewById<NestedScrollView>(R.id.openorderslayout).setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            // on scroll change we are checking when users scroll as bottom.
            if (scrollY == v!!.getChildAt(0).measuredHeight - v.measuredHeight && loadUpdate ==true) {
                mView!!.findViewById<ProgressBar>(R.id.open_order_progressBar).setVisibility(View.VISIBLE)
                loadUpdate = false
                   // Waits one second on the thread that created the Handler, then loads the next
                   // page if rows remain, or hides the spinner if all recordsTotal rows are held.
                   Handler().postDelayed(Runnable {
                       // load the next page if more records remain

                            if(openordersList.size< open_recordsTotal) {
                                open_count = open_count + 1
                                OpenOrders()
                            }else
                            {
                                mView!!.findViewById<ProgressBar>(R.id.open_order_progressBar).setVisibility(View.GONE)

                            }



                    }, 1000)

            }

        }
    }
    fun cacelTrade(
        id: String,
        type: String,
        pair: String,
        holder: AllopenOrdersAdapter.ViewHolder
    ) {

        commonclass!!.loaderViewdd(requireContext())
        // The server expects pairs with an underscore, so "BTC/INR" is sent as "BTC_INR".
        var pair_2 = pair.replace("/","_")
        var json = JSONObject()
        json.put("trade_id",id)
        json.put("user_id",sharedPref!!.getID("loginId"))
        json.put("token",sharedPref!!.getToken("token"))
        json.put("pair_name",pair_2)
        val body = json.toString()
        var TAG= "cacelTrade"
        Log.d(TAG, "trade_id " + id + " pair_name " + pair_2)
        var url= Api.CANCEL
        // An empty object is passed to the constructor, but getBody is overridden below, so the
        // body sent is the trade JSON. With a non-null request object this constructor uses POST.
        var jsonBody = JSONObject()
        val openrepdata = object : JsonObjectRequest(
            url,
            jsonBody, { response ->
                if (response!= null) {
                    try {
                        Log.d(TAG, response.toString())
                        // Closes the loader opened at the start of this call and re-enables the
                        // row's cancel button before the status is read.
                        commonclass!!.clossDialogue(requireContext())
                        holder.cancel.setEnabled(true)
                        var status = response.optString("status")
                        var responseCode = response.optString("responseCode")
                        var message = response.optString("message")
                        // A "true" status only shows the message. Any other status also refetches
                        // the current page index. Because open_count is not reset, the list is
                        // cleared only if that index is zero.
                        if (status.equals("true"))
                        {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()


                        }else
                        {
                            OpenOrders()
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()


                        }

                    } catch (e: java.lang.Exception) {
                        commonclass!!.clossDialogue(requireContext())
                        Log.d(TAG, "catch")
                    }
                }
            }, { error ->
                Log.d(TAG, error.toString())
                // On a request error the loader dialog is closed and the error is logged.
                commonclass!!.clossDialogue(requireContext())


            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                return body.toByteArray()
            }
        }
        val socketTimeout = 0
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        openrepdata.retryPolicy = policy

        val requestQueue = sharedQueue()

        requestQueue.add(openrepdata)

    }
    override fun onDestroy() {
        // Stopping the queue ends dispatching of requests still queued. Clearing the field makes
        // sharedQueue build a new queue if it is used again.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }
    override fun onStop() {
        super.onStop()
        // Removes this fragment's KBus subscriptions whenever it leaves the started state.
        KBus.unsubscribe(this)

    }
    companion object {
        /**
         * Assigned in onCreateView. Reading it before the first onCreateView throws
         * UninitializedPropertyAccessException.
         */
        public lateinit var instance : Open_order_fragment
    }
}
