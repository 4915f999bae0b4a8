package com.application.koinbazar.ui.markettrades.fragments

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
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
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    companion object {
        /**
         * instance is lateinit. Reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }

    var hit_limit = "1"
    var types: String = "1"
    var buyvolume: String? = null
    var buyprice: String? = null
    var sellvolume: String? = null
    var sellprice: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? =
        null //for buy and sell in UI
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var mView: View? = null
    var bid_size: Int? = null
    var ask_size: Int? = null
    var convertedvolume: String? = null
    var convertedprice: String? = ""
    var convertedvolumesell: String? = null
    var convertedpricesell: String? = ""
    var bidsArr: JSONArray? = null
    var asksArr: JSONArray? = null
    var amount_length: String? = null
    var price_length: String? = null
    var pairs: String? = null

    /**
     * These hold the formatted prices as Double, in the same order as the matching row lists.
     */
    var buyamplitudes: ArrayList<Double>? = null
    var sellamplitudes: ArrayList<Double>? = null
    var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null

    var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    // Loads the order book of the current pair and fills the buy and sell lists,
    // retrying up to two more times when the request fails.
    fun setBuyPriceData(type: String) {
        // Only type "1" shows and animates the two loaders and sets types to "0". Any other type
        // refreshes without a loading state.
        if (type == "1") {
            types = "0"
            // mView must be non-null here and when the response arrives, because every view lookup
            // uses !!.
            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(R.drawable.koin_loading_final)
                .into(mView!!.findViewById<ImageView>(R.id.sell_loader))
            Glide.with(requireContext())
                .load(R.drawable.koin_loading_final)
                .into(mView!!.findViewById<ImageView>(R.id.buy_loader))
        }
        val parameters = JSONObject()
        // MarketTradeHomeFragment.pairs must be set before this call. The slash is swapped for an
        // underscore, so "BTC/INR" is sent as "BTC_INR".
        parameters.put("pair_name", MarketTradeHomeFragment.pairs!!.replace(
            "/",
            "_"
        ))
        parameters.put("from", "android")

        val requestBody = parameters.toString()
        val order_BOOK = Api.ORDER_BOOK

        val jsonObjectRequest: JsonObjectRequest =
            object :
                JsonObjectRequest(Request.Method.POST, order_BOOK, JSONObject(),
                    Response.Listener<JSONObject?> { response ->
                        try {
                            Log.d("liq_Orderssss", "api $response")
                            val result = response!!.optJSONObject("data")
                            // The "order_load" chart flag is written as soon as a response
                            // arrives, before bids or asks are read.
                            sharedPref!!.setChart("order_load", "load")
                            bidsArr = result!!.optJSONArray("bids")
                            asksArr = result.optJSONArray("asks")
                            // Each loader is hidden here only if its side has data. An empty side
                            // hides its loader in the else branches further down.
                            if (bidsArr!!.length() > 0) {
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            }
                            if (asksArr!!.length() > 0) {
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            }
                            // When both sides are empty, both "no data" labels are shown and both
                            // lists keep their previous contents.
                            if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {

                                // The buy list and its prices are cleared before refilling, so a
                                // refresh replaces the rows instead of adding to them.
                                tradeorderBuylist!!.clear()
                                buyamplitudes!!.clear()

                                if (bidsArr!!.length() > 0) {

                                    if (bidsArr!!.length() < 20) {
                                        bid_size = bidsArr!!.length()
                                    } else {
                                        bid_size = bidsArr!!.length()
                                    }


                                    for (i in 0 until bid_size!!) {

                                        val innerArr = bidsArr!!.getJSONArray(i)

                                        buyvolume = BigDecimal(innerArr.optString(0)).toPlainString().toString()
                                        buyprice = BigDecimal(innerArr.optString(1)).toPlainString().toString()

                                        // Volume is rounded with price_length and price with
                                        // amount_length. Both must parse as Int; if not, the
                                        // exception ends the whole update before any list reaches
                                        // an adapter.
                                        convertedvolume = commonclass!!.orderBookDecimals(
                                            buyvolume!!.toDouble(),
                                            price_length!!.toInt(), Locale.ENGLISH
                                        )
                                        convertedprice = commonclass!!.orderBookDecimals(
                                            buyprice!!.toDouble(),
                                            amount_length!!.toInt(), Locale.ENGLISH
                                        )

                                        // With 8 or more levels, only indexes 0 to 6 are kept.
                                        // With fewer, every level is kept. For example, 12 bids
                                        // give 7 rows and 5 bids give 5 rows. buyamplitudes always
                                        // gets the same prices as tradeorderBuylist.
                                        if (bid_size!! >= 8) {
                                            if (i < 7) {
                                                tradeorderBuylist!!.add(
                                                    TradeorderBuyModel(
                                                        convertedvolume!!, convertedprice
                                                    )
                                                )
                                                buyamplitudes!!.add(
                                                    convertedprice!!.toDouble()
                                                )
                                            }
                                        } else {
                                            tradeorderBuylist!!.add(
                                                TradeorderBuyModel(
                                                    convertedvolume!!, convertedprice
                                                )
                                            )
                                            buyamplitudes!!.add(convertedprice!!.toDouble())
                                        }

                                    }
                                    // The largest kept price goes to the adapter with the list.
                                    // This line runs only when bidsArr is non-empty, so at least
                                    // one price was added and maxOrNull does not return null.
                                    maxbuy = buyamplitudes?.maxOrNull().toString()

                                }

                                tradeorderSelllist!!.clear()
                                sellamplitudes!!.clear()

                                if (asksArr!!.length() > 0) {

                                    if (asksArr!!.length() < 20) {
                                        ask_size = asksArr!!.length()
                                    } else {
                                        ask_size = asksArr!!.length()
                                    }


                                    for (i in 0 until ask_size!!) {

                                        val innerArr = asksArr!!.getJSONArray(i)

                                        sellprice = BigDecimal(innerArr.optString(1)).toPlainString().toString()
                                        sellvolume = BigDecimal(innerArr.optString(0)).toPlainString().toString()

                                        //Price And Volume Decimals Code
                                        convertedvolumesell = commonclass!!.orderBookDecimals(
                                            sellvolume!!.toDouble(),
                                            price_length!!.toInt(), Locale.ENGLISH
                                        )
                                        convertedpricesell = commonclass!!.orderBookDecimals(
                                            sellprice!!.toDouble(),
                                            amount_length!!.toInt(), Locale.ENGLISH
                                        )
                                        // PRICE AND VOLUME DECIMALS END************//

                                        if (ask_size!! >= 8) {
                                            if (i < 7) {
                                                tradeorderSelllist!!.add(
                                                    TradeorderSellModel(
                                                        convertedvolumesell!!,
                                                        convertedpricesell
                                                    )
                                                )
                                                sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                            }

                                        } else {
                                            tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    convertedvolumesell!!,
                                                    convertedpricesell
                                                )
                                            )
                                            sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                        }
                                        tradeorderSelllist!!.reversed()

                                    }

                                    // The largest kept ask price is what the sell adapter
                                    // receives.
                                    maxsell = sellamplitudes?.maxOrNull().toString()
                                    tradeorderBuylist!!.sortedByDescending { it.buyPrice }

                                }


                                if (bidsArr!!.length() > 0) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager =
                                        LinearLayoutManager(
                                            requireContext(),
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(), this@TradeFragment,
                                            requireContext(), "buy"
                                        )

                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                    mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE

                                } else {
                                    mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                    mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                                }


                                if (asksArr!!.length() > 0) {
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                        LinearLayoutManager(
                                            requireContext(),
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    // This layout manager replaces the one set just above.
                                    // stackFromEnd anchors the sell rows to the bottom of the
                                    // list.
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                        LinearLayoutManager(requireContext()).apply {
                                            stackFromEnd = true
                                        }
                                    marketTradeAdaptersell =
                                        OrderBook_Sell_Adapter(
                                            tradeorderSelllist!!,
                                            maxsell!!.toDouble(),
                                            this@TradeFragment,
                                            requireContext(), "sell"
                                        )

                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                                    mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE

                                } else {
                                    mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                    mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE

                                }

                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            }

                        } catch (e: Exception) {

                        }
                    }, Response.ErrorListener { e ->

                        try {
                            // hit_limit counts attempts as the strings "1", "2" and "3". The first
                            // two failures each start a new request with type "1", which shows the
                            // loaders again. The third failure closes the dialog and shows the
                            // toast instead. Nothing shown here sets hit_limit back to "1".
                            if (hit_limit == "1") {
                                hit_limit = "2"
                                setBuyPriceData("1")
                            } else if (hit_limit == "2") {
                                hit_limit = "3"
                                setBuyPriceData("1")
                            } else {
                                commonclass!!.clossDialogue(requireContext())
                                Toast.makeText(
                                    requireContext(),
                                    "Connection in progress",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {

                        }
                    }) {
                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray? {
                    try {
                        // UTF-8 is always available on the JVM, so the null branch does not run in
                        // practice.
                        return requestBody.toByteArray(charset("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        return null
                    }
                }

                override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject?> {
                    try {
                        // The body is decoded with Kotlin's String(ByteArray), which uses UTF-8. A
                        // body that is not a JSON object goes to ParseError and then to the error
                        // listener, which counts as a failed attempt.
                        val respContents =
                            JSONObject(String(response.data))
                        // The HTTP status code is copied into the parsed body under "statusCode",
                        // so the listener gets it along with the data.
                        respContents.put("statusCode", response.statusCode)
                        val data = respContents
                        return Response.success(
                                data,
                                HttpHeaderParser.parseCacheHeaders(response)
                        )
                    } catch (e: UnsupportedEncodingException) {
                        return Response.error(ParseError(e))
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        return Response.error(ParseError(je))
                    }
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Content-Type"] = "application/json"
                    // The auth id, token and user id are read from SharedPreference on every
                    // request. sharedPref must be set before the request is sent.
                    headers["app_auth_id"] = sharedPref!!.getAuthid()
                    headers["App_user_token"] = sharedPref!!.getToken()
                    headers["App_user_id"] = sharedPref!!.getUserId()

                    return headers
                }
            }
        // This Volley retry policy applies to each request on its own. It runs separately from the
        // hit_limit retries in the error listener.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Every call builds a new request queue from mcontext.
        Volley.newRequestQueue(mcontext).add(jsonObjectRequest)


    }
}
