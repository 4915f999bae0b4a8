/*
 * Shows a signed-in user's completed orders as a paged list. It loads each page from a server
 * endpoint and appends it when the user scrolls to the bottom. onResume, completeResumecall and
 * the pull-to-refresh listener each reset the list and page counter, then call completedOrder.
 * That method posts a JSON body with the token, user id and page index through the shared Volley
 * queue. The response handler turns each record into an AllOpenorders entry, switches the progress
 * bar and empty-state views, and either builds the adapter or notifies the existing one. The
 * loading_status flag is shared by the scroll listener, the refresh listener and the request
 * callbacks, so that a new load is not started while one is pending.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cafe.adriel.kbus.KBus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.AllCompletedOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The companion instance is set in onCreateView, so getInstance returns whichever instance of this
 * fragment last created its view.
 */
class complete_order_fragment : BaseFragment() {
    var sharedPref: SharedPreference? = null
    var open_tag = 0
    /**
     * Page index sent to the server, not a page size: 0 means the first page, and the scroll
     * listener adds one for each further page.
     */
    var complete_count = 0
    lateinit var set: LinkedHashSet<AllOpenorders>
    var gson: Gson? = null
    var pageSize: Int? = 10
    var pairs: String? = null
    /**
     * Kept in step with setUserVisibleHint; completedOrder only opens or closes the loader
     * dialogue while this is true.
     */
    var isFragmentVisible = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isFragmentVisible = true
        } else {
            isFragmentVisible = false
            Log.d("onResumeopenorderCycle", "not")
        }
    }

    /**
     * Reads the lateinit companion property, so it throws UninitializedPropertyAccessException if
     * no instance has run onCreateView yet.
     */
    fun getInstance(): complete_order_fragment {
        return instance
    }

    /**
     * Runs the same reset-and-reload as onResume, so other code can force a reload from page 0.
     * Unlike onResume it has no try/catch, so an exception here reaches the caller. When logged
     * out it only shows the login button and prompt.
     */
    fun completeResumecall() {
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            mView!!.findViewById<View>(R.id.complete_order_login).visibility = View.GONE
            mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility = View.GONE
            // setOnScrollChangeListener replaces any earlier listener, so calling this on every
            // reload still leaves exactly one scroll listener.
            completeInitScrollListener()
            // Forces the next response to build a fresh layout manager and adapter instead of
            // notifying the old adapter.
            adapterNotified = false
            completedordersList!!.clear()
            complete_count = 0
            open_tag = 0
            completedOrder()
        } else {
            mView!!.findViewById<View>(R.id.complete_order_login).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility = View.VISIBLE
        }
    }

    var mView: View? = null

    var price_length: String? = null
    var amount_length: String? = null
    var loading_status = false
    var selected_tag = "complete"
    var commonclass: Commonclass? = null
    var pair_name: String? = null
    var side: String? = null
    var low: String? = null
    var liq: String? = null
    var liqname: String? = null
    var to_light_icon: String? = null
    @set:JvmName("setId")
    var id_2: String? = null
    var percentage: String? = null
    var lastPrice: String? = null
    var compress_volume: String? = null
    var price_usd: String? = null
    var price_inr: String? = null
    var updatedAt: String? = null
    var volume: String? = null
    var fromPair: String? = null
    var toPair: String? = null
    var convertedprice: String? = null
    var convertedamount: String? = null
    var convertedtotal: String? = null
    var side_c: String? = null
    var pairs_c: String? = null

    var formattedDate: String? = null
    var formattedDate_c: String? = null
    var convertedprice_c: String? = null
    var convertedamount_c: String? = null
    var convertedfee_c: String? = null
    var convertedtotal_c: String? = null
    var amount: String? = null
    var price: Double? = null
    var total: Double? = null

    var coinImage: String? = null
    var completepagesize: Int? = 10
    /**
     * Total record count reported by the server; completedOrder and the scroll listener compare it
     * with the list size to decide whether more pages exist.
     */
    var complete_recordsTotal = 0
    var orderPageSize: Int? = 10
    /**
     * Accumulates entries across pages; onCreateView replaces it with a new empty list.
     */
    var completedordersList = ArrayList<AllOpenorders>()
    lateinit var complete_OrdersAdapter: AllCompletedOrdersAdapter
    /**
     * Becomes true once an adapter has been attached; while true, later responses call notify on
     * that adapter instead of rebuilding it.
     */
    var adapterNotified = false
    var makerFee = "0.25"
    var takerFee = "0.25"
    var pairfullname = " "
    var high: String? = null
    var favourite_status = "none"
    var to_fullname = " "
    /**
     * Reloads from page 0 each time the fragment resumes. Any exception, such as mView still being
     * null, is caught and ignored.
     */
    override fun onResume() {
        super.onResume()
        try {

            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                mView!!.findViewById<View>(R.id.complete_order_login).visibility = View.GONE
                mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility = View.GONE
                completeInitScrollListener()
                adapterNotified = false
                completedordersList!!.clear()
                complete_count = 0
                open_tag = 0
                completedOrder()
            } else {
                mView!!.findViewById<View>(R.id.complete_order_login).visibility = View.VISIBLE
                mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.complete_order_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity as Context?)

        // Publishes this fragment through the companion property that getInstance reads.
        instance = this

        gson = Gson()
        completedordersList = ArrayList()
        // A refresh is ignored while a request is pending, but the spinner is still stopped below.
        // adapterNotified is not reset here, so a non-empty result is passed to the existing
        // adapter through notify.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.complete_swipe_refresh)
            .setOnRefreshListener {
                if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                    if (!loading_status) {
                        mView!!.findViewById<View>(R.id.complete_order_login).visibility =
                            View.GONE
                        mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility =
                            View.GONE
                        completeInitScrollListener()
                        completedordersList!!.clear()
                        complete_count = 0
                        open_tag = 0
                        completedOrder()
                    }
                } else {
                    mView!!.findViewById<View>(R.id.complete_order_login).visibility = View.VISIBLE
                    mView!!.findViewById<View>(R.id.nocompleteorders_login).visibility =
                        View.VISIBLE
                }
                // The spinner is stopped at once rather than when the response arrives; the loader
                // dialogue and progress bar show progress instead.
                mView!!.findViewById<SwipeRefreshLayout>(R.id.complete_swipe_refresh).isRefreshing =
                    false
            }
        // If the press animation fails, the exception is ignored and the login screen is still
        // opened.
        mView!!.findViewById<Button>(R.id.complete_order_login).setOnClickListener { view ->
            try {
                mView!!.findViewById<View>(R.id.complete_order_login)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_down))
            } catch (e: Exception) {
            }
            startActivity(Intent(activity, LoginActivity::class.java))
        }
        return mView // We must return the loaded Layout
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onStop() {
        super.onStop()
        // Unregisters this fragment from KBus whenever it stops.
        KBus.unsubscribe(this)
    }

    /**
     * Loads the page at index complete_count and appends its records. It sets loading_status
     * first, so the scroll and refresh guards skip new requests until a callback clears it.
     */
    fun completedOrder() {
        loading_status = true
        val js = JSONObject()
        // The full-screen loader is shown only for the first page and only while the fragment is
        // visible; later pages use the bottom progress bar.
        if (completedordersList!!.size == 0 && isFragmentVisible) {
            commonclass!!.loaderViewdd(
                requireContext()
            )
        }
        val skip = completedordersList!!.size
        js.put("token", sharedPref!!.getToken("token"))
        js.put("user_id", sharedPref!!.getID("loginId"))
        // The "pagesize" key carries the page index. For example, after two scroll-triggered loads
        // complete_count is 2, so 2 is sent.
        js.put("pagesize", complete_count)
        js.put("type", "android")
        js.put("pair_name", "")
        val requestBody = js.toString()
        val url = Api.allcompleteOrders_Pagination
        // The first argument is the initial timeout in milliseconds, followed by Volley's default
        // retry count and backoff multiplier.
        val retryPolicy: RetryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Request a string response
        val stringRequest: RegisterRequest = object : RegisterRequest(
            requestBody, this, url,
            Response.Listener { s1: String? ->
                try {
                    val jobj = JSONObject(s1)
                    // On the first page the list is cleared again, so entries added since the
                    // request was sent are dropped before the fresh page is added.
                    if (complete_count == 0) {
                        completedordersList!!.clear()
                    }
                    // Closes the loader under the same condition that opened it: an empty list
                    // while visible.
                    if (completedordersList!!.size == 0 && isFragmentVisible) {
                        commonclass!!.clossDialogue(requireContext())
                    }
                    if (selected_tag == "complete") {
                        // getJSONArray throws if "data" is absent, before status is checked; the
                        // catch below then closes the dialogue and clears loading_status.
                        val data = jobj.getJSONArray("data")
                        if (jobj.optString("status") == "true") {
                            if (data.length() > 0) {
                                val recordsTotal = jobj.optString("recordsTotal")
                                // toInt throws if recordsTotal is missing or not an integer, and
                                // the catch below then handles it.
                                complete_recordsTotal = recordsTotal.toInt()
                                mView!!.findViewById<View>(R.id.completeorderslayout).visibility =
                                    View.VISIBLE
                                for (i in 0 until data.length()) {
                                    mView!!.findViewById<View>(R.id.completeorderslayout).visibility =
                                        View.VISIBLE
                                    val data1 = data.getJSONObject(i)
                                    val amount = data1.optString("amount")
                                    val price = data1.optString("price")
                                    val total = data1.optString("total")
                                    side_c = data1.optString("type")
                                    val updatedAt = data1.optString("antime")
                                    pairs_c = data1.optString("pair_name")
                                    val fee = data1.optString("fee")
                                    val tds_fee = data1.optString("tds_fee")
                                    // Each record is stored with fixed "CLOSED" and "Completed"
                                    // status values and empty strings in the slots this endpoint
                                    // does not fill.
                                    completedordersList!!.add(
                                        AllOpenorders(
                                            amount,
                                            price,
                                            total,
                                            side_c!!,
                                            updatedAt,
                                            "CLOSED",
                                            "",
                                            "Completed",
                                            pairs_c!!,
                                            fee,
                                            "",
                                            "",
                                            tds_fee
                                        )
                                    )
                                }
                                // For example, with recordsTotal 25, two pages of 10 give 20 < 25,
                                // so the bar stays visible. After the third page the size is 25,
                                // which is not below 25, so the bar is hidden.
                                if (completedordersList!!.size < complete_recordsTotal) mView!!.findViewById<View>(
                                    R.id.complete_order_progressBar
                                ).visibility = View.VISIBLE
                                else mView!!.findViewById<View>(R.id.complete_order_progressBar).visibility =
                                    View.GONE
                            } else {
                                mView!!.findViewById<View>(R.id.complete_order_progressBar).visibility =
                                    View.GONE
                                // An empty data array shows the empty-state view, whether the
                                // empty page is the first page or a later one.
                                mView!!.findViewById<View>(R.id.nocompleteorders).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            mView!!.findViewById<View>(R.id.complete_order_progressBar).visibility =
                                View.GONE
                        }
                        // The adapter is rebuilt when none has been attached yet or the list is
                        // empty. This also replaces the layout manager.
                        if (adapterNotified && completedordersList!!.size > 0) {
                            complete_OrdersAdapter.notify(completedordersList!!)
                        } else {
                            val mlayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            mView!!.findViewById<RecyclerView>(R.id.complete_order_recyclerview).layoutManager =
                                mlayoutManager
                            complete_OrdersAdapter = AllCompletedOrdersAdapter(
                                completedordersList!!, requireContext(), this
                            )
                            mView!!.findViewById<RecyclerView>(R.id.complete_order_recyclerview).adapter =
                                complete_OrdersAdapter
                            adapterNotified = true
                        }
                        // loading_status is cleared here on the "complete" path, in the catch
                        // below and in the error listener, so the pull-to-refresh guard depends on
                        // reaching one of them.
                        loading_status = false
                    }
                } catch (e: Exception) {
                    // Clearing the flag here keeps a malformed response from blocking later scroll
                    // and refresh loads. Failures while closing the dialogue are ignored.
                    loading_status = false
                    try {
                        commonclass!!.clossDialogue(requireContext())
                    } catch (ex: Exception) {
                    }
                }
            }, Response.ErrorListener { error: VolleyError ->
                loading_status = false
                commonclass!!.clossDialogue(
                    requireContext()
                )
            }) {
        }
        stringRequest.setRetryPolicy(retryPolicy)
        // Add the request to the RequestQueue.
        val queue = Appclass.queue(context)
        queue.add(stringRequest)
    }

    /**
     * Loads the next page when the completed-orders scroll view reaches its bottom, after a
     * one-second delay.
     */
    private fun completeInitScrollListener() {
        mView!!.findViewById<NestedScrollView>(R.id.completeorderslayout)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                Log.d("onScrollChange", scrollY.toString() + "")
                // The view is at the bottom when scrollY equals the content height minus the
                // viewport height. For example, with 2000 px of content and an 800 px viewport,
                // this fires only at exactly 1200.
                if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight && !loading_status) {
                    // The flag is set before the delay, so further scroll events during the wait
                    // do not queue more loads.
                    loading_status = true
                    mView!!.findViewById<View>(R.id.complete_order_progressBar).visibility =
                        View.VISIBLE
                    Log.d("onScrollChange", "inside$scrollY")
                    // The Handler is bound to the thread that runs the scroll callback, so the
                    // runnable runs on that same thread.
                    val handler = Handler()

                    // Defining the Runnable object
                    val runnable = Runnable {

                        // A page is requested only while fewer entries are held than recordsTotal;
                        // otherwise the progress bar is hidden and the flag is cleared here,
                        // because no request will clear it.
                        if (completedordersList!!.size < complete_recordsTotal) {
                            complete_count += 1
                            completedOrder()
                        } else {
                            mView!!.findViewById<View>(R.id.complete_order_progressBar).visibility =
                                View.GONE
                            loading_status = false
                        }
                    }
                    handler.postDelayed(runnable, 1000)
                }
            })
    }

    /**
     * Holds the instance that getInstance returns; it is set in onCreateView.
     */
    companion object {
        lateinit var instance: complete_order_fragment
    }
}
