package com.application.koinbazar.ui.markettrades.fragments

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.gson.Gson
import io.socket.client.Socket
import org.json.JSONObject
import java.util.Locale

class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition,
    TradeSellOrdersAdapter.getPosition {

    companion object {
        var adapter_type: String? = null
        var adapter_price: String? = "0"
        lateinit var instance: TradeOrdersFragment
    }

    /**
     * Both adapters must be assigned before this is called; a null adapter throws.
     */
    fun notifyAdapters() {
        marketTradeAdapterbuy!!.notifyDataSetChanged()
        marketTradeAdaptersell!!.notifyDataSetChanged()

    }

    private var mSocket: Socket? = null

    private var liq: String? = null

    private var sharedPref: SharedPreference? = null
    private var user_order_pricelist: ArrayList<OrderPrice>? = null
    private var loader: Commonclass? = null
    private var gson: Gson? = null
    private var user_price: String? = null
    private var price_length: String? = null
    private  var runnable: Runnable? = null

    private  var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    private  var marketTradeAdaptersell: TradeSellOrdersAdapter? = null

    private val handler1 = Handler()
    private var runnable1: Runnable? = null

    fun getOpenOrdersdata() {

        val jsonObject = JSONObject()
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("pair_name", MarketTradeHomeFragment.socket_pair)
        val requestBody = jsonObject.toString()

        val jsonObjectRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Api.ORDERPRICES,
            Response.Listener { response ->
                MarketTradeHomeFragment.user_order_pricelist.clear()
                // The shared list is cleared before parsing, so a malformed response leaves it
                // empty or partly filled rather than holding the previous prices.
                try {

                    val jsonObjec = JSONObject(response)
                    val jsonArray = jsonObjec.getJSONArray("data")
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // price_length must hold an integer before a response arrives; a null
                            // or non-numeric value throws, and the empty catch below drops the
                            // rest of this update.
                            user_price = loader!!.orderBookDecimals(jsonObject.getString("Price").toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                            MarketTradeHomeFragment.user_order_pricelist.add(OrderPrice(user_price!!, jsonObject.getString("Type")))
                        }
                        // Drop duplicate prices while keeping their order
                        priceSet = LinkedHashSet(MarketTradeHomeFragment.user_order_pricelist)
                        // Clearing is safe only after the set has copied the list; duplicates are
                        // judged by OrderPrice equals and hashCode, and the first occurrence keeps
                        // its place.
                        MarketTradeHomeFragment.user_order_pricelist.clear()
                        MarketTradeHomeFragment.user_order_pricelist.addAll(priceSet)

                        val json: String =
                            gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                        sharedPref!!.setChart("userorders", json)

                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                            // TradeFragment.instance must already be assigned when advancetrade is
                            // "1"; otherwise the exception skips the dot reset further down.
                            TradeFragment.instance.notifyAdapters()
                        }
                        marketTradeAdaptersell!!.notifyDataSetChanged()
                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {

                            TradeFragment.instance.notifyAdapters()

                        }
                    }else{
                        // An empty "data" array still overwrites "userorders", so the stored copy
                        // never keeps entries from an earlier pair or session.
                        MarketTradeHomeFragment.user_order_pricelist.clear()
                        val gsonsave: String = gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                        sharedPref!!.setChart("userorders", gsonsave)

                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                            TradeFragment.instance.notifyAdapters()
                        }
                    }

                    // Reached only when parsing and every notify succeeded; the buy and sell
                    // markers are reset together with their stored copies.
                    MarketTradeHomeFragment.user_sell_dot = "0"
                    MarketTradeHomeFragment.user_buy_dot = "0"
                    sharedPref!!.setPriceDot("buy_dot", "")
                    sharedPref!!.setPriceDot("sell_dot", "")
                } catch (e: Exception) {

                }
            }, Response.ErrorListener {} // error in getting json
        ) {

            // getBody is overridden, so these params never reach the request body.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                return params
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }
        // A timeout of 0 is passed to the connection unchanged; retries and backoff use Volley's
        // defaults.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Each call builds its own request queue.
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)
    }



    fun bookConnection() {


        try {
            mSocket?.on("bookConnection") { args ->
            }

            mSocket?.on("connect") { args ->
            }

            // off() removes every listener, including these handlers, so the rebuilt socket must
            // register its own; a liq other than "0", "1" or "2" leaves it disconnected with no
            // listeners.
            mSocket?.on("reconnect") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()

                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("reconnecting") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("connect_failed") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("reconnect_failed") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("disconnect") { args ->
            }
        } //catching the exception thrown by the above code
        catch(e:Exception){
        }

    }

    /**
     * The result is only the number of arguments passed.
     */
    inner class MyAsyncTask : AsyncTask<String, Int, Int>() {

        override fun doInBackground(vararg params: String): Int {

            return params.size
        }

    }

    fun liqAPICall(){
        try {
            runnable1 = Runnable {
                try {
                    Log.d("liqAPICall","liq: "+MarketTradeHomeFragment.liq)
                    if (MarketTradeHomeFragment.liq == "1"){
                        setBuyPriceData()
                    }
                    if (MarketTradeHomeFragment.liq == "2") {
                        liq2OrderBook()
                    }
                }catch (e: Exception){
                }
                // The re-post sits outside the inner try, so polling keeps running every 20
                // seconds even when a fetch throws.
                handler1.postDelayed(runnable1!!, 20000)
            }
            // The first run comes after 1 second; later runs are scheduled by the runnable itself.
            handler1.postDelayed(runnable1!!, 1000)

        }catch (e: Exception){
        }
    }

    /**
     * Only the runnable currently stored in runnable1 is removed from the handler.
     */
    fun removeHandler1(){
        try {
            if (runnable1 != null) {
                handler1.removeCallbacks(runnable1!!)
            }
        }catch (e: Exception){
        }
    }



}
