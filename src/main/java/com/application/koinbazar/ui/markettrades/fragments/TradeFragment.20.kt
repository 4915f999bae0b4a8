package com.application.koinbazar.ui.markettrades.fragments

import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.gson.Gson
import io.socket.client.Socket
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {
    private var buytag = 1
    private var selltag = 0
    private var settag: Int? = null
    private var liq: String? = null
    private var listPosition: Int? = null
    private var list_Position: Int? = null
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null
    private var gson: Gson? = null
    private var user_price: String? = null
    private var price_length: String? = null
    companion object {
        lateinit var instance: TradeFragment
    }
    var user_order_pricelist: ArrayList<OrderPrice>? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null

    private var mSocket: Socket? = null
    private var bSocket: Socket? = null
    private var mView: View? = null
    private var runnable: Runnable? = null
    private var handler: Handler? = Handler()
    fun removeHandler() {
        // Cancels a pending scroll that has not run yet. It does nothing when none was posted.
        try {if (runnable != null) handler!!.removeCallbacks(runnable!!)
        }catch (e:Exception){}

    }

    // Scrolls the sell order list to its last row after a short delay.
    fun inithandler() {
        // The try only covers posting. The runnable runs later, outside it, so a failure inside it
        // is not caught here.
        try {
            runnable = Runnable{
                // An empty list gives position -1.
                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).scrollToPosition(tradeorderSelllist!!.size - 1)
                removeHandler()
            }
            // The 300 ms delay lets the list settle before scrolling.
            handler!!.postDelayed(runnable!!, 300)
        } catch (e: Exception) {}
    }

    override fun getCliqBuyPosition(position: Int, view: View) {
        try {
            MarketTradeHomeFragment.is_price_changed = true
            listPosition = position
            buy_model = tradeorderBuylist!![position]
            mView!!.findViewById<EditText>(R.id.price_edit).setText(buy_model.orderbuyvolume)
            // Puts the cursor after the inserted price.
            mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            // Scaling is turned off first and turned back on only for a positive balance.
            disableScale()
            // Empty or non-numeric balance text throws here, and the catch ends the handler before
            // the side switch runs.
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0) {
                enableScale()
            }
            // Tapping a buy-book row fills the price and flips the form to the sell side (settag =
            // 1).
            if (selltag == 0) {
                mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                settag = 1
                sellLayoutData(false)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    override fun getCliqSellPosition(position: Int, view: View) {
        try {
            MarketTradeHomeFragment.is_price_changed = true
            list_Position = position
            if (liq == "0") {
                // The tapped position is read against a reversed copy of the list, so position 0
                // maps to its last element. When liq is "0" pro_Selllist is used instead of
                // tradeorderSelllist.
                sell_model = pro_Selllist!!.reversed()[position]
            } else {
                sell_model = tradeorderSelllist!!.reversed()[position]
            }
            mView!!.findViewById<EditText>(R.id.price_edit).setText(sell_model.ordersellvolume)
            mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            disableScale()
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0) {
                enableScale()
            }
            // Tapping a sell-book row flips the form to the buy side (settag = 0).
            if (buytag == 0) {
                mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                settag = 0
                buyLayoutdata(true)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    @Throws(JSONException::class)
    fun getOpenOrdersdata() {
        val `object` = JSONObject()
        `object`.put("token", sharedPref!!.getToken("token"))
        `object`.put("user_id", sharedPref!!.getID("loginId"))
        `object`.put("pair_name", MarketTradeHomeFragment.socket_pair)
        val object_res = `object`.toString()
        val request_que = object : StringRequest(Request.Method.POST,
                Api.ORDERPRICES,
                Response.Listener { response ->
                    MarketTradeHomeFragment.user_order_pricelist.clear()
                    try {
                        val jsonObject = JSONObject(response)
                        val array = jsonObject.getJSONArray("data")
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val object1 = array.getJSONObject(i)
                                // Each price is formatted to price_length decimals so it can match
                                // the order-book rows.
                                user_price = commonclass!!.orderBookDecimals(object1.getString("Price").toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                val type = object1.getString("Type")
                                MarketTradeHomeFragment.user_order_pricelist.add(com.application.koinbazar.model.OrderPrice(user_price!!, type))
                            }
                            // Passing through a LinkedHashSet drops repeated OrderPrice entries
                            // and keeps the first-seen order. What counts as a repeat depends on
                            // OrderPrice equality.
                            priceSet = LinkedHashSet(MarketTradeHomeFragment.user_order_pricelist)
                            MarketTradeHomeFragment.user_order_pricelist.clear()
                            MarketTradeHomeFragment.user_order_pricelist.addAll(priceSet)
                            val user_arraylist = gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                            sharedPref!!.setChart("userorders", user_arraylist)
                            if (tradeorderBuylist!!.size > 0) marketTradeAdapterbuy!!.notifyDataSetChanged()
                            if (tradeorderSelllist!!.size > 0) marketTradeAdaptersell!!.notifyDataSetChanged()
                            // Only touch TradeOrdersFragment.instance when it is marked loaded.
                            // Reading the lateinit instance before it is set throws.
                            if (sharedPref!!.getChart("Tradeordersfragment") == "loaded") {
                                if (TradeOrdersFragment.instance.tradeorderBuylist!!.size > 0) TradeOrdersFragment.instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                if (TradeOrdersFragment.instance.tradeorderSelllist!!.size > 0) TradeOrdersFragment.instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                            }
                        } else {
                            MarketTradeHomeFragment.user_order_pricelist!!.clear()
                            val user_arraylist =gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                            sharedPref!!.setChart("userorders", user_arraylist)
                            if (sharedPref!!.getSwitchData("advancetrade") == "1") notifyAdapters()
                        }
                        // The buy and sell dot markers are reset after every parsed response,
                        // whether or not it had data.
                        MarketTradeHomeFragment.user_sell_dot="0"
                        MarketTradeHomeFragment.user_buy_dot="0"
                        sharedPref!!.setPriceDot("buy_dot", "")
                        sharedPref!!.setPriceDot("sell_dot", "")

                    } catch (e: java.lang.Exception) {
                    }
                },
                Response.ErrorListener {  }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return object_res.toByteArray(Charsets.UTF_8)
            }
        }
        // The initial timeout is 0 ms. Volley's default retry count and backoff multiplier are
        // kept.
        request_que.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        println("--------Activty_log" + activity)
        // requireContext() throws when the fragment is detached, so the request is queued only
        // while an activity exists. Each call builds a new request queue.
        if (activity != null) {
            Volley.newRequestQueue(requireContext()).add(request_que)

        }

    }

    override fun onStop() {
        super.onStop()
        try {
            // mSocket is disconnected, stripped of listeners and then set to null. bSocket keeps
            // its reference after off().
            if (mSocket != null) {
                if (mSocket!!.connected()) mSocket!!.disconnect()
                mSocket!!.off()
                mSocket = null
            }

        } catch (e: Exception) {
            // When cleanup throws, the same disconnect and off() steps are tried once more,
            // without nulling.
            if (mSocket != null) {
                if (mSocket!!.connected()) mSocket!!.disconnect()
                mSocket!!.off()
            }

        }
        try {
            if (bSocket != null) {
                if (bSocket!!.connected()) bSocket!!.disconnect()
                bSocket!!.off()
            }

        } catch (e: Exception) {
            if (bSocket != null) {
                if (bSocket!!.connected()) bSocket!!.disconnect()
                bSocket!!.off()
            }

        }
    }
}
