/*
 * Shows the logged-in user's completed orders in a paged list, fetched from a server with Volley
 * and reloaded when the screen resumes, is pulled down, or is scrolled to its bottom. onResume and
 * the swipe-refresh handler reset the paging state and call completedOrder. completedOrder posts
 * the user token, id and page index, parses the "data" array into AllOpenorders rows appended to
 * completedordersList, and builds or updates the adapter. The bottom-scroll listener raises the
 * page index and calls completedOrder again while fewer rows are held than the server's
 * recordsTotal, and loading_status keeps requests from overlapping. Orders completed elsewhere
 * arrive as KBus events between onResume and onStop and are inserted at the top of the list, while
 * logged-out users see a login button and message instead.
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
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.Adapter.AllCompletedMyOrdersAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.model.CompleteOrderHistory
import com.google.gson.Gson

import java.util.ArrayList
import java.util.LinkedHashSet

import org.json.JSONObject

class My_complete_order_fragment : BaseFragment() {
    /**
     * Set from setUserVisibleHint; completedOrder shows and closes the loader dialogue only while
     * this is true, so a fragment loaded off-screen fetches without the dialogue.
     */
    var isFragmentVisible = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Log.d("setUserVisibleHintZX", "true")
            isFragmentVisible = true
        } else {
            Log.d("setUserVisibleHintZX", "false")
            isFragmentVisible = false
            Log.d("onResumeCompleteCycle", "not")

        }
    }




    var amount_length: String? = null
    var price_length: String? = null
    /**
     * The setter of this property is given the JVM name setId.
     */
    @set:JvmName("setId")
    var id_2: String? = null
    var pairs_c: String? = null
    var liqname: String? = null
    var to_light_icon: String? = null
    var coinImage: String? = null
    var side_c: String? = null
    var pair_name: String? = null
    var liq: String? = null
    /**
     * True from the start of completedOrder until its reply is handled or fails; the refresh
     * handler and the scroll listener skip new requests while it is set.
     */
    var loading_status = false
    var mView: View? = null
    var side: String? = null
    var amount: String? = null
    var price: Double? = null
    var percentage: String? = null
    var price_inr: String? = null
    var compress_volume: String? = null
    var total: Double? = null
    var pairs: String? = null
    /**
     * Created on the first handled reply and reused afterwards; the KBus handler checks
     * isInitialized because events can arrive before that.
     */
    lateinit var complete_OrdersAdapter: AllCompletedMyOrdersAdapter
    /**
     * completedOrder parses and shows a reply only while this equals "complete", and
     * loading_status is cleared after a successful reply only inside that branch.
     */
    var selected_tag: String? = "complete"
    var convertedamount: String? = null
    var pageSize: Int? = 10
    var completepagesize: Int? = pageSize
    /**
     * Rows currently shown; page results are appended, KBus events are inserted at index 0, and a
     * reset clears it.
     */
    var completedordersList: ArrayList<AllOpenorders> = ArrayList()
    /**
     * Row count the server reports as recordsTotal; paging continues while completedordersList
     * holds fewer rows than this.
     */
    var complete_recordsTotal = 0
    /**
     * False until the adapter is built; a reset sets it false again so the next reply builds a new
     * adapter on the cleared list instead of notifying the old one.
     */
    var adapterNotified: Boolean = false
    /**
     * Page index sent to the server under the key "pagesize"; 0 is the first page, and a reply
     * while it is 0 clears the list before rows are added.
     */
    var complete_count = 0
    var sharedPref: SharedPreference? = null
    var open_tag = 0
    lateinit var set: LinkedHashSet<AllOpenorders>
    var commonclass: Commonclass? = null
    var fromPair: String? = null
    var toPair: String? = null
    var makerFee: String? = "0.25"
    var takerFee: String? = "0.25"
    var convertedtotal: String? = null
    var convertedprice: String? = null
    var updatedAt: String? = null
    var pairfullname: String? = " "
    var price_usd: String? = null
    var favourite_status: String? = "none"
    var high: String? = null
    var low: String? = null
    var volume: String? = null
    var lastPrice: String? = null
    var to_fullname: String? = " "


    var gson: Gson? = null

    /**
     * Created lazily by completedOrder and stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    companion object{
        /**
         * Holds the last fragment whose view was created; getInstance throws
         * UninitializedPropertyAccessException if read before any onCreateView has run.
         */
        lateinit var instance: My_complete_order_fragment
    }

    fun  getInstance(): My_complete_order_fragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater?.inflate(R.layout.complete_my_order_layout, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        instance = this
        gson = Gson()
        completedordersList = arrayListOf()

        // Pulling down restarts from page 0 and refetches, but only when logged in and no request
        // is in flight; the refresh indicator is switched off right away in every case.
        mView?.findViewById<SwipeRefreshLayout>(R.id.complete_swipe_refresh_lay)!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if(sharedPref!!.getloginstatus("loginstatus").equals("true")){
                    if (!loading_status) {
                        mView?.findViewById<Button>(R.id.complete_my_order_login)!!.visibility = View.GONE
                        mView?.findViewById<TextView>(R.id.nomycompleteorders_login)!!.visibility = View.GONE
                        completeInitScrollListener()
                        completedordersList.clear()
                        complete_count = 0
                        open_tag = 0
                        adapterNotified= false
                        completedOrder()

                    }
                }else{
                    mView?.findViewById<Button>(R.id.complete_my_order_login)!!.visibility = View.VISIBLE
                    mView?.findViewById<TextView>(R.id.nomycompleteorders_login)!!.visibility = View.VISIBLE



                }
                mView?.findViewById<SwipeRefreshLayout>(R.id.complete_swipe_refresh_lay)!!.isRefreshing = false
            }

        })

        // The scale-down animation runs inside a try so that a failure there does not stop the
        // login screen from opening.
        mView?.findViewById<Button>(R.id.complete_my_order_login)!!.setOnClickListener {
            try {
                mView?.findViewById<Button>(R.id.complete_my_order_login)!!
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_down))
            } catch (ex: Exception) {
            }
            startActivity(Intent(activity, LoginActivity::class.java))
        }







        return mView
    }

    override fun onResume() {
        super.onResume()

        try {
            // Each resume restarts from page 0: the scroll listener is reattached, the list is
            // cleared and adapterNotified is reset, so a new adapter is created when the first
            // page arrives.
            if(sharedPref!!.getloginstatus("loginstatus").equals("true")){
                mView?.findViewById<Button>(R.id.complete_my_order_login)!!.visibility = View.GONE
                mView?.findViewById<TextView>(R.id.nomycompleteorders_login)!!.visibility = View.GONE
                completeInitScrollListener()
                adapterNotified= false
                completedordersList.clear()
                complete_count = 0
                open_tag = 0
                completedOrder()
            }else{
                mView?.findViewById<Button>(R.id.complete_my_order_login)!!.visibility = View.VISIBLE
                mView?.findViewById<TextView>(R.id.nomycompleteorders_login)!!.visibility = View.VISIBLE



            }
            // The subscription is keyed to this fragment and removed in onStop, so events are
            // received only while the fragment is started. Each CompleteOrderHistory event becomes
            // a "CLOSED"/"Completed" row at the top of the list, and the adapter is notified only
            // if it already exists.
            KBus.subscribe<CompleteOrderHistory>(this) {
                val amount = it.amount
                val price = it.price
                val total = it.total
                side_c = it.ordertype
                val time = it.time
                pairs_c = it.pairs
                val fees = it.fees
                val tds_fee = it.tds_fee
                it.status
                completedordersList.add(0, AllOpenorders(amount,price,total,side_c!!,time,"CLOSED","","Completed",pairs_c!!,fees,"","", tds_fee))
                if (::complete_OrdersAdapter.isInitialized) {
                    complete_OrdersAdapter.notify(completedordersList)
                }
            }

        }catch (ex:Exception){
        }

    }



    /**
     * Fetches the page numbered complete_count and merges it into completedordersList. It sets
     * loading_status without checking it first; the refresh handler and the scroll listener make
     * that check before calling.
     */
    fun completedOrder() {
        try {
            loading_status = true
            val jsonObject2 = JSONObject()

            // The blocking loader appears only for a first load on a visible fragment; later pages
            // use the progress bar under the list.
            if (completedordersList.size == 0 && isFragmentVisible) {
                commonclass!!.loaderViewdd(requireContext())
            }
            if (completedordersList.size > 0) {

            }
            jsonObject2.put("token", sharedPref!!.getToken("token"))
            jsonObject2.put("user_id", sharedPref!!.getID("loginId"))
            jsonObject2.put("pagesize", complete_count)
            jsonObject2.put("type","android")
            jsonObject2.put("pair_name","")

            val json = jsonObject2.toString()
            val allcompleteOrders_Pagination = Api.allcompleteOrders_Pagination
            val registerRequest = object : StringRequest(Request.Method.POST,
                allcompleteOrders_Pagination,
                Response.Listener<String> { response ->
                    try {
                        val jsonObject = JSONObject(response)

                        if (completedordersList.size==0 && isFragmentVisible) {
                            commonclass!!.clossDialogue(requireContext())
                        }
                        // A page-0 reply replaces the list, so a refresh never shows rows from
                        // before it.
                        if (complete_count == 0) {
                            completedordersList.clear()
                        }

                        if (selected_tag == "complete") {
                            // getJSONArray throws if "data" is missing, which lands in the catch
                            // below and clears loading_status.
                            val jsonArray = jsonObject.getJSONArray("data")
                            if (jsonObject.optString("status").equals("true")) {
                                if (jsonArray.length() > 0) {
                                    // recordsTotal is read only when the page has rows, so an
                                    // empty page keeps the previous total; a non-numeric value
                                    // throws into the catch.
                                    val jsonObject_status = jsonObject.optString("recordsTotal")
                                    this.complete_recordsTotal = Integer.parseInt(jsonObject_status)
                                    mView?.findViewById<NestedScrollView>(R.id.completed_nested_lay)!!.visibility = View.VISIBLE
                                    for (i in 0 until jsonArray.length()) {
                                        mView?.findViewById<NestedScrollView>(R.id.completed_nested_lay)!!.visibility = View.VISIBLE
                                        var jsonObject_data = jsonArray.getJSONObject(i)
                                        val amount = jsonObject_data.optString("amount")
                                        val price = jsonObject_data.optString("price")
                                        val total = jsonObject_data.optString("total")
                                        side_c = jsonObject_data.optString("type")
                                        val updatedAt = jsonObject_data.optString("antime")
                                        pairs_c = jsonObject_data.optString("pair_name")
                                        val fees = jsonObject_data.optString("fee")
                                        val tds_fee = jsonObject_data.optString("tds_fee")
                                        // Rows are built with "CLOSED" and "Completed" like the
                                        // KBus rows, so both sources reach the adapter in the same
                                        // shape.
                                        completedordersList.add(AllOpenorders(amount,price,total,side_c!!,updatedAt,"CLOSED","","Completed",pairs_c!!,fees,"","",tds_fee))
                                    }
                                    // Example: with recordsTotal 25 and 10 rows per page, after
                                    // page 0 the list holds 10, and 10 < 25 keeps the progress bar
                                    // visible; after page 2 it holds 25 and the bar is hidden.
                                    if (completedordersList.size < this.complete_recordsTotal) {
                                        mView?.findViewById<ProgressBar>(R.id.complete_my_order_progressBar)!!.visibility = View.VISIBLE
                                    } else {
                                        mView?.findViewById<ProgressBar>(R.id.complete_my_order_progressBar)!!.visibility = View.GONE
                                    }
                                } else {
                                    mView?.findViewById<ProgressBar>(R.id.complete_my_order_progressBar)!!.visibility = View.GONE
                                    mView?.findViewById<TextView>(R.id.nomycompleteorders)!!.visibility = View.VISIBLE
                                }
                            }

                            // On the first reply the adapter is created over the list object
                            // itself and nested scrolling is turned off on the RecyclerView so the
                            // outer NestedScrollView does the scrolling; later replies only
                            // notify.
                            if(adapterNotified){
                                complete_OrdersAdapter.notify(completedordersList)
                            }else{
                                complete_OrdersAdapter = AllCompletedMyOrdersAdapter(completedordersList,requireContext(),this)
                                mView?.findViewById<RecyclerView>(R.id.complete_my_order_recyclerview)!!.adapter = complete_OrdersAdapter
                                ViewCompat.setNestedScrollingEnabled(mView?.findViewById<RecyclerView>(R.id.complete_my_order_recyclerview)!!, false);
                                mView?.findViewById<RecyclerView>(R.id.complete_my_order_recyclerview)!!.setNestedScrollingEnabled(false)
                                adapterNotified= true
                            }
                            loading_status = false

                        }





                    } catch (e: Exception) {
                        // Any parsing or view failure ends the load so that the next refresh or
                        // scroll can request again.
                        loading_status = false
                        try {
                            commonclass!!.clossDialogue(requireContext())
                        } catch (ex: Exception) {
                        }

                    }
                }, Response.ErrorListener { error ->
                    loading_status = false
                    try {
                        commonclass!!.clossDialogue(requireContext())
                    } catch (ex: Exception) {
                    }
                }) {
                // The request payload is the JSON built above
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray {
                    return json.toByteArray(Charsets.UTF_8)
                }
            }
            // Volley retry policy with an initial timeout of 0 ms, one retry and a backoff
            // multiplier of 1.
            registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
            // One request queue is created on first use and reused by later calls.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(requireContext().applicationContext)
            }
            requestQueue!!.add(registerRequest)
        }catch (ex:Exception){
            TODO("Not yet implemented")
        }
    }

    /**
     * Called on every reset, replacing any listener already set on the NestedScrollView.
     */
    private fun completeInitScrollListener() {


        mView?.findViewById<NestedScrollView>(R.id.completed_nested_lay)!!.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Load the next page once the bottom of the list is reached
                if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                    // The equality test fires only when the scroll position lands exactly at the
                    // bottom, where scrollY equals the content height minus the viewport height.
                    mView?.findViewById<ProgressBar>(R.id.complete_my_order_progressBar)!!.visibility = View.VISIBLE
                    // After a one-second delay the step is skipped if a request is still loading,
                    // which leaves the bar visible until that reply sets it. Otherwise the next
                    // page is requested while rows remain (20 of 25 held raises complete_count
                    // from 1 to 2), and the bar is hidden once every row is held.
                    Handler().postDelayed({
                        if (loading_status) return@postDelayed
                        if (completedordersList.size < complete_recordsTotal) {

                            complete_count += 1

                            completedOrder()
                        } else {
                            mView?.findViewById<ProgressBar>(R.id.complete_my_order_progressBar)!!.visibility = View.GONE
                        }
                    }, 1000)
                }

            }

        })
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the subscription made in onResume.
        KBus.unsubscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping and clearing the queue halts its dispatchers, and a later completedOrder call
        // would create a fresh queue.
        requestQueue?.stop()
        requestQueue = null
    }


}
