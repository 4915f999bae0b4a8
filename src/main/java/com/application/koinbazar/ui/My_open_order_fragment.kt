/*
 * Shows the logged-in user's open orders and keeps them current from paged HTTP POSTs,
 * "getUserOrderBookStatus" socket events and KBus order events. The loaders and event handlers
 * edit the order list, record total and user price list held by MarketTradeHomeFragment.
 * OpenOrdersAdapter is built from that list, and each edit is followed by a notify call on it.
 * onCreateView loads the first page when the user is logged in, and reaching the bottom of the
 * scroll view requests the next page, using the current list size as the offset. KBus
 * subscriptions run from onResume to onStop, onHiddenChanged connects or disconnects the socket,
 * and the user price list is mirrored as JSON under the "userorders" preference key.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.Adapter.OpenOrdersAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.model.CancelOrderHistory
import com.application.koinbazar.model.OpenOrderHistory
import com.application.koinbazar.model.Openorders
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.ui.markettrades.fragments.TradeFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.application.koinbazar.ui.markettrades.fragments.TradePairs
import com.application.koinbazar.ui.markettrades.fragments.Tradechart
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.ServerMaintanence_BottomFragment
import com.google.gson.Gson

import io.socket.client.Socket

import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

/**
 * Fragment whose companion object holds the instance that other screens reach through getInstance.
 * Most per-order fields below are scratch values that each response or event overwrites. The state
 * that lasts is the loading gate, the adapter, the request queue and the socket.
 */
class My_open_order_fragment : BaseFragment() {

    val versionName: String = "3.0.70"

    var popup = ServerMaintanence_BottomFragment()
    var counter: String? = "0"
    var tradeChart = Tradechart()
    var tradePairs = TradePairs()
    var tradeOrders = TradeOrdersFragment()

    var mView: View? = null

    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    var slimitordersList: ArrayList<Openorders>? = null

    /**
     * Eight-decimal formatter created in onCreateView.
     */
    var totalprecision: DecimalFormat? = null
    var totalamount: String? = null

    /**
     * Date formats created in onCreateView. The parser pattern expects a "T" between date and time
     * and has no zone part, so it reads text in the device's default zone.
     */
    var parser: SimpleDateFormat? = null
    var formatter: SimpleDateFormat? = null
    var localTime: SimpleDateFormat? = null

    /**
     * Stays false until the first successful response builds the adapter. After that, responses
     * refresh the existing adapter instead of creating and attaching a new one.
     */
    var adapterNotified = false
    /**
     * Gate for bottom-of-scroll paging. The scroll listener sets it to false when it schedules a
     * request, and every response branch, the catch block and the error listener set it back to
     * true, so only one page request is pending at a time.
     */
    var loadUpdate: Boolean? = true

    /**
     * Scratch fields overwritten for each order while a response or KBus event is read into
     * AllOpenordersModel and OrderPrice entries.
     */
    var open_amount: String? = null
    var remainingAmount: String? = null

    var randomString: String? = null

    var user_price: String? = null
    var partialPercentage: String? = null

    /**
     * Socket used by connectliqOpenSocket and connectp2pOpenSocket for connect, emit and the
     * "getUserOrderBookStatus" listener. onHiddenChanged and onStop disconnect it.
     */
    var mSocket: Socket? = null
    /**
     * Created on the first getOpenOrdersdata call and reused. onDestroy stops it and sets it to
     * null.
     */
    private var openOrdersQueue: RequestQueue? = null
    /**
     * Payload of pair and user id that each socket connect method rebuilds before emitting.
     */
    var tradeOpenJson: JSONObject? = null

    var advance_trade_value =
        0
    var animate_ = 0
    var orders_animate_ = 0

    /**
     * Created from the shared order list on the first successful page response. The socket
     * handlers dereference it with !!, so events that arrive before then throw and are dropped by
     * their catch blocks.
     */
    var openadapter: OpenOrdersAdapter? = null
    /**
     * Set to 0 before a handler reloads the first page, because an offset of 0 makes the response
     * clear both shared lists before filling them.
     */
    var open_count = 0

    /**
     * Fields copied from one socket event before it is matched against the shared order list by
     * trade_id and type.
     */
    var filledAmount: String? = null
    var pair_name: String? = null
    var status: String? = null
    var trade_id: String? = null
    var type: String? = null
    var filledpercentage: String? = null

    /**
     * Halves of the event's pair name split on "/" by the p2p socket handler.
     */
    var from_name: String? = null
    var to_name: String? = null

    /**
     * Insertion-ordered set used to drop repeated orders. Elements equal under
     * AllOpenordersModel's equals and hashCode collapse into one, and first-seen order is kept.
     */
    lateinit var set: LinkedHashSet<AllOpenordersModel>
    /**
     * Same de-duplication for the user price list, using OrderPrice equality.
     */
    lateinit var priceSet: LinkedHashSet<OrderPrice>

    var favlist: ArrayList<String>? = null
    var marketlist: ArrayList<String>? = null
    var currency_symbol_z: String? = null
    var balance_z: String? = null
    var runnable: Runnable? = null
    var vSocket: Socket? = null
    var pSocket: Socket? = null
    var marketJson: JSONObject? = null
    var info_json: JSONObject? = null
    var gson: Gson? = null
    var fav_list: ArrayList<String>? = null
    var fcmToken: String? = null
    var wish_status: String? = null
    var serializedObject: String? = null

    /**
     * Returns the companion instance that onCreateView assigns. Because the property is lateinit,
     * calling this before any onCreateView throws UninitializedPropertyAccessException.
     */
    fun getInstance(): My_open_order_fragment {
        return instance
    }

    /**
     * Class-level state shared by every instance of this fragment and readable without one.
     */
    companion object {
        /**
         * Set to the fragment whose onCreateView ran most recently.
         */
        lateinit var instance: My_open_order_fragment

        var makerFee = "0.25"
        var takerFee = "0.25"

        var backround_service = false

        var is_price_changed = false

        var choose_market_list = ArrayList<String>()

        var user_buy_dot = "0"
        var user_sell_dot = "0"

        var toLightIcon: String? = null

        var toDarkIcon: String? = null

        var coinImagestring: String? = null

        var coinnamestring: String? = null

        var to_light_icon: String? = null

        var fromPrice: String? = null

        var toPrice: String? = null

        var lastPrice: String? = null

        var convertedPrice: String? = null

        var converted_lastprice: String? = null

        var converted_highvalue: String? = null

        var converted_lowvalue: String? = null

        var converted_volume: String? = null

        var changeper: Double? = null

        var volume_v: String? = null

        var volumee: String? = null

        var highh: String? = null

        var high_h: String? = null

        var loww: String? = null

        var low_l: String? = null

        var live_contest: String? = null

        var price_length: String? = null

        var amount_length: String? = null

        var compress_volume: String? = null

        var tosymbol: String? = null

        var fromsymbol: String? = null

        var from_Balance: String? = null

        var to_Balance: String? = null

        var liq: String? = null

        var favourite_status: String? = null

        var trade_maintenance: String? = null

        var appmaintenance: String? = null

        var pairfullname: String? = null

        var trademaintenance_text: String? = null

        var socket_pair: String? = null

        var to_fullname: String? = null

        var liqname: String? = null

        var pair_name: String? = null

        var pair_id: String? = null

        var last_Price: String? = null

        var parampair: String? = null

        var pairs: String? = null

        var chart_status: String? = null

        var pro_trade: String? = null

        var fragment_position: String? = null

        var my_order_fragment_status = "0"
        var trade_fragment_status = "0"
        /**
         * Written from the count carried by each KBus OpenOrderHistory event and compared with the
         * list size in setUserVisibleHint.
         */
        var open_recordsTotal = 0

        /**
         * Class-level lists. The methods below read and write the order and price lists through
         * MarketTradeHomeFragment's getters, not through these fields.
         */
        var global_openordersList = ArrayList<AllOpenordersModel>()
        var user_order_pricelist = ArrayList<OrderPrice>()

    }

    /**
     * Records visibility in isFragmentVisible, which decides whether getOpenOrdersdata shows and
     * closes the loader dialog. When the fragment becomes visible with a partly loaded list, it
     * only logs. For example, 10 rows loaded out of a total of 25 passes both checks.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isFragmentVisible = true
            if (MarketTradeHomeFragment.getGlobal_openordersList().size > 0 && MarketTradeHomeFragment.getGlobal_openordersList().size < open_recordsTotal) {
                Log.d("getOpenOrdersdata", "setUserVisibleHint: $open_count")
            }
        } else {
            isFragmentVisible = false
        }
    }
    /**
     * Inflates the layout and publishes this fragment as the companion instance. It then wires
     * paging, builds the formatters and either starts the first page load or shows the login
     * prompt. The soft input mode follows the "advancetrade" switch.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.open_my_order_layout, container, false)

        commonclass = Commonclass()
        sharedPref = SharedPreference(activity as Context)
        instance = this

        gson = Gson()
        // Must run after mView is inflated, because the listener is attached with
        // mView!!.findViewById.
        openInitScrollListener()

        totalprecision = DecimalFormat("0.00000000")
        parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        formatter = SimpleDateFormat("dd.MM.yyyy HH:mm:aa")
        localTime =
            SimpleDateFormat("MMM dd, yyyy HH:mm aa", Locale.ENGLISH)

        slimitordersList = ArrayList()

        // The login state is stored as text and compared with "true". Any other value, including a
        // missing one, takes the logged-out branch.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<View>(R.id.open_my_order_login).visibility = View.GONE
            mView!!.findViewById<View>(R.id.noopenorders_my_login).visibility = View.GONE
            // Emptying the shared list here means rows from an earlier screen are not shown while
            // the first page is in flight. The count of 0 also makes the response clear the list
            // again.
            MarketTradeHomeFragment.getGlobal_openordersList().clear()
            getOpenOrdersdata(0)
        } else {
            // Logged out: the login button and message are shown, and the spinner and list are
            // hidden, so no request is made.
            mView!!.findViewById<View>(R.id.open_my_order_login).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.noopenorders_my_login).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility = View.GONE
            mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                View.GONE
        }

        // Opens LoginActivity. This fragment does not reload afterwards; the next onCreateView
        // checks the login state again.
        mView!!.findViewById<View>(R.id.open_my_order_login)
            .setOnClickListener { startActivity(Intent(activity as Context, LoginActivity::class.java)) }


        // to prevent background touch
        mView!!.findViewById<View>(R.id.full_layout_my).setOnClickListener { }

        // With the advance trade switch at "1", the window is not resized for the keyboard. Any
        // other value resizes it.
        if (sharedPref!!.getSwitchData("advancetrade")
                .equals("1")
        ) {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        } else {
            requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        return mView
    }


    /**
     * Pages the list when the NestedScrollView reaches its bottom, that is, when scrollY equals
     * child height minus viewport height. For example, a 2400 px child in a 1600 px viewport
     * triggers at scrollY 800. loadUpdate stops repeat triggers, and after a one-second delay the
     * request uses the current list size as its offset, so 20 loaded rows ask from 20.
     */
    private fun openInitScrollListener() {
        mView!!.findViewById<NestedScrollView>(R.id.openmyorderslayout).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                if (loadUpdate == true) {
                    mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                        View.VISIBLE
                    loadUpdate = false
                    // The Handler is created on the scroll callback's thread, which is the main
                    // thread, so the delayed call runs there.
                    Handler().postDelayed({
                        getOpenOrdersdata(MarketTradeHomeFragment.getGlobal_openordersList().size)
                    }, 1000)
                }
            }
        })
    }

    /**
     * Posts one page request. count is sent as "pagesize"; 0 means a fresh load, and the scroll
     * listener passes the current list size. While the request runs, the full_layout_my overlay
     * covers the screen and the scroll view is disabled. The response appends rows, removes
     * repeats, updates the record total and the count badge, and refreshes price dots and trade
     * screens for orders on the current pair.
     */
    fun getOpenOrdersdata(count: Int) {

        try {
            mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = false
            mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = false
            val jsonBody = JSONObject()
            jsonBody.put("token", sharedPref!!.getToken("token"))
            jsonBody.put("user_id", sharedPref!!.getID("loginId"))
            jsonBody.put("pagesize", count)
            jsonBody.put("type", "android")
            jsonBody.put("pair_name", "")
            // The loader dialog is shown only when the "myorders" tab is current and this fragment
            // is visible. The response and error listeners use the same test when closing it.
            if (MarketTradeHomeFragment.getFragment_position().equals("myorders") && isFragmentVisible) {
                commonclass!!.loaderViewdd(mcontext!!)
            }
            // The error listener does not reissue the request. It hides the overlay, re-enables
            // the scroll view and sets loadUpdate back to true, so a later bottom scroll can ask
            // for the page again.
            val myreq: StringRequest = object : StringRequest(Method.POST,
                Api.allopenOrders_Pagination, Response.Listener<String> { response ->
                    try {
                        // A body that is not valid JSON throws here, and the catch block below
                        // restores the overlay, the scroll view and loadUpdate.
                        val jsonobj = JSONObject(response)
                        if (MarketTradeHomeFragment.getFragment_position().equals("myorders") && isFragmentVisible) {
                            commonclass!!.clossDialogue(mcontext!!)
                        }

                        // Runs before the status check, so a first-page call empties both shared
                        // lists even when the server reports a failure.
                        if (count == 0) {
                            MarketTradeHomeFragment.getGlobal_openordersList().clear()
                            MarketTradeHomeFragment.getUser_order_pricelist().clear()
                        }
                        // getJSONArray throws when "data" is missing or not an array, which sends
                        // the response to the catch block.
                        val data = jsonobj.getJSONArray("data")

                        if (jsonobj.optString("status").equals("true")) {

                            // The order book screen marks itself "loaded" in preferences. Only
                            // then is its instance asked to reload its own open orders.
                            if (sharedPref!!.getChart("Tradeordersfragment")
                                    .equals("loaded")
                            ) {
                                TradeOrdersFragment.getInstance().getOpenOrdersdata()
                            }



                            if (data.length() > 0) {
                                Log.d(
                                    "getOpenOrdersdataIF",
                                    data.length().toString()
                                )
                                // recordsTotal is parsed with toInt, so a missing or non-numeric
                                // value throws a NumberFormatException, which the catch block
                                // handles.
                                MarketTradeHomeFragment.setOpen_recordsTotal(
                                    jsonobj.optString(
                                        "recordsTotal"
                                    ).toInt()
                                )
                                mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                    View.GONE
                                mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                    View.VISIBLE

                                // Each order is turned into a row. Orders on the pair currently
                                // shown also feed the price list used for the order book marks.
                                for (i in 0 until data.length()) {
                                    val ob = data.optJSONObject(i)
                                    open_amount = ob.optString("amount")
                                    remainingAmount = ob.optString("remainingAmount")
                                    val total = ob.optString("total")
                                    val type = ob.optString("type")
                                    val datetime = ob.optString("antime")
                                    val price = ob.optString("price")
                                    val tradeid = ob.optString("trade_id")
                                    partialPercentage = ob.optString("filledpercentage")
                                    val pairname = ob.optString("pair_name")

                                    // Only orders whose pair equals
                                    // MarketTradeHomeFragment.getPairs() add a price mark.
                                    if (pairname.equals(MarketTradeHomeFragment.getPairs())) {
                                        // The price is rounded to the pair's price length. With a
                                        // length of "4", a price of 0.123456 becomes "0.1235".
                                        user_price = String.format(
                                            "%." + MarketTradeHomeFragment.getPrice_length() + "f",
                                            ob.optString("price").toDouble()
                                        )

                                        // The price is added, then the list is rebuilt from a
                                        // LinkedHashSet. This drops repeats equal under
                                        // OrderPrice's equals and keeps the list object the same.
                                        MarketTradeHomeFragment.getUser_order_pricelist().add(
                                            OrderPrice(
                                                user_price!!,
                                                type
                                            )
                                        )

                                        priceSet =
                                            LinkedHashSet(MarketTradeHomeFragment.getUser_order_pricelist())
                                        MarketTradeHomeFragment.getUser_order_pricelist().clear()
                                        MarketTradeHomeFragment.getUser_order_pricelist().addAll(priceSet)

                                        // The de-duplicated list is stored as Gson JSON under
                                        // "userorders", so other screens can read the marks from
                                        // preferences.
                                        val jsonUserList = gson!!.toJson(MarketTradeHomeFragment.getUser_order_pricelist())
                                        sharedPref!!.setChart(
                                            "userorders",
                                            jsonUserList
                                        )

                                        // Both dot values are reset to "0" and the stored buy and
                                        // sell dots are emptied for every order on the current
                                        // pair.
                                        MarketTradeHomeFragment.setUser_sell_dot("0")
                                        MarketTradeHomeFragment.setUser_buy_dot("0")
                                        sharedPref!!.setPriceDot("buy_dot", "")
                                        sharedPref!!.setPriceDot("sell_dot", "")

                                        // Order book adapters are refreshed only when that screen
                                        // is loaded and its list for the side is not empty, so the
                                        // new marks are drawn.
                                        if (sharedPref!!.getChart("Tradeordersfragment")
                                                .equals("loaded")
                                        ) {
                                            if (TradeOrdersFragment.getInstance().tradeorderBuylist!!.size > 0) {
                                                TradeOrdersFragment.getInstance().marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            }
                                            if (TradeOrdersFragment.getInstance().tradeorderSelllist!!.size > 0) {
                                                TradeOrdersFragment.getInstance().marketTradeAdaptersell!!.notifyDataSetChanged()
                                            }
                                        }

                                        // With the advance trade switch at "1", TradeFragment's
                                        // buy and sell adapters are refreshed the same way,
                                        // through its companion instance.
                                        if (sharedPref!!.getSwitchData("advancetrade")
                                                .equals("1")
                                        ) {
                                            if (TradeFragment.getInstance().tradeorderBuylist!!.size > 0) {
                                                TradeFragment.getInstance().marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            }

                                            if (TradeFragment.getInstance().tradeorderSelllist!!.size > 0) {
                                                TradeFragment.getInstance().marketTradeAdaptersell!!.notifyDataSetChanged()
                                            }
                                        }
                                    }

                                    // Every order in the page becomes a row, whatever its pair.
                                    // The row carries a "Cancel" status, an "OpenOrders" type,
                                    // blank fee, stop price and fee symbol, and a "0" tds fee.
                                    MarketTradeHomeFragment.getGlobal_openordersList().add(
                                        AllOpenordersModel(
                                            remainingAmount!!,
                                            open_amount!!,
                                            price,
                                            total.toString(),
                                            type,
                                            datetime,
                                            "Cancel",
                                            tradeid,
                                            "OpenOrders",
                                            pairname,
                                            "",
                                            "",
                                            "",
                                            "0",
                                            partialPercentage!!
                                        )
                                    )


                                }

                                if (sharedPref!!.getSwitchData("advancetrade")
                                        .equals("1")
                                ) {
                                    if (MarketTradeHomeFragment.getTrade_fragment_status() == "1") {
                                    }
                                }


                                // to avoid duplicate elements in list
                                set = LinkedHashSet(MarketTradeHomeFragment.getGlobal_openordersList())
                                // The list is cleared and refilled in place rather than replaced,
                                // so the adapter built from it sees the de-duplicated contents.
                                MarketTradeHomeFragment.getGlobal_openordersList().clear()
                                MarketTradeHomeFragment.getGlobal_openordersList().addAll(set)
                                // The spinner stays visible while rows remain on the server. For
                                // example, 20 loaded of 35 shows it, which tells the user another
                                // bottom scroll will load more.
                                if (MarketTradeHomeFragment.getGlobal_openordersList().size < MarketTradeHomeFragment.getOpen_recordsTotal()) {
                                    mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                        View.VISIBLE
                                }

                                // Reopens paging for the next bottom scroll.
                                loadUpdate = true

                                mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.GONE
                                mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = true
                                mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = true

                                // The count badge on the parent screen shows the server total, not
                                // the number of rows loaded so far.
                                TradeMyordersFragment.getInstance().getInstance()
                                    .updateOpenCount(MarketTradeHomeFragment.getOpen_recordsTotal())

                            } else {
                                // An empty page means no open orders. The empty message is shown,
                                // the price marks and dots are cleared, "userorders" is set to the
                                // JSON of an empty list, and the total and badge go to 0.
                                loadUpdate = true
                                Log.d(
                                    "getOpenOrdersdataELSE",
                                    data.length().toString()
                                )
                                mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                    View.GONE
                                mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                    View.VISIBLE
                                mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                    View.GONE

                                MarketTradeHomeFragment.getUser_order_pricelist().clear()

                                MarketTradeHomeFragment.setUser_sell_dot("0")
                                MarketTradeHomeFragment.setUser_buy_dot("0")
                                sharedPref!!.setPriceDot("buy_dot", "")
                                sharedPref!!.setPriceDot("sell_dot", "")

                                val jsonNewpricelist =
                                    gson!!.toJson(MarketTradeHomeFragment.getUser_order_pricelist())
                                sharedPref!!.setChart("userorders", jsonNewpricelist)

                                TradeMyordersFragment.getInstance().getInstance()
                                    .updateOpenCount(0)
                                MarketTradeHomeFragment.setOpen_recordsTotal(0)
                                MarketTradeHomeFragment.getUser_order_pricelist().clear()
                                mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.GONE
                                mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = true
                                mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = true
                            }
                            println("AdapterNotified------->$adapterNotified")
                            // The first successful response attaches an adapter built from the
                            // shared list. Later responses only notify that adapter.
                            if (adapterNotified) {
                                Log.d(
                                    "tradeOpenOrders",
                                    "size" + MarketTradeHomeFragment.getGlobal_openordersList().size
                                )
                                // Lists longer than 10 rows go through notifyLatest, and shorter
                                // ones through notify. Both receive the shared list.
                                if (MarketTradeHomeFragment.getGlobal_openordersList().size > 10) {
                                    openadapter!!.notifyLatest(MarketTradeHomeFragment.getGlobal_openordersList())
                                } else {
                                    openadapter!!.notify(MarketTradeHomeFragment.getGlobal_openordersList())

                                }
                            } else {
                                // The adapter receives the shared list and this fragment.
                                openadapter = OpenOrdersAdapter(
                                    MarketTradeHomeFragment.getGlobal_openordersList(),
                                    requireContext(),
                                    this@My_open_order_fragment
                                )
                                mView!!.findViewById<RecyclerView>(R.id.open_my_order_recyclerview)
                                    .adapter = openadapter
                                // Nested scrolling is turned off so the outer NestedScrollView
                                // does the scrolling, and its bottom check in
                                // openInitScrollListener drives paging.
                                ViewCompat.setNestedScrollingEnabled(
                                    mView!!.findViewById<RecyclerView>(
                                        R.id.open_my_order_recyclerview
                                    ), false
                                )
                                adapterNotified = true
                            }


                        } else {
                            // A status other than "true" leaves the lists as they are, apart from
                            // the clear done above for count 0. It removes the overlay and reopens
                            // paging.
                            loadUpdate = true
                            mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                View.GONE
                            mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.GONE
                            mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = true
                            mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = true
                        }
                        if (MarketTradeHomeFragment.getFragment_position().equals("myorders")) {

                        }
                    } catch (e: Exception) {
                        // Parsing or UI errors restore the same state as a failed status. Here the
                        // dialog is closed whenever the tab is "myorders", without the visibility
                        // test.
                        loadUpdate = true
                        mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.GONE
                        mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = true
                        mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = true
                        if (MarketTradeHomeFragment.getFragment_position().equals("myorders")) {
                            commonclass!!.clossDialogue(mcontext!!)
                        }
                    }
                }, Response.ErrorListener {
                    loadUpdate = true
                    mView!!.findViewById<View>(R.id.full_layout_my).visibility = View.GONE
                    mView!!.findViewById<View>(R.id.openmyorderslayout).isEnabled = true
                    mView!!.findViewById<View>(R.id.openmyorderslayout).isClickable = true
                    // Closed under the same tab and visibility test that opened it.
                    if (MarketTradeHomeFragment.getFragment_position().equals("myorders") && isFragmentVisible) {
                        commonclass!!.clossDialogue(mcontext!!)
                    }
                }) {
                // The request body is the JSON object encoded as UTF-8 bytes.
                override fun getBody(): ByteArray { // body is parameters
                    return jsonBody.toString().toByteArray(StandardCharsets.UTF_8)
                }
            }
            // Arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
            myreq.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
            // One request queue is created on first use and reused for later calls.
            if (openOrdersQueue == null) {
                openOrdersQueue = Volley.newRequestQueue(mcontext)
            }
            openOrdersQueue!!.add(myreq)

        } catch (e: Exception) {
            // An exception while the request is being built, for example with a null view or
            // preferences, is only logged, and no request is queued.
            Log.d("TAG", "getOpenOrdersdata: NULL")
        }

    }


    /**
     * Connects the socket and emits "giveUserBalance" with the current socket pair and user id. It
     * then listens for "getUserOrderBookStatus" to update single orders in place. A "filled"
     * status removes the matching row, lowers the total and refreshes TradeFragment and the
     * wallet. Any other status rewrites the row's remaining amount and filled percentage. An empty
     * event clears the list view and every price mark.
     */
    fun connectliqOpenSocket() {
        try {
            // A null socket throws here and the outer catch ends the call, so the later null
            // checks only matter once this line has passed.
            mSocket!!.connect()
            tradeOpenJson = JSONObject()
            tradeOpenJson!!.put(
                "pair",
                 MarketTradeHomeFragment.getSocket_pair()
            )
            tradeOpenJson!!.put("user_id", sharedPref!!.getID("loginId"))
            if (mSocket != null) {
                mSocket!!.emit("giveUserBalance", tradeOpenJson)
            }

            if (mSocket != null) {
                // Any listener left from an earlier call is removed before on() adds this one, and
                // off() in onStop removes it as well. Events arrive off the main thread, so all view
                // work is posted to the UI thread, and events that come in after the fragment is
                // detached from its activity are skipped.
                mSocket!!.off("getUserOrderBookStatus")
                mSocket!!.on("getUserOrderBookStatus") { args ->
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            try {
                                // Each event is expected to carry one JSONObject describing one
                                // order. A non-object payload fails the cast and the catch drops
                                // the event.
                                if (args[0] != null) {
                                    val response = args[0] as JSONObject

                                    if (response.length() > 0) {
                                        mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                            View.GONE
                                        mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                            View.VISIBLE

                                        for (i in 0 until response.length()) {
                                            filledAmount =
                                                response.optString("filledAmount")
                                            remainingAmount =
                                                response.optString("remainingAmount")
                                            pair_name = response.optString("pair_name")
                                            status = response.optString("status")
                                            trade_id = response.optString("trade_id")
                                            type = response.optString("type")
                                            filledpercentage =
                                                response.optString("filledpercentage")

                                            // Indices are walked from the end, so removeAt(j) does
                                            // not shift the rows still to be checked. A row
                                            // matches only when both trade_id and order type
                                            // agree.
                                            for (j in MarketTradeHomeFragment.getGlobal_openordersList().indices.reversed()) {
                                                if (trade_id!!.equals(
                                                        MarketTradeHomeFragment.getGlobal_openordersList()[j].id
                                                    ) && type.equals(MarketTradeHomeFragment.getGlobal_openordersList()[j].ordertype)
                                                ) {
                                                    // Fully filled: the row is removed and the total
                                                    // drops by one, for example from 12 to 11. The badge
                                                    // is updated and TradeFragment reloads its open
                                                    // orders.
                                                    if (status.equals("filled")) {
                                                        MarketTradeHomeFragment.getGlobal_openordersList()
                                                            .removeAt(j)
                                                        openadapter!!.notify(
                                                            MarketTradeHomeFragment.getGlobal_openordersList()
                                                        )
                                                        MarketTradeHomeFragment.setOpen_recordsTotal(
                                                            MarketTradeHomeFragment.getOpen_recordsTotal() - 1
                                                        )
                                                        TradeMyordersFragment.getInstance()
                                                            .getInstance().updateOpenCount(
                                                                MarketTradeHomeFragment.getOpen_recordsTotal()
                                                            )
                                                        val tradeFragment =
                                                            TradeFragment.getInstance()
                                                        tradeFragment.getOpenOrdersdata()

                                                        // refresh the wallet balance
                                                        val fragment = parentFragment as TradeMyordersFragment?
                                                        fragment!!.updateWallet()
                                                    } else {
                                                        // Partly filled: the row is replaced by a copy with
                                                        // the event's remaining amount and filled
                                                        // percentage; every other field is kept from the old
                                                        // row.
                                                        MarketTradeHomeFragment.getGlobal_openordersList()[j] =
                                                            AllOpenordersModel(
                                                                remainingAmount!!,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].amount,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].price,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].total,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].ordertype,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].time,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].status,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].id,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].type,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].pairs,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].fees,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].stopprice,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].feeSymbol,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[j].tds_fee,
                                                                filledpercentage!!,
                                                            )

                                                        // refresh the wallet balance
                                                        val fragment = parentFragment as TradeMyordersFragment?
                                                        fragment!!.updateWallet()
                                                        openadapter!!.notify(
                                                            MarketTradeHomeFragment.getGlobal_openordersList()
                                                        )

                                                    }
                                                }
                                            }
                                        }
                                        // If the last row was removed, the empty message replaces
                                        // the list and the spinner is hidden.
                                        if (MarketTradeHomeFragment.getGlobal_openordersList().size == 0) {
                                            mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                                View.VISIBLE
                                            mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                                View.GONE
                                            mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                                View.GONE
                                        }

                                    } else {
                                        // An event object with no keys is read as no open orders
                                        // left. The view switches to the empty message, the dots
                                        // and price marks are reset, and both trade screens redraw
                                        // their order book.
                                        mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                            View.VISIBLE
                                        mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                            View.GONE
                                        mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                            View.GONE
                                        MarketTradeHomeFragment.setUser_sell_dot("0")
                                        MarketTradeHomeFragment.setUser_buy_dot("0")

                                        sharedPref!!.setPriceDot("buy_dot", "")
                                        sharedPref!!.setPriceDot("sell_dot", "")

                                        MarketTradeHomeFragment.getUser_order_pricelist()
                                            .clear()
                                        // "userorders" is first set to an empty string and then
                                        // overwritten with the JSON of the empty list, so the
                                        // stored value ends as "[]".
                                        sharedPref!!.setChart("userorders", "")

                                        val jsonNewpricelist = gson!!.toJson(
                                            MarketTradeHomeFragment.getUser_order_pricelist()
                                        )
                                        sharedPref!!.setChart("userorders", jsonNewpricelist)

                                        /*This is for adapter update userordesList Global*/
                                        if (sharedPref!!.getChart("Tradeordersfragment")
                                                .equals("loaded")
                                        ) {
                                            // Only redrawn when the order book screen has marked
                                            // itself "loaded"; TradeFragment is redrawn in every
                                            // case.
                                            TradeOrdersFragment.getInstance()
                                                .notifyAdapters()
                                        }
                                        TradeFragment.getInstance()
                                            .notifyAdapters()


                                    }


                                }
                            } catch (e: Exception) {
                            }

                        }
                    }

                }

            }
        } catch (e: Exception) {

        }
    }


    /**
     * Same flow as connectliqOpenSocket, but it emits "p2pconnection". It scans the list forward
     * and stops after a removal. When fewer than five rows are left after a fill, it reloads the
     * first page.
     */
    fun connectp2pOpenSocket() {
        try {
            mSocket!!.connect()
            tradeOpenJson = JSONObject()
            tradeOpenJson!!.put(
                "pair",
                MarketTradeHomeFragment.getSocket_pair()
            )
            tradeOpenJson!!.put("user_id", sharedPref!!.getID("loginId"))
            if (mSocket != null) {
                mSocket!!.emit("p2pconnection", tradeOpenJson)
            }

            if (mSocket != null) {
                mSocket!!.off("getUserOrderBookStatus")
                mSocket!!.on("getUserOrderBookStatus") { args ->
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            try {
                                if (args[0] != null) {
                                    val response = args[0] as JSONObject

                                    if (response.length() > 0) {
                                        mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                            View.GONE
                                        mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                            View.VISIBLE

                                        for (i in 0 until response.length()) {
                                            filledAmount =
                                                response.optString("filledAmount")
                                            remainingAmount =
                                                response.optString("remainingAmount")
                                            pair_name = response.optString("pair_name")
                                            status = response.optString("status")
                                            trade_id = response.optString("trade_id")
                                            type = response.optString("type")
                                            filledpercentage =
                                                response.optString("filledpercentage")
                                            // The event's pair name is split on "/". "ABC/XYZ"
                                            // gives "ABC" and "XYZ". A name without "/" makes
                                            // index 1 throw, and the catch drops the whole event.
                                            var newpairname = pair_name!!.split("/").toTypedArray()
                                            from_name = newpairname[0]
                                            to_name = newpairname[1]
                                            // Forward scan. After a removal the loop breaks, so no
                                            // shifted index is read. A partial fill does not
                                            // break, so later rows with the same id and type are
                                            // rewritten too.
                                            for (k in 0 until MarketTradeHomeFragment.getGlobal_openordersList().size) {
                                                if (trade_id!!.equals(
                                                        MarketTradeHomeFragment.getGlobal_openordersList()[k].id
                                                    ) && type.equals(MarketTradeHomeFragment.getGlobal_openordersList()[k].ordertype)
                                                ) {

                                                    if (status.equals("filled")) {

                                                        MarketTradeHomeFragment.getGlobal_openordersList()
                                                            .removeAt(k)
                                                        openadapter!!.notify(
                                                            MarketTradeHomeFragment.getGlobal_openordersList()
                                                        )

                                                        MarketTradeHomeFragment.setOpen_recordsTotal(
                                                            MarketTradeHomeFragment.getOpen_recordsTotal() - 1
                                                        )
                                                        TradeMyordersFragment.getInstance()
                                                            .getInstance().updateOpenCount(
                                                                MarketTradeHomeFragment.getOpen_recordsTotal()
                                                            )
                                                        val tradeFragment =
                                                            TradeFragment.getInstance()
                                                        tradeFragment.getOpenOrdersdata()

                                                        // With fewer than five rows left, the list is
                                                        // emptied and the first page is fetched again. For
                                                        // example, 4 remaining rows trigger a reload and 5
                                                        // do not.
                                                        if (MarketTradeHomeFragment.getGlobal_openordersList().size < 5) {
                                                            MarketTradeHomeFragment.getGlobal_openordersList()
                                                                .clear()
                                                            open_count = 0
                                                            getOpenOrdersdata(open_count)
                                                        }
                                                        if (type.equals("buy")) {
                                                        } else {

                                                        }


                                                        // refresh the wallet balance
                                                        val fragment = parentFragment as TradeMyordersFragment?
                                                        fragment!!.updateWallet()

                                                        // refresh the open orders of the trade screen
                                                        val tradefragment = TradeFragment.getInstance()
                                                        tradefragment.getOpenOrdersdata()
                                                        // Stops the scan, because the removal changed the
                                                        // list size the loop range was computed from.
                                                        break
                                                    } else {
                                                        MarketTradeHomeFragment.getGlobal_openordersList()[k] =
                                                            AllOpenordersModel(
                                                                remainingAmount!!,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].amount,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].price,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].total,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].ordertype,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].time,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].status,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].id,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].type,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].pairs,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].fees,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].stopprice,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].feeSymbol,
                                                                MarketTradeHomeFragment.getGlobal_openordersList()[k].tds_fee,
                                                                filledpercentage!!,
                                                            )

                                                        // refresh the wallet balance
                                                        val fragment = parentFragment as TradeMyordersFragment?
                                                        fragment!!.updateWallet()
                                                        openadapter!!.notify(
                                                            MarketTradeHomeFragment.getGlobal_openordersList()
                                                        )

                                                    }
                                                }
                                            }
                                        }
                                        if (MarketTradeHomeFragment.getGlobal_openordersList().size == 0) {
                                            mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                                View.VISIBLE
                                            mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                                View.GONE
                                            mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                                View.GONE
                                        }

                                    } else {
                                        mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility =
                                            View.VISIBLE
                                        mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                                            View.GONE
                                        mView!!.findViewById<View>(R.id.open_my_order_progressBar).visibility =
                                            View.GONE
                                        MarketTradeHomeFragment.setUser_sell_dot("0")
                                        MarketTradeHomeFragment.setUser_buy_dot("0")

                                        sharedPref!!.setPriceDot("buy_dot", "")
                                        sharedPref!!.setPriceDot("sell_dot", "")

                                        MarketTradeHomeFragment.getUser_order_pricelist()
                                            .clear()
                                        sharedPref!!.setChart("userorders", "")

                                        val jsonNewpricelist = gson!!.toJson(
                                            MarketTradeHomeFragment.getUser_order_pricelist()
                                        )
                                        sharedPref!!.setChart("userorders", jsonNewpricelist)

                                        /*This is for adapter update userordesList Global*/
                                        if (sharedPref!!.getChart("Tradeordersfragment")
                                                .equals("loaded")
                                        ) {
                                            TradeOrdersFragment.getInstance()
                                                .notifyAdapters()
                                        }
                                        TradeFragment.getInstance()
                                            .notifyAdapters()

                                    }


                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Subscribes this fragment to two KBus events. OpenOrderHistory carries a new, changed or
     * finished order, with the operator choosing the action. CancelOrderHistory carries a
     * cancelled order id. onStop unsubscribes this fragment, so events are handled only between
     * onResume and onStop.
     */
    override fun onResume() {
        super.onResume()
        try {
            KBus.subscribe<OpenOrderHistory>(this) { openOrderHistory ->
                open_amount = openOrderHistory.amount
                remainingAmount = openOrderHistory.remainingAmount
                val total = openOrderHistory.total
                val ordertype = openOrderHistory.ordertype
                val datetime = openOrderHistory.time
                val price = openOrderHistory.price
                val tradeid = openOrderHistory.id
                partialPercentage = openOrderHistory.percentage
                val pairnames = openOrderHistory.pairs
                val operator = openOrderHistory.operator
                val count = openOrderHistory.count
                // The event's count is stored in the companion total as an Int; text that is not a
                // number throws.
                open_recordsTotal = count.toInt()
                // Operator "10" inserts a row, "20" updates one and "30" removes one. Other values
                // change nothing apart from the companion total set above.
                when (operator) {
                    "10" -> {
                        TradeFragment.getInstance().notifyAdapters()
                        // Inserted at index 0, so a new order appears at the top. The total and
                        // badge rise by one.
                        MarketTradeHomeFragment.getGlobal_openordersList().add(0,
                            AllOpenordersModel(remainingAmount!!,
                                open_amount!!,
                                price,
                                total.toString(),
                                ordertype,
                                datetime,
                                "Cancel",
                                tradeid,
                                "OpenOrders",
                                pairnames,
                                "",
                                "",
                                "",
                                "0",
                                partialPercentage!!))
                        MarketTradeHomeFragment.setOpen_recordsTotal(
                            MarketTradeHomeFragment.getOpen_recordsTotal() + 1
                        )
                        TradeMyordersFragment.getInstance()
                            .getInstance().updateOpenCount(
                            MarketTradeHomeFragment.getOpen_recordsTotal()
                        )
                        // The safe call skips the refresh while no page has loaded and the adapter
                        // does not exist yet.
                        openadapter?.notify(MarketTradeHomeFragment.getGlobal_openordersList())
                        nodatafound()
                    }

                    "20" -> {
                        // The first row with the same id and order type gets the event's remaining
                        // amount and percentage, and the scan stops there.
                        for (k in 0 until MarketTradeHomeFragment.getGlobal_openordersList().size) {
                            if (tradeid!!.equals(MarketTradeHomeFragment.getGlobal_openordersList()[k].id) && ordertype.equals(
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].ordertype
                                )
                            ) {
                                MarketTradeHomeFragment.getGlobal_openordersList()[k] = AllOpenordersModel(
                                    remainingAmount!!,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].amount,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].price,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].total,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].ordertype,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].time,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].status,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].id,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].type,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].pairs,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].fees,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].stopprice,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].feeSymbol,
                                    MarketTradeHomeFragment.getGlobal_openordersList()[k].tds_fee,
                                    partialPercentage!!,
                                )
                                openadapter!!.notify(MarketTradeHomeFragment.getGlobal_openordersList())
                                break
                            }
                        }
                        nodatafound()
                    }

                    "30" -> {
                        // Matching here is by id alone, and only the first match is removed. The
                        // total and badge drop by one only when a row was found.
                        var openOrderModel: AllOpenordersModel? = null
                        for (openOrderModelItr in MarketTradeHomeFragment.getGlobal_openordersList()) {
                            if (openOrderModelItr.id == tradeid) {
                                openOrderModel = openOrderModelItr
                                break
                            }
                        }
                        if (openOrderModel != null) {
                            MarketTradeHomeFragment.getGlobal_openordersList().remove(openOrderModel)
                            MarketTradeHomeFragment.setOpen_recordsTotal(
                                MarketTradeHomeFragment.getOpen_recordsTotal() - 1
                            )
                            TradeMyordersFragment.getInstance()
                                .getInstance().updateOpenCount(
                                    MarketTradeHomeFragment.getOpen_recordsTotal()
                                )
                            openadapter!!.notify(MarketTradeHomeFragment.getGlobal_openordersList())
                        }
                        // With more than five rows left, the list is emptied and fetched again
                        // from offset 0. For example, 8 remaining rows trigger a reload and 3 are
                        // kept as they are.
                        if (MarketTradeHomeFragment.getGlobal_openordersList().size > 5) {
                            MarketTradeHomeFragment.getGlobal_openordersList().clear()
                            open_count = 0
                            getOpenOrdersdata(open_count)
                        }
                        nodatafound()
                    }
                }
            }

            // Removes the row whose id equals the cancelled id. If that empties the list while the
            // total says rows remain, the first page is fetched again. For example, with 1 of 7
            // loaded, a cancel leaves 0 rows and a total of 6, so a reload follows.
            KBus.subscribe<CancelOrderHistory>(this) { cancelOrderHistory ->
                Log.d("cancelid", " KBus: " + cancelOrderHistory.cancelId)
                var openOrderModel: AllOpenordersModel? = null
                for (openOrderModelItr in MarketTradeHomeFragment.getGlobal_openordersList()) {
                    if (openOrderModelItr.id == cancelOrderHistory.cancelId) {
                        openOrderModel = openOrderModelItr
                        break
                    }
                }
                if (openOrderModel != null) {
                    MarketTradeHomeFragment.getGlobal_openordersList().remove(openOrderModel)
                    MarketTradeHomeFragment.setOpen_recordsTotal(
                        MarketTradeHomeFragment.getOpen_recordsTotal() - 1
                    )
                    TradeMyordersFragment.getInstance()
                        .getInstance().updateOpenCount(
                            MarketTradeHomeFragment.getOpen_recordsTotal()
                        )
                    openadapter!!.notify(MarketTradeHomeFragment.getGlobal_openordersList())
                }
                if (MarketTradeHomeFragment.getGlobal_openordersList().size == 0 && MarketTradeHomeFragment.getOpen_recordsTotal() > 0) {
                    open_count = 0
                    getOpenOrdersdata(open_count)
                }
                nodatafound()
            }
        } catch (e: Exception) {

        }


    }

    /**
     * Starts true and is updated by setUserVisibleHint. It decides whether getOpenOrdersdata shows
     * and closes the loader dialog.
     */
    var isFragmentVisible = true

    /**
     * Hiding disconnects the socket if it is connected. Showing reconnects it: a liq value of "0"
     * uses the p2p variant, and "1" or any other value uses the liq variant. Each connect replaces
     * its "getUserOrderBookStatus" listener.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            if (hidden) {
                if (mSocket!!.connected()) {
                    mSocket!!.disconnect()
                }
            } else {
                if (MarketTradeHomeFragment.getLiq().equals("1")) {
                    connectliqOpenSocket()
                } else if (MarketTradeHomeFragment.getLiq().equals("0")) {
                    connectp2pOpenSocket()
                } else {
                    connectliqOpenSocket()
                }
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Stops the page request queue and drops the reference. A later getOpenOrdersdata call on this
     * instance would build a new queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        openOrdersQueue?.stop()
        openOrdersQueue = null
    }


    /**
     * Unsubscribes from KBus first. For a logged-in user with a connected socket, it disconnects
     * and removes every listener. If the socket is already disconnected, listeners stay until the
     * next connect method replaces the one for "getUserOrderBookStatus".
     */
    override fun onStop() {
        super.onStop()
        try {
            KBus.unsubscribe(this)
            Log.d("new_tradddz", "onStop")
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (mSocket!!.connected()) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                }
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Posts a cancel for one order and shows the server's message as a toast. The pair's "/"
     * becomes "_", so "ABC/XYZ" is sent as "ABC_XYZ". The current liq value goes with it. The row
     * itself is not removed here; removals happen in the KBus and socket handlers.
     */
    fun cacelTrade(id: String, type: String, pair: String, to_name: String, from_name: String) {
        commonclass!!.loaderViewdd(requireActivity())
        val changedpair = pair.replace("/", "_")

        val jsonBody = JSONObject()
        jsonBody.put("trade_id", id)
        jsonBody.put("user_id", sharedPref!!.getID("loginId"))
        jsonBody.put("token", sharedPref!!.getToken("token"))
        jsonBody.put("pair_name", changedpair)
        jsonBody.put(
            "liq_type", MarketTradeHomeFragment.getLiq()
        )
        // The empty JSONObject given to the constructor is not what is sent, because getBody below
        // returns jsonBody.
        val myreq: JsonObjectRequest = object : JsonObjectRequest(Method.POST,
            Api.CANCEL, JSONObject(), Response.Listener { response ->
                if (response != null && activity != null) {
                    try {
                        commonclass!!.clossDialogue(requireActivity())
                        val status = response.optString("status")
                        // getString throws when "responseCode" is missing, which skips the toast
                        // and only closes the dialog in the catch block.
                        val responsecode =
                            response.getString("responseCode")


                        val responsemessage = response.optString("message")
                        Toast.makeText(requireActivity(), responsemessage, Toast.LENGTH_LONG)
                            .show()


                    } catch (e: Exception) {
                        commonclass!!.clossDialogue(requireActivity())
                    }
                }
            }, Response.ErrorListener { if (activity != null) commonclass!!.clossDialogue(requireActivity()) }) {
            override fun getBody(): ByteArray {
                // Kotlin's toByteArray without an argument encodes as UTF-8.
                return jsonBody.toString().toByteArray()
            }
        }
        myreq.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // Goes through the queue that Appclass provides, not openOrdersQueue, so onDestroy does
        // not stop it.
        Appclass.queue(requireContext()).add(myreq)
    }


    /**
     * Shows the list when the shared list has rows and the empty message otherwise. The spinner is
     * left as it is.
     */
    fun nodatafound() {
        if (MarketTradeHomeFragment.getGlobal_openordersList().size > 0) {
            mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility = View.GONE
            mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                View.VISIBLE
        } else {
            mView!!.findViewById<TextView>(R.id.fundmyopen_nodata).visibility = View.VISIBLE
            mView!!.findViewById<View>(R.id.open_my_order_recyclerview).visibility =
                View.GONE
        }
    }

}
