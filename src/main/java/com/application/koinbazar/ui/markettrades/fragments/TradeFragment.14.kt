package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.bumptech.glide.Glide
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

/**
 * The fragment passes itself to both order-book adapters as their getPosition callback.
 */
class TradeFragment : BaseFragment(),
    OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    companion object {
        /**
         * Reading this before it has been assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }

    // Views
    private var mView: View? = null

    // Service helpers
    private var commonclass: Commonclass? = null
    private var sharedPref: SharedPreference? = null

    // Adapters
    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null

    // Lists and arrays
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var pro_Buylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null

    // Market and pair fields
    private var bidsArr: JSONArray? = null
    private var asksArr: JSONArray? = null
    private var bid_size: Int? = null
    private var ask_size: Int? = null
    private var buyvolume: String? = null
    private var buyprice: String? = null
    private var sellvolume: String? = null
    private var sellprice: String? = null
    private var price_length: String? = null
    private var amount_length: String? = null
    private var convertedvolume: String? = null
    private var convertedprice: String = ""
    private var convertedvolumesell: String? = null
    private var convertedpricesell: String = ""

    // Derived numeric state
    private var maxbuy: String? = null
    private var maxsell: String? = null

    /**
     * This is the retry counter for p2p_orderbook_api. "1" and "2" each allow one more call, and
     * any other value shows a toast instead. Nothing in this method sets it back to "1".
     */
    private var hit_limit = "1"

    // Loads the order book of the current pair and fills the buy and sell lists;
    // on error it retries up to two more times.
    @Throws(JSONException::class)
    fun p2p_orderbook_api() {
        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
        Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.sell_loader))
        Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.buy_loader))

        val order_array = JSONObject()
        // The slash in the pair becomes an underscore, so "BTC/INR" is sent as "BTC_INR". This
        // throws before any request is made if getPairs() returns null.
        order_array.put("pair", MarketTradeHomeFragment.getPairs()!!.replace("/", "_"))
        order_array.put("from", "android")

        val sellurl = Api.p2p_ORDER_BOOK

        val jsonObjReq: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, sellurl, JSONObject(), Response.Listener { response ->

                try {

                    // optJSONObject returns null when "data" is missing. The assertion on the next
                    // lines then throws into the empty catch, which leaves both loaders visible.
                    val dataobject = response!!.optJSONObject("data")

                    // This flag is written as soon as a response arrives, before any parsing.
                    sharedPref!!.setChart("order_load","load")

                    bidsArr = dataobject!!.getJSONArray("bids")
                    // A missing "asks" key gives null here, and asksArr!! below throws into the
                    // same catch.
                    asksArr = dataobject.optJSONArray("asks")

                    // Each loader is hidden independently as soon as its own side has data.
                    if ( bidsArr!!.length() > 0) {
                        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                    }

                    if ( asksArr!!.length() > 0) {
                        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                    }

                    // When both sides are empty, both empty-state texts are shown and both loaders
                    // are hidden. The lists are neither cleared nor rebound in this branch.
                    if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0) {
                        mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                    } else {
                        // The lists are cleared before refilling so that repeated calls do not
                        // stack up old levels.
                        tradeorderBuylist!!.clear()
                        pro_Buylist!!.clear()
                        buyamplitudes!!.clear()

                        if (bidsArr!!.length() > 0) {

                            if (bidsArr!!.length() < 20) {
                                bid_size = bidsArr!!.length()

                            } else {
                                bid_size = bidsArr!!.length()
                            }

                            for (i in 0 until bid_size!!) {
                               val bids = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(bids.optString(0)).toPlainString().toString()
                                buyprice = BigDecimal(bids.optString(1)).toPlainString().toString()
                                convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(),amount_length!!.toInt(),Locale.ENGLISH)
                                tradeorderBuylist!!.add(
                                    TradeorderBuyModel(
                                        convertedvolume!!,
                                        convertedprice
                                    )
                                )
                                // Only the first seven levels are shown
                                if (bid_size!! >= 8) {
                                    // The displayed list keeps at most seven levels. With 10 bids,
                                    // indexes 0–6 are kept. With 7 bids, the else branch keeps all
                                    // 7.
                                    if (i < 7) {
                                        pro_Buylist!!.add(
                                            TradeorderBuyModel(
                                                convertedvolume!!,
                                                convertedprice
                                            )
                                        )
                                        // Only the displayed prices feed the amplitude list, so
                                        // maxbuy is the largest visible price.
                                        buyamplitudes!!.add(convertedprice.toDouble())
                                    }
                                } else {
                                    pro_Buylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )
                                    buyamplitudes!!.add(convertedprice.toDouble())
                                }

                            }

                            maxbuy = buyamplitudes?.maxOrNull().toString()

                        }

                        tradeorderSelllist!!.clear()
                        pro_Selllist!!.clear()
                        sellamplitudes!!.clear()

                        if (asksArr!!.length() > 0) {


                            if (asksArr!!.length() < 20) {
                                ask_size = asksArr!!.length()
                            } else {
                                ask_size = asksArr!!.length()

                            }


                            for (i in 0 until ask_size!!) {
                                val asks = asksArr!!.getJSONArray(i)
                                sellprice = BigDecimal(asks.optString(1)).toPlainString().toString()
                                sellvolume = BigDecimal(asks.optString(0)).toPlainString().toString()
                                convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(),amount_length!!.toInt(),Locale.ENGLISH)
                                tradeorderSelllist!!.add(
                                    TradeorderSellModel(
                                        convertedvolumesell!!,
                                        convertedpricesell
                                    )
                                )
                                // Only the first seven levels are shown
                                if (ask_size!! >= 8) {
                                    // This uses the same seven-level cap as the buy side, applied
                                    // to the asks.
                                    if (i < 7) {
                                        pro_Selllist!!.add(
                                            TradeorderSellModel(
                                                convertedvolumesell!!,
                                                convertedpricesell
                                            )
                                        )
                                        sellamplitudes!!.add(convertedpricesell.toDouble())
                                    }
                                } else {
                                    pro_Selllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )
                                    sellamplitudes!!.add(convertedpricesell.toDouble())
                                }
                                tradeorderSelllist!!.reversed()
                            }

                            // The maximum is taken over the displayed ask prices only. It is
                            // passed to OrderBook_Sell_Adapter as a double.
                            maxsell = sellamplitudes?.maxOrNull().toString()

                            tradeorderBuylist!!.sortedWith(compareByDescending { it.trade_Price })

                        }

                        if (bidsArr!!.length() > 0) {

                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager =
                                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                            // maxbuy is non-null here because it was set in the bids branch above
                            // under the same length check.
                            marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                pro_Buylist!!,
                                maxbuy!!.toDouble(),
                                this,
                                requireContext(),
                                "buy"
                            )
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            // The buy loader is hidden here too, because the bids branch above did
                            // not hide it when bids were empty.
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        }

                        if (asksArr!!.length() > 0) {
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                            // This layout manager replaces the one set just above. With
                            // stackFromEnd, the sell rows are anchored to the bottom of the list.
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                LinearLayoutManager(requireContext()).apply {
                                    stackFromEnd = true
                                }

                            marketTradeAdaptersell = OrderBook_Sell_Adapter(
                                pro_Selllist!!,
                                maxsell!!.toDouble(),
                                this,
                                requireContext(),
                                "sell"
                            )
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter =
                                marketTradeAdaptersell


                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                        }

                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener {
                try {

                    // The first failure sets "2" and retries, and the second sets "3" and retries.
                    // After that, failures only show the toast. Errors in this handler, such as a
                    // detached fragment in requireContext, are swallowed.
                    if (hit_limit.equals("1")) {
                        hit_limit = "2";
                        p2p_orderbook_api();
                    } else if (hit_limit.equals("2")) {
                        hit_limit = "3";
                        p2p_orderbook_api();
                    } else {
                        Toast.makeText(requireContext(), "Connection in progress", Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                }
            }
        ) {
            // The JSON content type is declared in the headers alongside the overridden body.
            override fun getHeaders(): MutableMap<String, String> {

                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"

                return headers
            }

            // The body comes from order_array. The empty JSONObject passed to the constructor is
            // not what gets sent.
            override fun getBody(): ByteArray {
                return order_array.toString().toByteArray()
            }
        }
        // This uses a zero initial timeout and one Volley-level retry. So each call to
        // p2p_orderbook_api can make two attempts before the error listener runs.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // A new request queue is created on every call, including each retry.
        val queue = Volley.newRequestQueue(requireContext())
        queue.add(jsonObjReq)
    }

}
