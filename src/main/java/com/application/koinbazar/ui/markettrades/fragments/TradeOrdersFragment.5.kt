package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Also acts as the row callback for both the buy and the sell adapters, which receive this
 * fragment as their listener.
 */
class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {

    private var mView: View? = null
    private var price_length: String? = null
    private var amount_length: String? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null

    private var sharedPref: SharedPreference? = null
    private var loader: Commonclass? = null
    private var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    private var marketTradeAdaptersell: TradeSellOrdersAdapter? = null

    private var bidsArr: JSONArray? = null
    private var asksArr: JSONArray? = null

    /**
     * Retry counter for liq2OrderBook, kept as a string. The error listener moves it from "1" to
     * "2" to "3", so a failing request is re-sent at most twice before the toast.
     */
    private var hit_limit:String =  "1"
    private var buyvolume:String? = null
    private var buyprice:String? = null
    private var sellvolume:String?=  null
    private var sellprice:String? = null

    //buy
    private var buyamplitudes: ArrayList<Double>? = null
    private var convertedvolume:String? = null
    private var convertedprice:String? = ""

    //sell
    private var sellamplitudes: ArrayList<Double>? = null
    private var convertedvolumesell:String? = null
    private var convertedpricesell:String? = ""

    private var tradeSelllist: ArrayList<TradeorderSellModel>? = null
    private var trade_sellamplitudes: ArrayList<Double>? = null
    private var maxsell:String? = null
    private var maxbuy:String? = null

    private var bid_size:Int? = null
    private var ask_size:Int? = null
    private var loading_status = false

    private var api_status = false

    /**
     * The single instance and the adapter_price and adapter_type values are shared through the
     * companion, so other screens can reach them without a reference to the fragment.
     */
    companion object {
        lateinit var instance: TradeOrdersFragment
        var adapter_price: String? = null
        var adapter_type: String? = null
    }

    // Loads the order book of the second liquidity source into the buy and sell lists;
    // a failed request is retried up to two more times.
    fun liq2OrderBook(){
        // While loading_status is false (before the first non-empty book), a blocking loader is
        // shown. After that, refreshes update the lists without the dialog.
        if (loading_status==false){
            this.loader!!.loaderViewdd(mcontext!!)
        }
        // The order book tab is made non-clickable while it is loading, and the other tabs stay
        // clickable.
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.order_cons).isClickable=false
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.charts).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.trade).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.buysell_cons).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.myoders).isClickable=true
        val requestData = JSONObject()
        // The server expects pairs joined with an underscore, so "BTC/USDT" is sent as "BTC_USDT".
        requestData.put("pair", MarketTradeHomeFragment.pairs!!.replace("/","_"))
        requestData.put("liqname", MarketTradeHomeFragment.liqname!!)
        requestData.put("liq", 2)
        requestData.put("from", "android")
        val requestBody = requestData.toString()

        // The JSONObject passed here is empty. The real payload is requestBody, which getBody
        // supplies below.
        val postRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, Api.LIQ2_ORDER_BOOK, JSONObject(),
            com.android.volley.Response.Listener { response ->
                    try {
                        // Only status "1" is handled. Any other status leaves the lists, views and
                        // loader as they were.
                        if (response.optString("status")=="1"){
                            val data = response.optJSONObject("data")
                            sharedPref!!.setChart("order_load","load")
                            bidsArr = data!!.optJSONArray("bids")
                            asksArr = data.optJSONArray("asks")
                            // If both sides are empty, nothing is cleared or redrawn and the
                            // loader stays open. The previous book remains on screen.
                            if (bidsArr!!.length()>0||asksArr!!.length()>0) {
                                if (loading_status==false){
                                    this.loader!!.clossDialogue(mcontext!!)
                                }

                                api_status=true
                                loading_status=true
                            tradeorderBuylist!!.clear()
                            buyamplitudes!!.clear()

                            if (bidsArr!!.length()>0){
                                if (sharedPref!!.getSwitchData("advancetrade")=="1"){
                                    TradeFragment.instance.tradeorderBuylist!!.clear()
                                    TradeFragment.instance.buyamplitudes!!.clear()
                                }
                                //for buy
                                if (bidsArr!!.length()<20) {
                                    // The book is capped at 20 levels, so 35 bids give 20 rows and
                                    // 12 bids give 12.
                                    bid_size = bidsArr!!.length()
                                } else {
                                    bid_size = 20
                                }
                                for (items in 0 until bid_size!!) {
                                    val bid = bidsArr!!.getJSONArray(items)
                                    // Index 0 of each bid goes into buyvolume and is formatted
                                    // with price_length. Index 1 goes into buyprice and is
                                    // formatted with amount_length.
                                    val price = bid.optString(0)
                                    val amount = bid.optString(1)
                                    // BigDecimal throws on an empty or non-numeric entry. The
                                    // outer catch then drops the rest of this update silently.
                                    buyvolume = BigDecimal(price).toPlainString().toString()
                                    buyprice = BigDecimal(amount).toPlainString().toString()

                                    // price_length and amount_length must already hold integer
                                    // strings. Otherwise this throws, and the update is lost the
                                    // same way.
                                    convertedvolume = this.loader!!.orderBookDecimals(buyvolume!!.toDouble(), (price_length)!!.toInt(), Locale.ENGLISH)
                                    convertedprice = this.loader!!.orderBookDecimals(buyprice!!.toDouble(), (amount_length)!!.toInt(), Locale.ENGLISH)
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )
                                    // With more than 8 levels, the TradeFragment mirror receives
                                    // only items 0 to 6. With 20 bids it gets 7 rows, and with 8
                                    // bids it gets all 8.
                                    if (bid_size!! > 8){
                                        if (items < 7 && sharedPref!!.getSwitchData("advancetrade")=="1") {
                                            TradeFragment.instance.tradeorderBuylist!!.add(
                                                TradeorderBuyModel(
                                                    convertedvolume!!,
                                                    convertedprice
                                                )
                                            )
                                            TradeFragment.instance.buyamplitudes!!.add(
                                                convertedprice!!.toDouble()
                                            )

                                        }
                                    }else{
                                        if (sharedPref!!.getSwitchData("advancetrade")=="1") {
                                            TradeFragment.instance.tradeorderBuylist!!.add(
                                                TradeorderBuyModel(
                                                    convertedvolume!!,
                                                    convertedprice
                                                )
                                            )
                                            TradeFragment.instance.buyamplitudes!!.add(
                                                convertedprice!!.toDouble()
                                            )
                                        }
                                    }
                                    // These collected figures give maxbuy, the largest value,
                                    // which the adapter receives as its scale.
                                    buyamplitudes?.add(convertedprice!!.toDouble()!!)
                                }
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }



                            // The sell lists are cleared even when asks is empty, while the buy
                            // side is redrawn from the new bids.
                            tradeorderSelllist!!.clear()
                            sellamplitudes!!.clear()
                            trade_sellamplitudes!!.clear()
                            if (asksArr!!.length()>0){
                                if (sharedPref!!.getSwitchData("advancetrade")=="1"){
                                    TradeFragment.instance.tradeorderSelllist!!.clear()
                                    TradeFragment.instance.sellamplitudes!!.clear()
                                }
                                //for sell
                                if (asksArr!!.length()<20) {
                                    ask_size = asksArr!!.length()
                                } else {
                                    ask_size = 20
                                }
                                for (items in 0 until  ask_size!!) {
                                    val ask = asksArr!!.getJSONArray(items)

                                    // The asks are read in the opposite order from the bids, but
                                    // the mapping is the same. Index 0 is formatted with
                                    // price_length and index 1 with amount_length.
                                    val price = ask.optString(1)
                                    val amount = ask.optString(0)
                                    sellprice = BigDecimal(price).toPlainString().toString()
                                    sellvolume = BigDecimal(amount).toPlainString().toString()
                                    convertedvolumesell = this.loader!!.orderBookDecimals(sellvolume!!.toDouble(), (price_length)!!.toInt(), Locale.ENGLISH)
                                    convertedpricesell = this.loader!!.orderBookDecimals(sellprice!!.toDouble(), (amount_length)!!.toInt(), Locale.ENGLISH)

                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )
                                    // This uses the same 7-row limit for the TradeFragment mirror
                                    // as the buy side.
                                    if (ask_size!! > 8){
                                        if (items < 7 && sharedPref!!.getSwitchData("advancetrade")=="1") {
                                            TradeFragment.instance.tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    convertedvolumesell!!,
                                                    convertedpricesell
                                                )
                                            )
                                            TradeFragment.instance.sellamplitudes!!.add(
                                                convertedpricesell!!.toDouble()
                                            )
                                        }
                                    }else{
                                        if (sharedPref!!.getSwitchData("advancetrade")=="1") {
                                            TradeFragment.instance.tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    convertedvolumesell!!,
                                                    convertedpricesell
                                                )
                                            )
                                            TradeFragment.instance.sellamplitudes!!.add(
                                                convertedpricesell!!.toDouble()
                                            )
                                        }
                                    }

                                    tradeSelllist!!.reversed()
                                    sellamplitudes?.add(convertedpricesell!!.toDouble()!!)
                                }
                                maxsell = sellamplitudes?.maxOrNull().toString()
                                tradeorderBuylist!!.sortedByDescending { it.price }
                            }//ask array if
                        // The layout manager and adapter are rebuilt on every response rather than
                        // being updated in place.
                        if (bidsArr!!.length()>0) {
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            marketTradeAdapterbuy =
                                TradeOrdersAdapter(
                                    tradeorderBuylist!!,
                                    maxbuy!!.toDouble(), this,
                                    this.requireContext(), "buy"
                                )
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                            mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.VISIBLE
                            // The TradeFragment mirror is refreshed only while the "advancetrade"
                            // switch reads "1". Its lists were filled above under the same
                            // condition.
                            if (sharedPref!!.getSwitchData("advancetrade")=="1") {
                                TradeFragment.instance.notifyAdapters()
                            }
                        }else{
                            mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.GONE
                        }
                        if (asksArr!!.length()>0) {
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            marketTradeAdaptersell =
                                TradeSellOrdersAdapter(
                                    tradeorderSelllist!!,
                                    maxsell!!.toDouble(), this,
                                    this.requireContext(), "sell"
                                )
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter = marketTradeAdaptersell
                            mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.VISIBLE
                            if (sharedPref!!.getSwitchData("advancetrade")=="1") {
                                TradeFragment.instance.notifyAdapters()
                            }
                        }else{
                            mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE
                        }
                            }

                        }

                    } catch (e: Exception) {
                    }
            }, com.android.volley.Response.ErrorListener {
                    // Each failure re-sends the whole request, including the UI tab changes, and
                    // uses the counter to stop after the third attempt.
                    try {
                        if (hit_limit=="1") {
                            hit_limit = "2"
                            liq2OrderBook()
                            return@ErrorListener
                        }
                        if (hit_limit=="2") {
                            hit_limit = "3"
                            liq2OrderBook()
                            return@ErrorListener
                        } else {
                            // After the last retry, the loader is closed and a toast is shown.
                            // requireActivity throws if the fragment is detached, and the catch
                            // swallows that.
                            this.loader!!.clossDialogue(requireActivity())
                            Toast.makeText(
                                requireActivity(), "Connection in progress", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                    }
            }) {
            // The body is the serialized requestData, encoded as UTF-8 by toByteArray.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }
        // Volley itself retries once under this policy. Each round can therefore send more than
        // one request before the error listener runs.
        postRequest.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            1.0f)
        // A new request queue is created for each call.
        Volley.newRequestQueue(mcontext).add(postRequest)
    }

}
