package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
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
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Locale

/**
 * Shows the order book for MarketTradeHomeFragment.pairs, with buy and sell sides in separate
 * lists.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {
    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null

    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var maxsell: String? = null
    private var maxbuy: String? = null
    private var amount_length: String? = null
    private var price_length: String? = null
    private var ask_size: Int? = null
    private var bid_size: Int? = null
    private var asksArr: JSONArray? = null
    private var bidsArr: JSONArray? = null
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    private var buyprice: String? = null
    private var buyvolume: String? = null
    private var sellprice: String? = null
    private var sellvolume: String? = null
    private var convertedvolume: String? = null
    private var convertedvolumesell: String? = null
    private var mView: View? = null
    private var pairs: String? = null
    private var types: String = "1"
    /**
     * Counts retry attempts after failed order book requests; see the error listener.
     */
    private var hit_limit: String = "1"
    private var convertedprice: String? = ""
    private var convertedpricesell: String? = ""

    // Requests the order book and fills the buy and sell lists and adapters.
    fun liq2OrderBook(type: String) {
        // Only type "1" shows the loaders, and the retries pass "1", so each retry shows them
        // again.
        if (type == "1") {
            types = "0"
            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
            Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.sell_loader))
            Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.buy_loader));
        }
        val jsonObject = JSONObject()

        // The pair is sent with "/" replaced by "_", so "A/B" becomes "A_B".
        jsonObject.put("pair", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        jsonObject.put("liqname", MarketTradeHomeFragment.liqname!!)
        jsonObject.put("liq", 2)
        val jsonobj: String = jsonObject.toString()
        val url = Api.LIQ2_ORDER_BOOK
        val jsonObj = JSONObject()
        // The constructor gets an empty JSONObject; the real body is jsonobj, which getBody below
        // returns in its place.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            url,
            jsonObj,
            Response.Listener<JSONObject> { response ->
                try {
                    val status: String = response!!.optString("status")
                    // Any status other than "1" leaves every view as it was.
                    if (status == "1") {
                        val data: JSONObject? = response.optJSONObject("data")
                        // This flag is stored on every successful response, even when both sides
                        // are empty.
                        sharedPref!!.setChart("order_load", "load")
                        bidsArr = data!!.optJSONArray("bids")
                        asksArr = data.optJSONArray("asks")

                        // Each side's loader is hidden on its own, and only when that side has
                        // levels.
                        if (bidsArr!!.length() > 0)
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility =
                                View.GONE
                        if (asksArr!!.length() > 0)
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility =
                                View.GONE

                        if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {

                            // Both lists are cleared before refilling, so repeated responses
                            // replace rows instead of adding to them.
                            tradeorderBuylist!!.clear()
                            buyamplitudes!!.clear()

                            if (bidsArr!!.length() > 0) {
                                if (bidsArr!!.length() < 20)
                                    bid_size = bidsArr!!.length()
                                else
                                    bid_size = bidsArr!!.length()
                                for (j in 0 until bid_size!!) {

                                    val tradebid: JSONArray = bidsArr!!.getJSONArray(j)
                                    // Each level is read as [volume, price] by index.
                                    // toPlainString turns exponent forms such as "1E-7" into
                                    // "0.0000001" before the value is parsed as a Double.
                                    buyvolume = BigDecimal(tradebid.optString(0)).toPlainString().toString()
                                    buyprice = BigDecimal(tradebid.optString(1)).toPlainString().toString()

                                    // price_length and amount_length must already hold integer
                                    // strings. Otherwise the !! or toInt throws, and the catch
                                    // below ends the update silently.
                                    convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                    convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)

                                    // With 8 or more levels only j = 0..6 are kept; with fewer,
                                    // every level is kept. For example, 20 bids give 7 rows and 5
                                    // bids give 5 rows.
                                    if (bid_size!! >= 8) {
                                        if (j < 7) {
                                            tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                            buyamplitudes!!.add(convertedprice!!.toDouble())
                                        }
                                    } else {
                                        tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                        buyamplitudes!!.add(convertedprice!!.toDouble())

                                    }
                                }
                                // maxbuy is the largest kept converted price. It is never empty
                                // here, because at least one level is added when bidsArr is
                                // non-empty.
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }

                            tradeorderSelllist!!.clear()
                            sellamplitudes!!.clear()

                            if (asksArr!!.length() > 0) {
                                if (asksArr!!.length() < 20)
                                    ask_size = asksArr!!.length()
                                else
                                    ask_size = asksArr!!.length()
                                for (j in 0 until ask_size!!) {

                                    val tradeask: JSONArray = asksArr!!.getJSONArray(j)


                                    sellprice = BigDecimal(tradeask.optString(1)).toPlainString().toString()
                                    sellvolume = BigDecimal(tradeask.optString(0)).toPlainString().toString()

                                    convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                    convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)

                                    if (ask_size!! >= 8) {
                                        if (j < 7) {
                                            tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                            sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                        }
                                    } else {
                                        tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                        sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                    }
                                    tradeorderSelllist!!.reversed()

                                }
                                maxsell = sellamplitudes?.maxOrNull().toString()

                                tradeorderBuylist!!.sortedByDescending { it.price }
                            }


                            // A new adapter is built on each response, so maxbuy must be set
                            // before this point. That holds whenever bidsArr is non-empty.
                            if (bidsArr!!.length() > 0) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy = OrderBook_Buy_Adapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy")
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                            }

                            if (asksArr!!.length() > 0) {

                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                // stackFromEnd fills the sell list from the bottom, so its rows
                                // sit against the lower edge.
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
                                marketTradeAdaptersell = OrderBook_Sell_Adapter(tradeorderSelllist!!, maxsell!!.toDouble(), this@TradeFragment, requireContext(), "sell")
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            }
                        } else {
                            // When both sides are empty, both placeholders are shown and both
                            // loaders are hidden.
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                        }
                    }
                } catch (ignored: Exception) {
                }
            },
            Response.ErrorListener { error ->
                try {
                    // A failed request is retried by calling liq2OrderBook again, with hit_limit
                    // stepping 1 to 2 to 3. That gives at most two extra attempts. Nothing in this
                    // file resets hit_limit, so later failures are not retried.
                    if (hit_limit == "1") {
                        hit_limit = "2"
                        liq2OrderBook("1")
                    } else if (hit_limit == "2") {
                        hit_limit = "3"
                        liq2OrderBook("1")
                    }
                } catch (e: Exception) {
                }
            }) {
            // Sends the prepared request parameters as the body.
            override fun getBody(): ByteArray {
                return jsonobj.toByteArray(Charsets.UTF_8)
            }
        }
        // Volley hands this 0 ms timeout to the connection, where 0 means waiting with no limit;
        // at most one retry, and a backoff multiplier of 1.0 keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1.0f
            )
        )
        // Each call creates a new request queue from mcontext.
        Volley.newRequestQueue(mcontext).add(jsonObjectRequest)
    }


    companion object {
        /**
         * Reading instance before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }
}
