package com.application.koinbazar.ui.markettrades.fragments

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.engineio.client.transports.WebSocket
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TradeOrdersFragment() : BaseFragment(), TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {

    /**
     * This is read once, when the fragment is constructed, so later changes to
     * MarketTradeHomeFragment.parampair do not reach the chart URL.
     */
    private val orderpairs = MarketTradeHomeFragment.parampair
    private var mView: View? = null

    private var sharedPref: SharedPreference? = null

    var runnable: Runnable? = null
    var handler: Handler? = null
    private val handler1: Handler = Handler()
    private var runnable1: Runnable? = null
    lateinit var webView: WebView

    private var mSocket: Socket? = null

    private var liq: String? = null
    private var jsonBody: JSONObject? = null
    private var randomString: String? = null
    private var tradeBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeSelllist: ArrayList<TradeorderSellModel>? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        getOpenOrdersdata()

    }

    override fun onDestroy() {
        super.onDestroy()
        removeHandler1()
        tradeBuylist!!.clear()
        tradeorderBuylist!!.clear()
        tradeSelllist!!.clear()
        tradeorderSelllist!!.clear()

        // onStop writes the same "destroyed" marker, so it is already set once the fragment stops.
        sharedPref!!.setChart("Tradeordersfragment", "destroyed")

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()
        try {
            sharedPref!!.setChart("Tradeordersfragment", "destroyed")

            // off() removes every listener on this socket before the reference is dropped. A null
            // socket throws here, and the catch absorbs it.
            if (mSocket!!.connected()) {
                mSocket!!.disconnect()
                mSocket!!.off()
                mSocket = null


            }
        } catch (e: Exception) {

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()

        try {
            val opts = IO.Options()
            opts.reconnection = true
            // After five failed reconnection attempts the client stops retrying.
            opts.reconnectionAttempts = 5

            // Only the WebSocket transport is used, so the client never starts with HTTP
            // long-polling.
            opts.transports = arrayOf(WebSocket.NAME)

            // Only liq "0" creates a socket here, on L2UPDATE_SOCKET. Every other value runs
            // liqAPICall, plus the matching book call for "1" or "2".
            if (MarketTradeHomeFragment.liq == "0") {
                mSocket = IO.socket(Api.L2UPDATE_SOCKET, opts)
                p2p_orderbook_api()
            } else {
                if (MarketTradeHomeFragment.liq == "1") {
                    setBuyPriceData()
                }
                if (MarketTradeHomeFragment.liq == "2") {
                    liq2OrderBook()
                }
                liqAPICall()
            }
            // When mSocket is still null, the !! throws and the catch skips the rest of this
            // method.
            if (mSocket!!.connected()) {
                mSocket!!.disconnect()
                mSocket!!.off()
            }

            // These checks read the fragment's own liq field, not MarketTradeHomeFragment.liq.
            if (liq == "0") {
                orderbookSocket()
            }
            if (liq == "1") {

            }
            if (liq == "2") {


            }
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * If disconnect throws, for example while mSocket is null, the catch still reconnects for the
     * current liq.
     */
    fun startHandler() {
        try {
            mSocket!!.disconnect()
            if (liq == "1") {
                conectSocket()
            }
            if (liq == "0") {
                orderbookSocket()
            }

        } catch (e: Exception) {

            if (liq == "1") {
                conectSocket()
            }
            if (liq == "0") {
                orderbookSocket()
            }


        }

    }

    /**
     * The first run comes 2 s after this call. Each run then reschedules itself, every 36.9 s for
     * liq "1" and every 26.9 s for liq "0", and any other liq value schedules nothing. handler
     * must already be set, or the !! throws inside the try and nothing is posted.
     */
    fun inithandler() {
        try {
            runnable = Runnable {
                try {
                    // With appmaintenance "1" the pending run is removed and the socket is
                    // disconnected instead of reconnected.
                    if (MarketTradeHomeFragment.appmaintenance == "1") {
                        removeHandler()
                        mSocket!!.disconnect()
                    } else {

                        mSocket!!.disconnect()

                        if (liq == "1") {
                            conectSocket()
                        }
                        if (liq == "0") {
                            orderbookSocket()
                        }


                    }

                } catch (e: Exception) {

                    if (liq == "1") {
                        conectSocket()
                    }
                    if (liq == "0") {
                        orderbookSocket()
                    }
                }
                // Rescheduling sits outside the try, so a failed reconnect still repeats on the
                // next cycle.
                if (liq == "1") {
                    handler!!.postDelayed(
                            runnable!!,
                            36900L
                    )
                }
                if (liq == "0") {
                    handler!!.postDelayed(
                            runnable!!,
                            26900L
                    )
                }

            }

            if (liq == "1") {
                handler!!.postDelayed(
                        runnable!!,
                        2000L
                )
            }

            if (liq == "0") {
                handler!!.postDelayed(
                        runnable!!,
                        2000L
                )
            }

        } catch (e: Exception) {


        }
    }


    /**
     * Only the pending runnable is removed. An exception, such as from a null handler, is
     * swallowed.
     */
    fun removeHandler() {

        try {

            if (runnable != null) {
                handler!!.removeCallbacks(runnable!!)
            }

        } catch (e: Exception) {
        }

    }



    fun viewMarketdepth() {

        // The two buttons swap places. Showing depth hides the order list and this button and
        // reveals "allorders", and "allorders" reverses that. The chart reloads each time depth is
        // shown.
        mView!!.findViewById<LinearLayout>(R.id.marketdepth).setOnClickListener {
            mView!!.findViewById<LinearLayout>(R.id.ordersview).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.marketdepth).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.allorders).visibility = View.VISIBLE
            mView!!.findViewById<WebView>(R.id.marketdepthview).visibility = View.VISIBLE
            getMarketdepthview()

        }

        mView!!.findViewById<LinearLayout>(R.id.allorders).setOnClickListener {
            mView!!.findViewById<LinearLayout>(R.id.ordersview).visibility = View.VISIBLE
            mView!!.findViewById<WebView>(R.id.marketdepthview).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.marketdepth).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.allorders).visibility = View.GONE
        }

    }


    /**
     * Returning true without loading anything keeps the WebView on its page, so tapped links do
     * not navigate.
     */
    private fun setupWebView() {
        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {

                return true


            }
        }
        webView.webViewClient = webViewClient

        // Configure related browser settings
        webView.settings.javaScriptEnabled = true

        webView.settings.defaultTextEncodingName = "utf-8"


    }




    @SuppressLint("SetJavaScriptEnabled")
    fun getMarketdepthview() {

        webView.settings.apply {
            javaScriptEnabled = true


            cacheMode = WebSettings.LOAD_DEFAULT

            setSupportZoom(false)

            builtInZoomControls = false

            displayZoomControls = false
            blockNetworkImage = false
            loadsImagesAutomatically = true
            // safeBrowsingEnabled exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true

            domStorageEnabled = true

            setSupportMultipleWindows(true)

            loadWithOverviewMode = true

            allowContentAccess = true

            setGeolocationEnabled(true)


        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The client and the JavaScript setting are applied again each time the depth view is
        // shown.
        setupWebView()

        // The pair is appended to the chart URL as is, with no encoding.
        webView.loadUrl(Api.TRADECHART + orderpairs)

    }

    fun liq2Socket(){
        try {

            val alphanumeric = arrayListOf<Char>().apply{
                addAll('a'..'z')
                addAll('A'..'Z')
                addAll('0'..'9')
            }


            // Eighteen characters are each drawn from the 62 letters and digits. A new token is
            // made on every call and sent as devicetkn.
            val random = (18 downTo 1)
                    .map { (alphanumeric.indices).random()}
                    .map { (alphanumeric)[it]}
                    .joinToString("")


            randomString = random

            // The room is joined right after connect, sending the pair, this token and "android".
            mSocket!!.connect()
            jsonBody = JSONObject()
            jsonBody!!.put("datakey", MarketTradeHomeFragment.socket_pair)
            jsonBody!!.put("devicetkn", randomString)
            jsonBody!!.put("from", "android")
            mSocket?.emit("connectroom", jsonBody)
            bookConnection()
            mSocket?.on("lpemitorderbooks") { args ->
                run {
                    // The callback can arrive after the fragment is detached, and requireActivity
                    // would throw then, so activity is checked first.
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                try {
                    var jsonObject = JSONObject()
                    var jresponse = JSONObject()
                    var priceOfSellArray: JSONObject? = null
                    var sellpricearray: JSONArray? = null
                    var buyPriceOfArray: JSONObject? = null
                    var buypricearray: JSONArray? = null
                    jsonObject = args[0] as JSONObject
                    val response = jsonObject.getString("sync")
                    var marketSyncProc = true
                    // A "sync" of "1" only hides the loader, and the order book in that event is
                    // not read.
                    if (response == "1") {

                        marketSyncProc = false
                        mView!!.findViewById<LottieAnimationView>(R.id.marketloader)!!.visibility =
                                View.GONE
                    }

                    if (marketSyncProc) {
                        jresponse = jsonObject.getJSONObject("response")
                        val jaResult = jresponse.getJSONArray(MarketTradeHomeFragment.socket_pair)
                        // Each entry in the array for socket_pair has its own "sell", "buy" and
                        // "order_type". Every entry that passes the check below redraws both
                        // lists, so the last such entry is what stays shown.
                        for (i in 0 until jaResult.length()) {

                            jresponse = jaResult.getJSONObject(i)

                            priceOfSellArray = jresponse.getJSONObject("sell")
                            sellpricearray = priceOfSellArray!!.getJSONArray("sells")

                            buyPriceOfArray = jresponse.getJSONObject("buy")
                            buypricearray = buyPriceOfArray!!.getJSONArray("buys")
                            // These fields live in the companion object, so every instance shares
                            // them and the last entry of the latest event wins.
                            adapter_price = priceOfSellArray["bestprice"].toString()
                            adapter_type = jresponse["order_type"].toString()
                            lateinit var buychkvalue: JSONArray
                            // The first level of each side supplies the best price. org.json
                            // throws JSONException when "buys" or "sells" is empty, and the catch
                            // below then skips the rest of this event.
                            buychkvalue = buypricearray.getJSONArray(0)
                            var bestbidprice: String = ""
                            var bestaskprice: String = ""
                            var bestbidtype = "1"
                            var bestasktype = "1"
                            // Each level is [price, size], and element 0 of the first level is the
                            // best price.
                            if (buychkvalue.length() > 0) {

                                bestbidprice = buychkvalue[0].toString()
                            } else {
                                bestbidtype = "0"
                            }
                            lateinit var sellchkvalue: JSONArray
                            sellchkvalue = sellpricearray.getJSONArray(0)
                            if (sellchkvalue.length() > 0) {
                                bestaskprice = sellchkvalue[0].toString()
                            } else {
                                bestasktype = "0"
                            }

                            // The book is redrawn only when both sides have a first level with a
                            // price. Otherwise the rows already on screen stay.
                            if (bestbidtype == "1" && bestasktype == "1") {
                                tradeSelllist!!.clear()
                                tradeBuylist!!.clear()
                                for (j in 0 until buypricearray.length()) {
                                    val buy = buypricearray.getJSONArray(j)
                                    val buyprice = buy[0].toString()
                                    val buysize = buy[1].toString()


                                    tradeBuylist!!.add(
                                        TradeorderBuyModel(
                                            buyprice,
                                            buysize,
                                            "BUY",
                                            MarketTradeHomeFragment.socket_pair,
                                            ""
                                        )
                                    )
                                }

                                for (j in 0 until sellpricearray.length()) {
                                    val sell = sellpricearray.getJSONArray(j)
                                    val sellprice = sell[0].toString()
                                    val sellsize = sell[1].toString()

                                    tradeSelllist!!.add(
                                        TradeorderSellModel(
                                            sellprice,
                                            sellsize,
                                            "SELL",
                                            MarketTradeHomeFragment.socket_pair,
                                            ""
                                        )
                                    )

                                }
                                mView!!.findViewById<LinearLayout>(R.id.sellbtnclick)!!.visibility =
                                    View.VISIBLE

                                mView!!.findViewById<LinearLayout>(R.id.liq2loader)!!.visibility =
                                    View.GONE

                                tradeorderSelllist!!.clear()
                                tradeorderBuylist!!.clear()

                                // Sells are summed from the last row back to the first, so sizes
                                // 1, 2, 3 give totals 3, 5, 6 and the new list comes out in
                                // reverse order.
                                var sum = 0.00f

                                for (i in tradeSelllist!!.size - 1 downTo 0) {

                                    sum += tradeSelllist!![i].totSellamt.toFloat()
                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            tradeSelllist!![i].xprice,
                                            tradeSelllist!![i].totSellamt,
                                            "SELL",
                                            tradeSelllist!![i].type,
                                            sum.toString()
                                        )
                                    )

                                }
                                // Buys are summed in list order, so sizes 1, 2, 3 give totals 1,
                                // 3, 6.
                                var buysum = 0.00f
                                for (i in 0 until tradeBuylist!!.size) {

                                    buysum += tradeBuylist!![i].totValue.toFloat()
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            tradeBuylist!![i].xprice,
                                            tradeBuylist!![i].totValue,
                                            "BUY",
                                            tradeBuylist!![i].type,
                                            buysum.toString()
                                        )
                                    )

                                }


                                mView!!.findViewById<RecyclerView>(R.id.selllist)?.apply {

                                    layoutManager = LinearLayoutManager(this.context)
                                    // The sets drop duplicate price strings, so each distinct
                                    // price yields one key.
                                    val sellprice = tradeSelllist!!.asSequence().mapTo(HashSet()) {
                                        it.xprice
                                    }
                                    val buyprice = tradeBuylist!!.asSequence().mapTo(HashSet()) {
                                        it.xprice
                                    }
                                    tradeSelllist!!.clear()
                                    tradeBuylist!!.clear()

                                    val order = listOf("text1", "text0", "text2")

                                    // Builds one key per distinct price from both sides. The part
                                    // before the first '.' is padded with zeros to at least three
                                    // digits, then the first three dot-separated parts are
                                    // appended, with "0" for any missing part. For "12.5" this
                                    // gives "012" + "12" + "5" + "0" = "0121250".
                                    val users = sellprice.map { sprice ->

                                        sprice.split('.', ignoreCase = true, limit = 0)
                                            .toTypedArray()
                                    }
                                            .plus(buyprice.map { bprice ->
                                                bprice.split(
                                                    '.',
                                                    ignoreCase = true,
                                                    limit = 0
                                                ).toTypedArray()
                                            })
                                            .map { x ->

                                                (x[0].padStart(order.size, '0').toString()) +
                                                        order.mapIndexed { index, _ ->
                                                            x.getOrElse(
                                                                index
                                                            ) { "0" }
                                                        }
                                                            .joinToString("", "", "")
                                            }

                                    for (x in users) {

                                        // spcount is "5".length * 3 = 3, so text2 is the last
                                        // three characters of the key. For "0121250" that is
                                        // "250", which is compared as a float against every
                                        // xprice.
                                        val n = 5
                                        val spcount = "$n".length * 3
                                        val index = x.length - spcount
                                        val text2 = x.substring(index)

                                        // Rows whose price equals text2 go back into the lists
                                        // cleared above, once per matching key. tradeSelllist and
                                        // tradeBuylist then hold only matched rows, taken from the
                                        // cumulative lists.
                                        for (xy in tradeorderSelllist!!) {

                                            if (xy.xprice.toFloat() == text2.toFloat()) {
                                                tradeSelllist!!.add(xy)
                                            }
                                        }
                                        for (yz in tradeorderBuylist!!) {

                                            if (yz.xprice.toFloat() == text2.toFloat()) {
                                                tradeBuylist!!.add(yz)
                                            }
                                        }

                                    }


                                    val sortedprice =
                                        tradeSelllist!!.sortedByDescending { it.xprice }

                                    // sortedByDescending returns a new list, so clearing
                                    // tradeSelllist on a later event does not empty what this
                                    // adapter was given.
                                    adapter = TradeSellOrdersAdapter(
                                        sortedprice,
                                        context,
                                        this@TradeOrdersFragment
                                    )


                                    if (tradeSelllist != null) {

                                        adapter!!.notifyDataSetChanged()
                                    }

                                }

                                mView!!.findViewById<RecyclerView>(R.id.buylist)?.apply {

                                    layoutManager = LinearLayoutManager(this.context)
                                    adapter = TradeOrdersAdapter(
                                        tradeBuylist,
                                        context,
                                        this@TradeOrdersFragment


                                    )
                                    if (tradeBuylist != null) {
                                        adapter!!.notifyDataSetChanged()
                                    }
                                }


                            }
                            // This runs for every entry, rebuilt or not, so the cumulative lists
                            // are recomputed from whatever tradeSelllist and tradeBuylist hold
                            // now.
                            tradeorderSelllist!!.clear()
                            tradeorderBuylist!!.clear()
                            if (mView != null) {
                                var sum = 0.00f

                                for (i in tradeSelllist!!.size - 1 downTo 0) {

                                    sum += tradeSelllist!![i].totSellamt.toFloat()
                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            tradeSelllist!![i].xprice,
                                            tradeSelllist!![i].totSellamt,
                                            "SELL",
                                            tradeSelllist!![i].type,
                                            sum.toString()
                                        )
                                    )

                                }
                                var buysum = 0.00f
                                for (i in 0 until tradeBuylist!!.size) {

                                    buysum += tradeBuylist!![i].totValue.toFloat()
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            tradeBuylist!![i].xprice,
                                            tradeBuylist!![i].totValue,
                                            "BUY",
                                            tradeBuylist!![i].type,
                                            buysum.toString()
                                        )
                                    )
                                }
                            }

                        }

                    }


                } catch (e: JSONException) {


                }
                         }
                        }
                    }


                }


        }catch (e : Exception){

        }
    }
    /**
     * instance is lateinit, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: TradeOrdersFragment
        var adapter_price: String? = ""
        var adapter_type: String? = ""
    }
}
