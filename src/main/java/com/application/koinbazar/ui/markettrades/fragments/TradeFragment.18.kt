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

class TradeFragment: BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {
    var commonclass: Commonclass? = null
    var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null
    var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    var tradeorderBuylist: kotlin.collections.ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: kotlin.collections.ArrayList<TradeorderSellModel>? = null
    var buyamplitudes: kotlin.collections.ArrayList<Double>? = null
    var sellamplitudes: kotlin.collections.ArrayList<Double>? = null
    var maxsell: String? = null
    var maxbuy: String? = null
    var buyvolume: String? = null
    var buyprice: String? = null
    var sellvolume: String? = null
    var sellprice: String? = null
    var convertedprice: String = ""
    var convertedpricesell: String = ""
    var convertedvolume: String? = null
    var convertedvolumesell: String? = null
    var bid_size: Int? = null
    var ask_size: Int? = null
    private var mSocket: Socket? = null
    var bidsArr: JSONArray? = null
    var asksArr: JSONArray? = null

    var amount_length: String? = null
    var price_length: String? = null

    private var mView: View? = null

    // Fills the buy and sell lists (at most 7 rows each) from an order book message and refreshes their views.
    // An empty book reconnects the socket.
    private fun updateOrderBook(os: Array<Any?>) {
                try {
                    if (os[0] != null) {
                        // The first socket argument must be a JSONObject with data.bids and
                        // data.asks. A missing key or wrong type throws, and the outer catch drops
                        // the whole message.
                        val obj = os[0] as JSONObject
                        val dataObj = obj.getJSONObject("data")
                        bidsArr = dataObj.getJSONArray("bids")
                        asksArr = dataObj.getJSONArray("asks")

                        // An empty book on both sides drops and reopens the socket. Returning here
                        // skips the clears below, so the rows from the last message stay on
                        // screen.
                        if (bidsArr!!.length()<=0 && asksArr!!.length()<=0){
                            mSocket!!.disconnect()
                            orderbookLiqSocket()
                            return
                        }
                        tradeorderBuylist!!.clear()
                        // Reset so a side with no entries reports 0 rather than the previous
                        // message's maximum.
                        maxbuy = "0"
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            // At most 7 rows per side. For example, 12 bids give 7 rows and 3 bids
                            // give 3.
                            bid_size = if (bidsArr!!.length() < 7) {
                                bidsArr!!.length()
                            } else 7
                            for (i in 0 until bid_size!!) {
                                val inObject = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(inObject.optString(0)).toPlainString().toString()
                                buyprice = BigDecimal(inObject.optString(1)).toPlainString().toString()
                                // price_length and amount_length must already hold integer
                                // strings. If either is null or not a number, every message is
                                // dropped by the outer catch.
                                convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                buyamplitudes?.add(convertedprice.toDouble())

                            }
                            // The list is non-empty here, so maxOrNull never yields null. For
                            // prices 101.5 and 100.2 this stores "101.5", which the adapter
                            // receives as its maximum.
                            maxbuy = buyamplitudes?.maxOrNull().toString()
                        }

                        tradeorderSelllist!!.clear()
                        sellamplitudes!!.clear()
                        maxsell = "0"
                        if (asksArr!!.length() > 0) {
                            ask_size = if (asksArr!!.length() < 7) {
                                asksArr!!.length()
                            } else 7
                            for (i in 0 until ask_size!!) {
                                val inObject = asksArr!!.getJSONArray(i)
                                // Sell entries use the same layout as bids: index 0 is the volume
                                // and index 1 is the price.
                                sellprice = BigDecimal(inObject.optString(1)).toPlainString().toString()
                                sellvolume = BigDecimal(inObject.optString(0)).toPlainString().toString()
                                convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                sellamplitudes?.add(convertedpricesell.toDouble())
                            }
                            maxsell = sellamplitudes?.maxOrNull().toString()
                            tradeorderBuylist!!.sortedByDescending { it.price }
                        }
                        if (bidsArr!!.length() > 0) {
                            // A one-entry book rebuilds the layout manager and adapter on every
                            // message. Larger books only notify the existing adapter.
                            if (bidsArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy =
                                    OrderBook_Buy_Adapter(
                                        tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                    )
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                try {
                                    marketTradeAdapterbuy!!.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                }

                            } else {
                                // If no adapter exists yet, the !! throws. This catch then builds
                                // the adapter, so the first multi-entry book still shows.
                                try {
                                    marketTradeAdapterbuy!!.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                }
                            }
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            // INVISIBLE keeps the list's layout space while the empty-side text is
                            // shown.
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        }

                        if (asksArr!!.length() > 0) {
                            if (asksArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                // stackFromEnd makes the sell rows fill from the bottom of the
                                // list.
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext()).apply {
                                    stackFromEnd = true
                                }
                                marketTradeAdaptersell =
                                    OrderBook_Sell_Adapter(
                                        tradeorderSelllist!!,
                                        maxsell!!.toDouble(),
                                        this@TradeFragment,
                                        requireContext(),
                                        "sell"
                                    )
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                            } else {
                                // Unlike the buy side, there is no local catch here. With no
                                // adapter yet, the exception reaches the outer catch, and the sell
                                // visibility updates below are skipped for this message.
                                marketTradeAdaptersell!!.notifyDataSetChanged()
                            }
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE

                        }
                    }
                } catch (e: Exception) {
                }

        }
    }
