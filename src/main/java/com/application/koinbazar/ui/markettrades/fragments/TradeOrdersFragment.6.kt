package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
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

import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the buy and sell sides of the current pair's order book. It is passed to both adapters as
 * their position callback, and it mirrors part of the book into TradeFragment when the
 * "advancetrade" switch is on.
 */
class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {

    companion object {
        /**
         * Reading instance before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeOrdersFragment
        var adapter_price: String? = null
        var adapter_type: String? = null
    }

    var mView: View? = null
    var bidsArr: JSONArray? = null
    var asksArr: JSONArray? = null
    var convertedprice:String = ""
    var convertedpricesell:String = ""
    var loading_status: Boolean = false
    var amount_length: String? = null
    var price_length: String? = null
    var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    var marketTradeAdaptersell: TradeSellOrdersAdapter? = null
    var loader: Commonclass? = null
    var tradeorderBuylist: java.util.ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: java.util.ArrayList<TradeorderSellModel>? = null
    var buyamplitudes: java.util.ArrayList<Double>? = null
    var buyvolume: String? = null
    var buyprice: String? = null
    var sellvolume: String? = null
    var sellprice: String? = null
    var convertedvolumesell: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var api_status = false
    var sellamplitudes: java.util.ArrayList<Double>? = null
    var convertedvolume: String? = null
    var bid_size:Int?=null
    var ask_size:Int?=null
    private var tradeSelllist: java.util.ArrayList<TradeorderSellModel>? = null
    private var trade_sellamplitudes: java.util.ArrayList<Double>? = null
    var sharedPref: SharedPreference? = null
    /**
     * Holds "1", "2" or "3" as the attempt count used by the error listener.
     */
    private var hit_limit: String = "1"

    // Loads the order book of the current pair and refreshes the buy and sell lists and their adapters.
    fun setBuyPriceData() {
        // The loader is shown only until a response has set loading_status.
        if (!loading_status) {
            loader!!.loaderViewdd(mcontext!!)
        }
        // The order-book tab is made unclickable while the other tabs stay clickable. This needs
        // MarketTradeHomeFragment's view to exist, or the call throws before any request is sent.
        var view = MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.order_cons
        )
        view!!.isClickable = false
        view = MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.charts
        )
        view!!.isClickable = true
        view = MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.trade
        )
        view!!.isClickable = true
        view = MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.buysell_cons
        )
        view!!.isClickable = true
        view = MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.myoders
        )
        view!!.isClickable = true
        val jsonObject = JSONObject()
        // The server expects an underscore separator, so "ABC/XYZ" is sent as "ABC_XYZ".
        jsonObject.put("pair_name", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        jsonObject.put("from","android")
        val jsonparamReq =
            jsonObject.toString()
        val orderBookurl = Api.ORDER_BOOK
        val headers = JSONObject()
        // A null request body is passed here, so getBody below supplies the JSON payload instead.
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, orderBookurl, null,
                Response.Listener<JSONObject?> { response ->
                    try {
                        val data = response!!.optJSONObject("data")
                        // The "order_load" flag is stored before any parsing, so it is set even
                        // when the response is empty or fails to parse.
                        sharedPref!!.setChart("order_load","load")
                        bidsArr = data!!.optJSONArray("bids")
                        asksArr = data.optJSONArray("asks")
                        // When both sides come back empty, nothing below runs. The lists,
                        // adapters, views and loading_status keep their earlier state.
                        if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0)
                            return@Listener
                        // loading_status turns true on the first non-empty book. Later calls then
                        // skip both opening and closing the loader.
                        if (!loading_status) {
                            loader!!.clossDialogue(mcontext!!)
                        }

                        api_status = true
                        loading_status = true
                        // Lists are cleared before the size checks, so a side that comes back
                        // empty ends with no rows.
                        tradeorderBuylist!!.clear()
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            // TradeFragment's lists are touched only while the "advancetrade"
                            // switch is "1". TradeFragment.instance must be assigned whenever that
                            // switch is on.
                            if(sharedPref!!.getSwitchData("advancetrade")=="1"){
                                TradeFragment.instance.tradeorderBuylist!!.clear()
                                TradeFragment.instance.buyamplitudes!!.clear()
                            }
                            // At most 20 levels are shown per side. With 35 bids, 20 rows are
                            // shown; with 5 bids, all 5 are shown.
                            bid_size = if (bidsArr!!.length() < 20) bidsArr!!.length() else 20
                            for (i in 0 until bid_size!!) {
                                val array = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(array.optString(0)).toPlainString()
                                    .toString()
                                buyprice = BigDecimal(array.optString(1)).toPlainString()
                                    .toString()
                                // Volume is rounded with price_length and price with
                                // amount_length. Both must already hold integer strings, or the
                                // update is abandoned.
                                convertedvolume = loader!!.orderBookDecimals(
                                    buyvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice =  loader!!.orderBookDecimals(
                                    buyprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderBuylist!!.add(
                                    TradeorderBuyModel(
                                        convertedvolume!!,
                                        convertedprice!!
                                    )
                                )
                                // With a long book only the top seven entries go to the trade screen
                                if (bid_size!! > 8) {
                                    // The cut applies only above eight levels. With 9 bids, rows 0
                                    // to 6 (seven) are copied; with 8 bids, all eight are copied.
                                    if (i < 7)
                                    if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                        TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!,convertedprice!!))

                                        TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())

                                    }
                                } else {
                                    if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                        TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!,convertedprice!!))
                                        TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())
                                    }
                                }
                                buyamplitudes?.add(convertedprice.toDouble())
                            }
                            // bids is non-empty here, so the list holds at least one value and
                            // maxbuy is never the text "null". The value is handed to the buy
                            // adapter.
                            maxbuy = buyamplitudes?.maxOrNull().toString()
                        }
                        tradeorderSelllist!!.clear()
                        sellamplitudes!!.clear()
                        trade_sellamplitudes!!.clear()
                        if (asksArr!!.length() > 0) {
                            if(sharedPref!!.getSwitchData("advancetrade")=="1"){
                                TradeFragment.instance.tradeorderSelllist!!.clear()
                                TradeFragment.instance.sellamplitudes!!.clear()
                            }
                            // Asks are capped at 20 levels, the same as bids.
                            ask_size = if (asksArr!!.length() < 20) asksArr!!.length() else 20
                            for (i in 0 until ask_size!!) {
                                val array = asksArr!!.getJSONArray(i)
                                sellprice = BigDecimal(array.optString(1)).toPlainString()
                                    .toString()
                                sellvolume = BigDecimal(array.optString(0)).toPlainString()
                                    .toString()
                                convertedvolumesell = loader!!.orderBookDecimals(
                                    sellvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell =  loader!!.orderBookDecimals(
                                    sellprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderSelllist!!.add(
                                    TradeorderSellModel(
                                        convertedvolumesell!!,
                                        convertedpricesell!!
                                    )
                                )

                                if (ask_size!! > 8) {
                                    if (i < 7)
                                        if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                            TradeFragment.instance.tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!,convertedpricesell!!))
                                            TradeFragment.instance.sellamplitudes!!.add(convertedpricesell.toDouble())
                                        }
                                } else {
                                    if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                        tradeSelllist!!.add(TradeorderSellModel(convertedvolumesell!!,convertedpricesell!!))
                                        trade_sellamplitudes!!.add(convertedpricesell.toDouble())
                                    }

                                }
                                tradeSelllist!!.reversed()
                                sellamplitudes?.add(convertedpricesell.toDouble())
                            }
                            // asks is non-empty here, so maxsell always holds a number.
                            maxsell = sellamplitudes?.maxOrNull().toString()
                            tradeorderBuylist!!.sortedByDescending { it.price }
                        }

                        // A new layout manager and adapter are built on every response, instead of
                        // updating the existing adapter.
                        if (bidsArr!!.length() > 0) {
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)!!.layoutManager =
                                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            marketTradeAdapterbuy =
                                TradeOrdersAdapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this, requireContext(),"buy")
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)!!.adapter =
                                marketTradeAdapterbuy
                            mView!!.findViewById<TextView>(R.id.tv_nobuy)!!.visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)!!.visibility =
                                View.VISIBLE
                            // When both sides have entries, TradeFragment is notified twice per
                            // response, once after each side.
                            if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                TradeFragment.instance.notifyAdapters()
                            }
                        } else {
                            mView!!.findViewById<TextView>(R.id.tv_nobuy)!!.visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)!!.visibility = View.GONE
                        }
                        if (asksArr!!.length() > 0) {
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview)!!.layoutManager =
                                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            marketTradeAdaptersell =
                                TradeSellOrdersAdapter(tradeorderSelllist!!, maxsell!!.toDouble(), this, requireContext(),"sell")
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview)!!.adapter =
                                marketTradeAdaptersell
                            mView!!.findViewById<TextView>(R.id.tv_nosell)!!.visibility =
                                View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview)!!.visibility =
                                View.VISIBLE
                            if(sharedPref!!.getSwitchData("advancetrade")=="1") {
                                TradeFragment.instance.notifyAdapters()
                            }
                        } else {
                            mView!!.findViewById<TextView>(R.id.tv_nosell)!!.visibility =
                                View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview)!!.visibility =
                                View.GONE
                        }
                    } catch (e: Exception) {
                    }
                }, Response.ErrorListener { error ->
                    // Retries the request up to two more times before giving up
                    try {
                        // hit_limit counts attempts as "1", "2" and "3". The first two failures
                        // each send a fresh request; the third closes the loader and shows the
                        // toast.
                        if (hit_limit == "1") {
                            hit_limit = "2"
                            // The retry rebuilds the whole request. While loading_status is still
                            // false, it also shows the loader again.
                            setBuyPriceData()
                        } else if (hit_limit == "2") {
                            hit_limit = "3"
                            setBuyPriceData()
                        } else {
                            loader!!.clossDialogue(requireActivity())
                            Toast.makeText(
                                requireActivity(),
                                "Connection in progress",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                    }
                }) {

                override fun getBodyContentType(): String? {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray? {
                    return try {
                        // The payload is sent as UTF-8 to match the content type declared above.
                        jsonparamReq.toByteArray(charset("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            jsonparamReq,
                            "utf-8"
                        )
                        null
                    }
                }

                public override fun getParams(): MutableMap<String, String> {
                    return headers as MutableMap<String, String>
                }
            }
        // Volley's own policy allows one extra attempt. Failures after that reach the error
        // listener, which adds its own retries on top.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1f
            )
        )
        // Each call creates a new request queue, including the retries made from the error
        // listener.
        Volley.newRequestQueue(mcontext).add(jsonObjectRequest)

    }
}
