package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import io.socket.client.Socket
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is handed to both adapters as their getPosition callback target (the context
 * argument).
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    //XMl
    private var mView: View? = null

    //Adapter
    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null

    //Model
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null

    //Array
    private var bidsArr: JSONArray? = null
    private var asksArr: JSONArray? = null

    //String
    private var convertedvolume: String? = null
    private var convertedprice: String = ""
    private var convertedvolumesell: String? = null
    private var convertedpricesell: String = ""
    private var maxbuy: String? = null
    private var maxsell: String? = null


    //Class
    private var commonclass: Commonclass? = null
    private var mSocket: Socket? = null

    //integer
    private var bid_size: Int? = null
    private var ask_size: Int? = null

    //doubel
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null

    private var price_length: String? = null
    private var amount_length: String? = null

    //string
    private var buyprice: String? = null
    private var sellprice: String? = null
    private var buyvolume: String? = null
    private var sellvolume: String? = null


    /**
     * Expects os[0] to be a JSONObject with status "1" and data.bids and data.asks arrays of
     * [volume, price] pairs. Any exception is swallowed, so a bad message leaves the last rendered
     * book on screen.
     */
    fun handleLiqSocketData(os: Array<Any>, context: TradeFragment) {
        try {
            val response: JSONObject
            // A null first argument is ignored without any UI change.
            if (os[0] != null) {

                response = os[0] as JSONObject

                // Status is compared as a string, so a numeric 1 and a string "1" both match
                // through optString.
                if (response.optString("status") == "1") {
                    val responseObj: JSONObject = response.getJSONObject("data")
                    bidsArr = responseObj.getJSONArray("bids")
                    asksArr = responseObj.getJSONArray("asks")

                    // A reconnect happens only when both sides are empty. One empty side just
                    // shows its placeholder below.
                    if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0) {

                        // Both sides of the book are empty: reconnect and subscribe again
                        mSocket!!.disconnect()
                        orderbookLiqSocket()

                    } else {

                        try {

                            // Lists are cleared in place. An existing adapter keeps a reference to
                            // the same list, which is why notifyDataSetChanged alone can refresh
                            // it.
                            tradeorderBuylist!!.clear()
                            // Reset before the loop so an empty bid side hands the adapter 0.0
                            // rather than the previous message's maximum.
                            maxbuy = 0.toString()
                            buyamplitudes!!.clear()
                            if (bidsArr!!.length() > 0) {
                                // Caps the visible depth at 7 rows. With 12 bids only the first 7
                                // are shown; with 3 bids all 3 are.
                                if (bidsArr!!.length()
                                    < 7
                                ) bid_size = bidsArr!!.length() else bid_size = 7
                                for (i in 0 until bid_size!!) {
                                    val jsonArray = bidsArr!!.getJSONArray(i)
                                    // optString returns "" for a missing index, and BigDecimal("")
                                    // throws. That aborts the whole update, including the buy
                                    // side's UI changes further down.
                                    buyvolume = BigDecimal(jsonArray.optString(0)).toPlainString().toString()
                                    buyprice = BigDecimal(jsonArray.optString(1)).toPlainString().toString()

                                    // price_length and amount_length must already hold integer
                                    // strings. Otherwise toInt throws and this message is dropped.
                                    // Volume is rounded with price_length and price with
                                    // amount_length, as written.
                                    convertedvolume = commonclass!!.orderBookDecimals(
                                        buyvolume!!.toDouble(),
                                        price_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    convertedprice = commonclass!!.orderBookDecimals(
                                        buyprice!!.toDouble(),
                                        amount_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )

                                    // The adapter scale is built from the formatted price, not the
                                    // raw one, so rounding by orderBookDecimals affects the
                                    // maximum.
                                    convertedprice?.let {
                                        buyamplitudes?.add(
                                            it.toDouble()
                                        )
                                    }

                                }
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }

                            tradeorderSelllist!!.clear()
                            sellamplitudes!!.clear()
                            // Same reset as maxbuy. An empty ask side leaves "0" for the sell
                            // adapter.
                            maxsell = 0.toString()

                            if (asksArr!!.length() > 0) {
                                // Same 7-row cap as the bids.
                                if (asksArr!!.length() < 7) ask_size = asksArr!!.length() else ask_size =
                                    7
                                for (i in 0 until ask_size!!) {
                                    val jsonArray = asksArr!!.getJSONArray(i)
                                    // Ask pairs use the same layout as bids: index 0 is volume and
                                    // index 1 is price.
                                    sellprice = BigDecimal(
                                        jsonArray
                                            .optString(1)
                                    ).toPlainString().toString()
                                    sellvolume = BigDecimal(
                                        jsonArray
                                            .optString(0)
                                    ).toPlainString().toString()
                                    convertedvolumesell =  commonclass!!.orderBookDecimals(
                                        sellvolume!!.toDouble(),
                                        price_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    convertedpricesell = commonclass!!.orderBookDecimals(
                                        sellprice!!.toDouble(),
                                        amount_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )

                                    sellamplitudes?.add(
                                        convertedpricesell.toDouble()
                                    )

                                }

                                maxsell = sellamplitudes?.maxOrNull().toString()

                                tradeorderBuylist!!.sortedByDescending { it.price }

                            }

                            if (bidsArr!!.length() > 0) {
                                // A new buy adapter is built only when exactly one bid arrives.
                                // Otherwise the existing adapter is notified. If that throws, for
                                // instance because no adapter exists yet, the catch builds one, so
                                // a first message with several bids still renders.
                                if (bidsArr!!.length() == 1) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                        .setLayoutManager(
                                            LinearLayoutManager(
                                                requireContext(),
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )
                                        )

                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                    // The adapter must be attached after the layout manager is
                                    // set, or the RecyclerView has nothing to lay rows out with.
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                        .setAdapter(marketTradeAdapterbuy)

                                    try {
                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                    } catch (e: Exception) {

                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setLayoutManager(
                                                LinearLayoutManager(
                                                    requireContext(),
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            )

                                        marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setAdapter(marketTradeAdapterbuy)

                                    }

                                } else {
                                    try {
                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                    } catch (e: Exception) {

                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setLayoutManager(
                                                LinearLayoutManager(
                                                    requireContext(),
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            )

                                        marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setAdapter(marketTradeAdapterbuy)

                                    }
                                }

                                // With bids present, the placeholder is hidden. The loader is not
                                // touched on this path.
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE

                            } else {
                                // Empty buy side: show the placeholder and stop the loader.
                                // INVISIBLE keeps the list's layout space so the screen does not
                                // jump.
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility =
                                    View.INVISIBLE
                            }

                            if (asksArr!!.length() > 0) {


                                // A sell adapter is built only for a single ask. The else branch
                                // has no catch of its own, so an exception from
                                // notifyDataSetChanged reaches the outer catch and the sell
                                // visibility updates below are skipped.
                                if (asksArr!!.length() == 1) {

                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setLayoutManager(
                                            LinearLayoutManager(
                                                requireContext(),
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )
                                        )


                                    // This replaces the manager set just above. stackFromEnd fills
                                    // the sell rows from the bottom of the list.
                                    val mLayoutManager = LinearLayoutManager(requireContext())
                                    mLayoutManager.stackFromEnd = true
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setLayoutManager(mLayoutManager)

                                    marketTradeAdaptersell = OrderBook_Sell_Adapter(
                                        tradeorderSelllist!!,
                                        maxsell!!.toDouble(),
                                        context,
                                        requireContext(),
                                        "sell"
                                    )
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setAdapter(marketTradeAdaptersell)

                                } else marketTradeAdaptersell!!.notifyDataSetChanged()

                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility =
                                    View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility =
                                    View.VISIBLE
                            } else {

                                // Empty sell side mirrors the buy side: show the placeholder, stop
                                // the loader, and keep the list's space.
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility =
                                    View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility =
                                    View.INVISIBLE
                            }


                        } catch (e: Exception) {

                        }
                    }

                }

            }
        } catch (x: Exception) {

        }


    }


}
