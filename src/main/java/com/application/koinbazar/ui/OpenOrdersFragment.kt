/*
 * Shows the signed-in user's open trade orders in a paged list and keeps that list current while
 * the screen is visible. onCreateView wires the adapter and scroll listener, then loads page zero
 * through tradeOpenOrders. Scrolling to the bottom posts OpenOrdersScrollLoader, which advances
 * open_count and fetches the next page; loadUpdate keeps those loads from overlapping. onResume
 * opens a Socket.IO connection whose orderPlace and cancelOrder events add, update or remove rows
 * in global_openordersList, adjust open_recordsTotal, and pass counts, balances and history events
 * to TradeFragment and KBus. onStop closes the socket, and both HTTP calls share one Volley queue
 * held in the companion object.
 */
package com.application.koinbazar.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.TradeOpenOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.model.CancelOrderHistory
import com.application.koinbazar.model.CompleteOrderHistory
import com.application.koinbazar.model.OpenOrderHistory
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.markettrades.fragments.TradeFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson

import io.socket.client.IO
import io.socket.client.Socket

import java.util.ArrayList
import java.util.LinkedHashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Static state in the companion (instance, sharedQueue) is shared with other screens, so only the
 * most recently created view of this fragment is reachable through getInstance.
 */
class OpenOrdersFragment : BaseFragment() {
    var sharedPref: SharedPreference? = null

    var gson: Gson? = null
    /**
     * id_2's setter is private, so this is the only way for outside code to assign it. The paging
     * loop also overwrites it with each row's trade_id.
     */
    fun setId(id_2: String?) {
        this.id_2 = id_2
    }

    var type: String? = null
    var amount: String? = null
    var id_2: String? = null
        private set
    var remainingAmount: String? = null
    var filledAmount: String? = null
    var openprice: String? = null
    var opentotal: String? = null
    var updatedAt: String? = null
    var side: String? = null
    lateinit var openadapter: TradeOpenOrdersAdapter
    var pairs: String? = null
    var status: String? = null
    var to_name: String? = null
    lateinit var data_array: JSONArray
    lateinit var jsonobj_res: JSONObject
    var m_status: String? = null
    var partialPercentage: String? = null
    lateinit var jsonobj_position: JSONObject
    var pair_name: String? = null
    var trade_id: String? = null
    var user_price: String? = null
    var filledpercentage: String? = null
    var price: Double? = null
    var soc_time: String? = null
    var soc_amount: String? = null
    var soc_price: String? = null
    var soc_total: String? = null
    var soc_fee: String? = null
    var from_name: String? = null
    /**
     * Rebuilt on every non-empty page to drop duplicate rows from global_openordersList.
     */
    lateinit var set: LinkedHashSet<AllOpenordersModel>
    lateinit var priceSet: LinkedHashSet<OrderPrice>
    var mView: View? = null
    var adapterNotified = false
    var loader: Commonclass? = null
    /**
     * Starts as the server's recordsTotal and is then kept in step by socket events and
     * addActiveList, which add 1 on insert and subtract 1 on removal. OpenOrdersScrollLoader
     * compares the list size with it to decide whether another page exists.
     */
    var open_recordsTotal = 0
    /**
     * Page counter sent to the server as "pagesize". A value of 0 marks a fresh load, which clears
     * global_openordersList before the response rows are added.
     */
    var open_count = 0
    /**
     * Gates scroll paging. It is set to false when a next-page load is scheduled and set back to
     * true on every response path, including errors, so one bottom-of-scroll event leads to at
     * most one pending load.
     */
    var loadUpdate: Boolean? = true
    var operation = ""
    var body = JSONObject()
    var info_json: JSONObject? = null
    var cancel_data = JSONObject()
    var tradeOpenJson: JSONObject? = null
    var randomString: String? = null
    var mSocket: Socket? = null
    var socket_data = JSONObject()
    var socket_status_new: Boolean? = null
    var socket_status: Boolean? = null
    var socket_array = JSONArray()
    var json_room: JSONObject? = null
    var socket_balance_data = JSONArray()
    var socket_balance_datas = JSONArray()
    var openorder_socket_responz_obj = JSONObject()
    var cancelorder_socket_responz_obj = JSONObject()
    var cancelOrderId: String = ""
    /**
     * Backing rows for openadapter. Paging, socket events and addActiveList change this list in
     * place and then hand it to openadapter.notify.
     */
    var global_openordersList: ArrayList<AllOpenordersModel> = ArrayList<AllOpenordersModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.trade_open_oders, container, false)
        loader = Commonclass()
        sharedPref = SharedPreference(activity)
        // initUI reads the RecyclerView out of mView, so it must run after the inflate above. It
        // also creates openadapter, which later calls assume is initialised.
        initUI()
        // Publishes this instance through the companion so other screens and
        // OpenOrdersScrollLoader can reach the list and its counters.
        instance = this
        gson = Gson()
        openInitScrollListener()


        // Login status is stored as the string "true". Only signed-in users get a fresh first-page
        // fetch; everyone else sees the login prompt instead of the list.
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            global_openordersList.clear()
            open_count = 0
            tradeOpenOrders()
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility = View.VISIBLE
            mView!!.findViewById<ConstraintLayout>(R.id.open_login_cons).visibility = View.GONE

        } else {
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility = View.GONE
            mView!!.findViewById<ConstraintLayout>(R.id.open_login_cons).visibility = View.VISIBLE

        }
        // The push-down animated login button opens LoginActivity. It is wired in both login
        // states, although the button's container is shown only when signed out.
        PushDownAnim.setPushDownAnimTo(mView!!.findViewById<Button>(R.id.open_login_btn))
            .setScale(1, 15.0f)
            .setDurationPush(10L)
            .setDurationRelease(10L)
            .setOnClickListener { v: View? ->
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            }
        return mView
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Closes the socket only when signed in, matching onResume, which connects only in that case.
     * off() removes every listener, so the next connectSocket starts with one fresh set. A null
     * mSocket makes the !! throw, and the empty catch swallows that.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                mSocket!!.disconnect()
                mSocket!!.off()
                mSocket = null
            }
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            // Turns ACTION_UP into performClick so the RecyclerView's click listener below runs
            // and hides the keyboard. Other actions return false, so scrolling still reaches the
            // list.
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) v.performClick() else false
            }

        }

        mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).setOnClickListener {
            hideSoftKeyboard(requireActivity(), mView!!)
        }
        mView!!.findViewById<NestedScrollView>(R.id.open_constra).setOnClickListener {
            hideSoftKeyboard(requireActivity(), mView!!)
        }
        // Registering a click listener makes this loading overlay clickable, so taps on it are
        // consumed and do not reach the list beneath it while a page loads.
        mView!!.findViewById<ConstraintLayout>(R.id.full_layout).setOnClickListener {
            Log.d("FullClick", "onViewCreated: ")
        }
    }

    /**
     * When the list is empty, shows the empty state and clears the shared user-order price list
     * and the buy/sell dot markers in MarketTradeHomeFragment and SharedPreference. It then
     * refreshes TradeFragment, and also TradeOrdersFragment when its "Tradeordersfragment" flag
     * reads "loaded". Otherwise it only redraws the adapter. Exceptions are swallowed.
     */
    fun notifyAdapter() {
        try {
            if (global_openordersList.size == 0) {
                mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.VISIBLE
                mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                    View.GONE
                MarketTradeHomeFragment.user_order_pricelist!!.clear()
                // The price list is serialised after it is cleared, so "userorders" ends up
                // holding Gson's empty array, "[]".
                val json_prices = gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                sharedPref!!.setChart("userorders", json_prices)
                MarketTradeHomeFragment.user_sell_dot = "0"
                MarketTradeHomeFragment.user_buy_dot = "0"
                sharedPref!!.setPriceDot("buy_dot", "")
                sharedPref!!.setPriceDot("sell_dot", "")

                if (sharedPref!!.getChart("Tradeordersfragment") == "loaded") {
                    TradeOrdersFragment.getInstance().notifyAdapters()

                }
                TradeFragment.getInstance().notifyAdapters()

            } else {
                openadapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
    }

    fun tradeOpenOrders() {
        // Locks the scroll view and shows the full-screen overlay with an animated loader until a
        // response or error arrives. Every listener path below unlocks it again.
        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isEnabled = false
        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isClickable = false
        mView!!.findViewById<ConstraintLayout>(R.id.full_layout).visibility = View.VISIBLE
        mView!!.findViewById<ImageView>(R.id.open_loader).visibility = View.VISIBLE
        try {
            // The animation loads without disk or memory caching. The try covers requireActivity,
            // which throws when the fragment is detached.
            Glide.with(requireActivity()).load(R.drawable.koin_loading_final)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(mView!!.findViewById<ImageView>(R.id.open_loader))
        } catch (e: Exception) {
        }
        // The request body carries the stored token and login id, the page counter under
        // "pagesize", the platform tag "android" and an empty pair_name.
        val information = JSONObject()
        information.put("token", sharedPref!!.getToken("token"))
        information.put("user_id", sharedPref!!.getID("loginId"))
        information.put("pagesize", open_count)
        information.put("type", "android")
        information.put("pair_name", "")
        val informationString = information.toString()
        val url = Api.allopenOrders_Pagination
        // This is a POST StringRequest whose JSON body and content type come from the getBody and
        // getBodyContentType overrides below, and whose reply is parsed by hand.
        val putJsonArrayRequest: StringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String?> { s ->
                if (open_count == 0) {
                    global_openordersList.clear()
                }
                mView!!.findViewById<ImageView>(R.id.open_loader).visibility = View.GONE

                jsonobj_res = JSONObject(s)
                m_status = jsonobj_res.optString("status")
                // The server's status is compared as the string "true". Any other value falls
                // through to the else branch, which only unlocks the UI.
                if (m_status == "true") {
                    data_array = jsonobj_res.getJSONArray("data")

                    // Shows the paging spinner when the list already holds more rows than this
                    // page returned. For example, 12 rows held against a 10-row page shows it.
                    if (global_openordersList.size > data_array.length()) {
                        mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility =
                            View.VISIBLE
                    }
                    // Only a first-page response calls TradeFragment's getOpenOrdersdata.
                    if (open_count == 0) {

                        TradeFragment.getInstance().getInstance().getOpenOrdersdata()

                    }
                    if (data_array.length() > 0) {
                        // recordsTotal is read only when the page has rows. An empty page sets the
                        // total to the number of rows already loaded further down.
                        open_recordsTotal = Integer.parseInt(jsonobj_res.optString("recordsTotal"))
                        mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.GONE
                        mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                            View.VISIBLE

                        // Each row is read into the shared scratch fields and then copied into a
                        // model with status "Cancel", type "OpenOrders", empty fee, stop-price and
                        // fee-symbol fields, and tds "0".
                        for (i in 0 until data_array.length()) {
                            jsonobj_position = data_array.getJSONObject(i)
                            amount = jsonobj_position.optString("amount")
                            remainingAmount = jsonobj_position.optString("remainingAmount")
                            openprice = jsonobj_position.optString("price")
                            id_2 = jsonobj_position.optString("trade_id")
                            partialPercentage = jsonobj_position.optString("filledpercentage")
                            opentotal = jsonobj_position.optString("total")
                            side = jsonobj_position.optString("type")
                            updatedAt = jsonobj_position.optString("antime")
                            pairs = jsonobj_position.optString("pair_name")
                            global_openordersList.add(
                                AllOpenordersModel(
                                    remainingAmount!!,
                                    amount!!,
                                    openprice!!,
                                    opentotal!!,
                                    side!!,
                                    updatedAt!!,
                                    "Cancel",
                                    id_2!!,
                                    "OpenOrders",
                                    pairs!!,
                                    "",
                                    "",
                                    "",
                                    "0",
                                    partialPercentage!!
                                )
                            )
                        }
                        // Drop duplicate orders while keeping their order
                        set =
                            LinkedHashSet<AllOpenordersModel>(global_openordersList)
                        // The set keeps the first of any equal models, so rows already shown keep
                        // their positions and repeated rows from the new page are dropped.
                        global_openordersList.clear()
                        global_openordersList.addAll(set)
                        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isEnabled = true
                        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isClickable = true
                        mView!!.findViewById<ConstraintLayout>(R.id.full_layout).visibility =
                            View.GONE
                        loadUpdate = true
                    } else {
                        loadUpdate = true
                        mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility =
                            View.GONE
                        if (global_openordersList.size == 0) {
                            mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                                View.GONE
                        }

                        TradeFragment.getInstance().getInstance().updateOpenCount(global_openordersList.size)
                        open_recordsTotal = global_openordersList.size
                        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isEnabled = true
                        mView!!.findViewById<NestedScrollView>(R.id.open_constra).isClickable = true
                        mView!!.findViewById<ConstraintLayout>(R.id.full_layout).visibility =
                            View.GONE

                    }
                    // Redraws only when this page brought rows; empty pages leave the adapter
                    // untouched.
                    load_Api_data(data_array.length())

                    // Runs after both branches, so an empty page reports the loaded row count.
                    TradeFragment.getInstance().getInstance()
                        .updateOpenCount(open_recordsTotal)
                    // Nested scrolling on the RecyclerView is turned off so that the outer
                    // NestedScrollView does the scrolling and its listener can detect the bottom
                    // for paging.
                    ViewCompat.setNestedScrollingEnabled(
                        mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler), false
                    )

                } else {
                    mView!!.findViewById<NestedScrollView>(R.id.open_constra).isEnabled = true
                    mView!!.findViewById<NestedScrollView>(R.id.open_constra).isClickable = true
                    mView!!.findViewById<ConstraintLayout>(R.id.full_layout).visibility =
                        View.GONE
                    mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility = View.GONE
                    loadUpdate = true

                }
            },
            Response.ErrorListener { volleyError ->
                mView!!.findViewById<ImageView>(R.id.open_loader).visibility = View.GONE
                mView!!.findViewById<NestedScrollView>(R.id.open_constra).isEnabled = true
                mView!!.findViewById<NestedScrollView>(R.id.open_constra).isClickable = true
                mView!!.findViewById<ConstraintLayout>(R.id.full_layout).visibility =
                    View.GONE
                mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility = View.GONE

                global_openordersList.clear()
                open_count = 0
                loadUpdate = true
                openadapter.notify(global_openordersList)

            }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return informationString.toByteArray(Charsets.UTF_8)
            }
        }
        putJsonArrayRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // Queues the request only while attached, because requireContext would throw otherwise.
        if (context != null) {
            requestQueue(requireContext()).add(putJsonArrayRequest)
        }
    }

    /**
     * Creates the queue lazily from the application context and keeps it in the companion, so
     * every fragment instance reuses one queue and the queue holds no Activity.
     */
    private fun requestQueue(ctx: Context): RequestQueue {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(ctx.applicationContext)
        }
        return sharedQueue!!
    }

    /**
     * Runs on the main dispatcher, and the inner withContext stays on that same dispatcher. The
     * adapter is handed the list only when the page length is above zero.
     */
    fun load_Api_data(length: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Main) {
                if (length > 0) {
                    openadapter.notify(global_openordersList)
                }
            }
        }
    }

    fun initUI() {
        // The adapter receives this fragment, so it can call back into it, for example into
        // cancelTrade.
        openadapter = TradeOpenOrdersAdapter(requireContext(), this)
        mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).adapter = openadapter
    }

    override fun onLowMemory() {
        super.onLowMemory()
        CoroutineScope(SupervisorJob() + Dispatchers.Main).cancel()
    }

    private fun connectSocket() {
        // Reconnection is unlimited but paced at 30 seconds, and only the websocket transport is
        // used, on the fixed hub path set here.
        val options = IO.Options().apply {
            reconnection = true  // Enable reconnection
            transports = arrayOf("websocket") // Specify transport (WebSocket in this case)
            path = "/clients/socketio/hubs/kbx_trade_hub"
            reconnectionAttempts = Int.MAX_VALUE // Number of reconnection attempts
            reconnectionDelay = 30000L // Delay between reconnection attempts in milliseconds
        }
        // Detaches and closes any previous socket before replacing it, so two sockets never
        // deliver the same orderPlace or cancelOrder event.
        mSocket?.off()
        mSocket?.disconnect()
        mSocket = IO.socket(Api.OPEN_SOCKETURL, options)
        if (mSocket!!.connected()) {
            mSocket!!.disconnect()
            mSocket!!.off()
        }
        mSocket!!.connect()

        // The join payload carries the stored login id as userGuid and is emitted straight after
        // connect().
        json_room = JSONObject()
        json_room!!.put("userGuid", sharedPref!!.getID("loginId"))
        mSocket?.emit("join", json_room)
        // Listeners are registered only after mSocket holds the new socket, because
        // listenOpenConnection captures that reference to filter stale reconnect events.
        listenOpenConnection()
        // Socket callbacks run off the main thread, so all handling is posted to the UI thread and
        // is skipped while no activity is attached. Any exception, including a failed cast or !!,
        // is swallowed and ends the rest of the batch.
        mSocket?.on("orderPlace") { os ->
            activity?.let {
                it.runOnUiThread {
                    try {
                        if (os[0] != null) {
                            openorder_socket_responz_obj = os[0] as JSONObject
                            socket_status_new =
                                openorder_socket_responz_obj.optBoolean("success")
                            // Events whose success flag is false are ignored completely, including
                            // their balance data.
                            if (socket_status_new!!) {

                                operation =
                                    openorder_socket_responz_obj.optString("operation")

                                // A missing data array makes the !! throw, so the whole event is
                                // dropped by the surrounding catch.
                                socket_array =
                                    openorder_socket_responz_obj.optJSONArray("data")!!

                                if (socket_array.length() > 0) {
                                    this@OpenOrdersFragment.mView!!.findViewById<TextView>(R.id.trade_nodata).visibility =
                                        View.GONE
                                    this@OpenOrdersFragment.mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                                        View.VISIBLE

                                    for (i in 0 until socket_array.length()) {
                                        socket_data = socket_array.getJSONObject(i)
                                        filledAmount =
                                            socket_data.optString("filledAmount")
                                        remainingAmount =
                                            socket_data.optString("remainingAmount")
                                        pair_name = socket_data.optString("pair_name")
                                        status = socket_data.optString("status")
                                        trade_id = socket_data.optString("trade_id")
                                        type = socket_data.optString("type")
                                        filledpercentage =
                                            socket_data.optString("filledpercentage")
                                        soc_price = socket_data.optString("price")
                                        soc_amount = socket_data.optString("amount")
                                        soc_total = socket_data.optString("total")
                                        soc_time = socket_data.optString("antime")
                                        soc_fee = socket_data.optString("fee")
                                        val tds_fee =
                                            socket_data.optString("tds")


                                        // Splits the pair on "/", so "ABC/XYZ" gives from_name
                                        // "ABC" and to_name "XYZ". A pair with no "/" makes
                                        // words[1] throw and aborts the remaining elements.
                                        val words =
                                            pair_name!!.split("/").toTypedArray()
                                        from_name = words[0]
                                        to_name = words[1]

                                        // Every element is posted as an OpenOrderHistory, whatever
                                        // its operation, and carries open_recordsTotal as it stood
                                        // before this element changes it.
                                        KBus.post(
                                            OpenOrderHistory(
                                                operation,
                                                open_recordsTotal.toString(),
                                                remainingAmount!!,
                                                soc_amount!!,
                                                soc_price!!,
                                                soc_total!!,
                                                type!!,
                                                soc_time!!,
                                                "Cancel",
                                                trade_id!!,
                                                "OpenOrders",
                                                pair_name!!,
                                                soc_fee!!,
                                                "",
                                                "",
                                                tds_fee!!,
                                                filledpercentage!!
                                            )
                                        )


                                        when (operation) {
                                            "10" -> {
                                                // Operation "10" marks a buy or sell dot and stores
                                                // its price for the chart. It then inserts the order
                                                // at the top, adds 1 to the total and refreshes the
                                                // counts.
                                                if (type == "buy") {
                                                    MarketTradeHomeFragment.user_buy_dot = "1"
                                                    sharedPref!!.setPriceDot(
                                                        "buy_dot",
                                                        soc_price!!
                                                    )

                                                } else {
                                                    MarketTradeHomeFragment.user_sell_dot = "1"
                                                    sharedPref!!.setPriceDot(
                                                        "sell_dot",
                                                        soc_price!!
                                                    )

                                                }
                                                TradeFragment.getInstance().notifyAdapters()
                                                sharedPref!!.setChart(
                                                    "order_load",
                                                    "hide"
                                                )
                                                // Index 0 keeps the newest socket orders above the
                                                // rows that paging loaded.
                                                global_openordersList.add(
                                                    0, AllOpenordersModel(
                                                        remainingAmount!!,
                                                        soc_amount!!,
                                                        soc_price!!,
                                                        soc_total!!,
                                                        type!!,
                                                        soc_time!!,
                                                        "Cancel",
                                                        trade_id!!,
                                                        "OpenOrders",
                                                        pair_name!!,
                                                        soc_fee!!,
                                                        "",
                                                        "",
                                                        "0",
                                                        filledpercentage!!
                                                    )
                                                )
                                                open_recordsTotal++
                                                TradeFragment.getInstance()
                                                    .updateOpenCount(open_recordsTotal)
                                                openadapter.notify(
                                                    global_openordersList
                                                )
                                                TradeFragment.getInstance().getInstance().getOpenOrdersdata()
                                                nodatafound()
                                            }

                                            "20" -> {
                                                KBus.post(
                                                    CompleteOrderHistory(
                                                        remainingAmount!!,
                                                        soc_amount!!,
                                                        soc_price!!,
                                                        soc_total!!,
                                                        type!!,
                                                        soc_time!!,
                                                        "Cancel",
                                                        trade_id!!,
                                                        "OpenOrders",
                                                        pair_name!!,
                                                        soc_fee!!,
                                                        "",
                                                        "",
                                                        tds_fee!!,
                                                        filledpercentage!!
                                                    )
                                                )

                                                // Operation "20" matches on both trade_id and side
                                                // and rebuilds that row with the new remainingAmount
                                                // and filledpercentage, copying every other field.
                                                // For example, a row showing remaining 5 becomes
                                                // remaining 2 at 60 when the event carries 2 and 60.
                                                // Only the first match changes, and an unmatched
                                                // event changes nothing.
                                                for (p in 0 until global_openordersList.size) {
                                                    if (trade_id == global_openordersList[p].id && type == global_openordersList[p].ordertype) {
                                                        global_openordersList.set(p, AllOpenordersModel(remainingAmount!!, global_openordersList[p].amount,
                                                            global_openordersList[p].price, global_openordersList[p].total,
                                                            global_openordersList[p].ordertype, global_openordersList[p].time, global_openordersList[p].status,
                                                            global_openordersList[p].id, global_openordersList[p].type, global_openordersList[p].pairs, global_openordersList[p].fees,
                                                            global_openordersList[p].stopprice, global_openordersList[p].feeSymbol, global_openordersList[p].tds_fee, filledpercentage!!))
                                                        openadapter.notify(global_openordersList)
                                                        break
                                                    }
                                                }
                                                TradeFragment.getInstance().getInstance().getOpenOrdersdata()
                                                nodatafound()
                                            }


                                            "30" -> {

                                                val tds_fee =
                                                    socket_data.optString("tds")
                                                KBus.post(
                                                    CompleteOrderHistory(
                                                        remainingAmount!!,
                                                        soc_amount!!,
                                                        soc_price!!,
                                                        soc_total!!,
                                                        type!!,
                                                        soc_time!!,
                                                        "Cancel",
                                                        trade_id!!,
                                                        "OpenOrders",
                                                        pair_name!!,
                                                        soc_fee!!,
                                                        "",
                                                        "",
                                                        tds_fee!!,
                                                        filledpercentage!!
                                                    )
                                                )

                                                // Operation "30" removes the row by trade_id alone,
                                                // whatever its side. The total and count drop only
                                                // when a row was actually found.
                                                val cancelorder = global_openordersList.find { it.id == trade_id }

                                                if (cancelorder != null) {
                                                    global_openordersList.remove(cancelorder)
                                                    open_recordsTotal--
                                                    TradeFragment.getInstance().updateOpenCount(open_recordsTotal)
                                                    openadapter.notify(global_openordersList)
                                                }

                                                // When fewer than 5 rows remain, including zero, the
                                                // list is refetched from page zero. For example,
                                                // removing one of 5 rows leaves 4 and triggers the
                                                // reload.
                                                if (global_openordersList.size < 5) {
                                                    global_openordersList.clear()
                                                    open_count = 0
                                                    tradeOpenOrders()
                                                }

                                                TradeFragment.getInstance().getInstance().getOpenOrdersdata()
                                                nodatafound()
                                            }
                                        }
                                    }

                                    // After the batch, an emptied list switches the screen to its
                                    // empty state.
                                    if (global_openordersList.size == 0) {
                                        this@OpenOrdersFragment.mView!!.findViewById<TextView>(R.id.trade_nodata).visibility =
                                            View.VISIBLE
                                        this@OpenOrdersFragment.mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                                            View.GONE
                                    }


                                } else {
                                    this@OpenOrdersFragment.mView!!.findViewById<TextView>(R.id.trade_nodata).visibility =
                                        View.VISIBLE
                                    this@OpenOrdersFragment.mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility =
                                        View.GONE

                                    MarketTradeHomeFragment.user_sell_dot = "0"
                                    MarketTradeHomeFragment.user_buy_dot = "0"
                                    sharedPref!!.setPriceDot("buy_dot", "")
                                    sharedPref!!.setPriceDot("sell_dot", "")
                                    MarketTradeHomeFragment.user_order_pricelist!!.clear()
                                    // "userorders" is blanked first and then overwritten, so it
                                    // ends as the serialised empty list, "[]".
                                    sharedPref!!.setChart("userorders", "")
                                    val json_prices =
                                        gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                                    sharedPref!!.setChart("userorders", json_prices)

                                    if (sharedPref!!.getChart("Tradeordersfragment") == "loaded") {
                                        TradeOrdersFragment.getInstance().notifyAdapters()

                                    }

                                    TradeFragment.getInstance().notifyAdapters()


                                }
                                // The balance array is required on every successful orderPlace
                                // event, whether or not it carried data, and goes to
                                // TradeFragment.userBalance.
                                socket_balance_data =
                                    openorder_socket_responz_obj.optJSONArray("userBalance")!!

                                TradeFragment.getInstance().getInstance()
                                    .userBalance(socket_balance_data)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }

        // A cancel confirmation takes order_id from the event body, announces it through
        // CancelOrderHistory and removes the matching row. The same list and total bookkeeping as
        // in operation "30" applies here.
        mSocket?.on("cancelOrder") { os ->
            activity?.let {
                it.runOnUiThread {
                    try {
                        if (os[0] != null) {
                            cancelorder_socket_responz_obj = os[0] as JSONObject
                            socket_status =
                                cancelorder_socket_responz_obj.optBoolean("success")
                            if (socket_status!!) {
                                body = cancelorder_socket_responz_obj.optJSONObject("body")!!
                                cancelOrderId = body.optString("order_id")
                                KBus.post(
                                    CancelOrderHistory(
                                        cancelOrderId
                                    )
                                )

                                val cancelorder = global_openordersList.find { it.id == cancelOrderId }

                                if (cancelorder != null) {
                                    global_openordersList.remove(cancelorder)
                                    open_recordsTotal--
                                    TradeFragment.getInstance().updateOpenCount(open_recordsTotal)
                                    openadapter.notify(global_openordersList)
                                }

                                // An empty list with a positive total means more orders exist
                                // beyond the pages loaded so far, so the list is refilled from
                                // page zero. For example, with 1 row loaded out of 3, cancelling
                                // it leaves 0 rows and a total of 2, which triggers the fetch.
                                if (global_openordersList.size == 0 && open_recordsTotal > 0) {
                                    adapterNotified = false
                                    global_openordersList.clear()
                                    open_count = 0
                                    tradeOpenOrders()
                                }

                                socket_balance_datas =
                                    cancelorder_socket_responz_obj.optJSONArray("userBalance")!!

                                TradeFragment.getInstance().getInstance().userBalance(socket_balance_datas)
                            }
                            // These two calls run for any non-null event, even when success is
                            // false.
                            TradeFragment.getInstance().getInstance().getOpenOrdersdata()
                            nodatafound()
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Assigned in every onCreateView. Reading it before the first assignment throws because it
         * is lateinit.
         */
        lateinit var instance: OpenOrdersFragment

        private var sharedQueue: RequestQueue? = null
    }

    /**
     * Sends the cancel request and shows only the server's message. global_openordersList is not
     * changed here; the row leaves the list when the cancelOrder socket event arrives.
     */
    fun cancelTrade(
        id: String,
        type: String,
        pair: String,
        to_name: String,
        from_name: String
    ) {
        loader!!.loaderViewdd(requireContext())

        // The server expects underscores in the pair name, so "ABC/XYZ" is sent as "ABC_XYZ". The
        // liquidity type comes from MarketTradeHomeFragment.liq.
        val pairs = pair.replace("/", "_")
        val url = Api.CANCEL
        val information = JSONObject()
        information.put("trade_id", id)
        information.put("user_id", sharedPref!!.getID("loginId"))
        information.put("token", sharedPref!!.getToken("token"))
        information.put("pair_name", pairs)
        information.put("liq_type", MarketTradeHomeFragment.liq)
        val informationString = information.toString()
        // A non-null request object makes this Volley request a POST. The getBody override
        // replaces the empty object with the prepared JSON.
        val putJsonArrayRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                url, JSONObject(),
                Response.Listener<JSONObject?> { list ->
                    if (list != null) {
                        try {
                            loader!!.clossDialogue(requireContext())
                            // A missing responseCode makes getString throw. The catch then closes
                            // the dialog without showing the toast.
                            list.optString("status")
                            list.getString("responseCode")
                            val m_message = list.optString("message")
                            Toast.makeText(context, m_message, Toast.LENGTH_LONG)
                                .show()
                        } catch (e: Exception) {
                            loader!!.clossDialogue(requireContext())
                        }
                    }
                },
                Response.ErrorListener { volleyError ->
                    loader!!.clossDialogue(requireContext())
                }) {
                override fun getBody(): ByteArray {
                    return informationString.toByteArray(Charsets.UTF_8)
                }
            }
        putJsonArrayRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        requestQueue(requireContext()).add(putJsonArrayRequest)
    }

    /**
     * Returns the companion's instance rather than this, so any reference leads to the
     * latest-created fragment.
     */
    fun getInstance(): OpenOrdersFragment {
        return instance
    }

    /**
     * Hides the keyboard attached to the view's window. Flag 0 requests no special hide behaviour.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    private fun openInitScrollListener() {
        // Paging triggers when scrollY equals the content height minus the viewport height. For
        // example, with content 2400 px tall and a viewport of 1600 px, it triggers at 800. The
        // loader runs after a 1-second delay.
        mView!!.findViewById<NestedScrollView>(R.id.open_constra)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

                // Load the next page once the list is scrolled to the bottom
                if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                    if (loadUpdate == true) {
                        mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility =
                            View.VISIBLE
                        loadUpdate = false
                        val handler = Handler()
                        handler.postDelayed(OpenOrdersScrollLoader(this), 1000)
                    }
                }
            })

    }

    fun listenOpenConnection() {
        // Captures the socket current at registration time. Failure events from a socket that has
        // since been replaced therefore do not rebuild the connection again.
        val current = mSocket
        mSocket?.on("connecting") { os ->
        }
        mSocket?.on("connect") { os ->

        }
        mSocket?.on("reconnect") { os ->

        }
        mSocket?.on("reconnecting") { os ->
            reconnectFrom(current)
        }
        mSocket?.on("connect_failed") { os ->
            reconnectFrom(current)
        }
        mSocket?.on("reconnect_failed") { os ->
            reconnectFrom(current)
        }
        mSocket?.on("disconnect") { os ->

        }
        mSocket?.on("ping") { os ->

        }
        mSocket?.on("pong") { os ->

        }
    }


    /**
     * Runs on the UI thread, where connectSocket also runs from onResume and the event handlers.
     * It rebuilds only when the event came from the live socket and the fragment still has an
     * activity.
     */
    private fun reconnectFrom(source: Socket?) {
        activity?.runOnUiThread {
            if (source != null && source === mSocket) {
                connectSocket()
            }
        }
    }

    /**
     * Re-arms paging and reconnects the socket each time the screen returns, but only when signed
     * in.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                loadUpdate = true
                connectSocket()

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Inserts an order placed from this device at the top with remaining, tds and filled values of
     * "0". The list is made visible if it was hidden, and the total and count go up by 1.
     */
    fun addActiveList(
        placed_price: String?,
        placed_amount: String?,
        placed_total: String?,
        side: String?,
        placed_At: String?,
        placed_id: String?,
        placed_pair: String?
    ) {
        global_openordersList.add(
            0, AllOpenordersModel(
                "0",
                placed_amount!!,
                placed_price!!,
                placed_total!!,
                side!!,
                placed_At!!,
                "Cancel",
                placed_id!!,
                "OpenOrders",
                placed_pair!!,
                "",
                "",
                "",
                "0",
                "0"
            )
        )
        if (mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility == View.GONE) {
            mView!!.findViewById<ProgressBar>(R.id.open_progress).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility = View.VISIBLE
        }
        open_recordsTotal++
        TradeFragment.getInstance().getInstance()
            .updateOpenCount(open_recordsTotal)
        openadapter.notify(global_openordersList)
    }

    /**
     * Switches between the list and the empty-state text according to whether
     * global_openordersList has rows.
     */
    fun nodatafound() {
        if (global_openordersList.size > 0) {
            mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.GONE
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility = View.VISIBLE
        } else {
            mView!!.findViewById<TextView>(R.id.trade_nodata).visibility = View.VISIBLE
            mView!!.findViewById<RecyclerView>(R.id.trade_open_recycler).visibility = View.GONE

        }
    }
}
