package com.application.koinbazar.ui.markettrades.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the position callbacks of both the buy and the sell order adapters, which receive
 * this fragment when they are created.
 */
class TradeOrdersFragment : BaseFragment(),TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {

    companion object {
        lateinit var instance: TradeOrdersFragment
        var adapter_price: String? = null
        var adapter_type: String? = null
    }

    private var sharedPref: SharedPreference?= null
    private var api_status = false
    private var loading_status=false
   private var amount_length: String? = null
   private var price_length: String? = null
    private var mSocket: Socket? = null
    private var maxbuy: String? = null
    private var maxsell: String? = null
    private var bid_size:Int?=null
    private var ask_size:Int?=null
    private var sellvolume:String?=null
    private var sellprice:String?=null
    private var buyvolume:String?=null
    private var buyprice:String?=null
    private var loader: Commonclass?=null
    private var bidsArr: JSONArray?=null
    private var asksArr: JSONArray?=null
    private var mView: View? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    private var marketTradeAdaptersell: TradeSellOrdersAdapter? = null
    private var sellamplitudes:ArrayList<Double>?= null
    private var buyamplitudes:ArrayList<Double>?= null
    private var convertedvolume: String? = null
    private var convertedprice = ""
    private var convertedvolumesell: String? = null
    private var convertedpricesell= ""
    private var hit_limit = "1"
    
    // Socket listener for order book updates. It separates the buy and sell orders into different ArrayLists
    // and shows them in two different Recyclerviews; when both sides are empty the socket is reconnected.
    private val handleOrderBook =
        Emitter.Listener { args ->
            try {
                // A null first argument is ignored; an empty args array throws and is swallowed by
                // the catch below, so that event is dropped.
                if (args[0] != null) {
                    val response = args[0] as JSONObject
                    // hit_limit is set to "3" as soon as any non-null payload arrives, even one
                    // whose lists are both empty.
                    hit_limit="3"
                    // The loader dialogue is closed only on the first payload; loading_status
                    // stays true for the fragment's lifetime, so later updates skip this.
                    if (!loading_status) {
                        loader!!.clossDialogue(requireActivity() as Context)
                    }
                    loading_status=true

                    val data_obj = response.getJSONObject("data")
                    bidsArr = data_obj.getJSONArray("bids")
                    asksArr = data_obj.getJSONArray("asks")

                    // Local lists are cleared whenever at least one side has data, so a side that
                    // is empty in this payload shows as empty here. The advanced trade lists are
                    // cleared only when their own side has rows, so they keep their previous rows
                    // otherwise.
                    if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {


                        tradeorderBuylist!!.clear()
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                TradeFragment.instance.tradeorderBuylist!!.clear()
                                TradeFragment.instance.buyamplitudes!!.clear()
                            }
                            // Only the top 20 levels are shown. For example, 35 bids give 20 rows
                            // and 5 bids give 5.
                            bid_size = if (bidsArr!!.length() < 20)
                                bidsArr!!.length()
                            else
                                20
                            var i = 0
                            while (i < bid_size!!) {
                                // Each level is a two-element array read as [volume, price], with
                                // volume at index 0 and price at index 1.
                                val subArray = bidsArr!!.getJSONArray(i)
                                val a = subArray.optString(0)
                                // Going through BigDecimal.toPlainString keeps exponent notation
                                // out of the string, so "1E-7" becomes "0.0000001" before the
                                // decimal formatting.
                                val b = BigDecimal(a)
                                buyvolume = b.toPlainString()
                                val c = subArray.optString(1)
                                val d = BigDecimal(c)
                                buyprice = d.toPlainString()

                                convertedvolume = loader!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice = loader!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                // With more than 8 rows, only the first 7 are passed to the advanced trade view
                                if (bid_size!! > 8){
                                    // For example, 9 bids pass rows 0 to 6 (7 rows), while 8 bids
                                    // pass all 8.
                                    if (i <7) {
                                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                            TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                            TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())
                                        }

                                    }
                                }else{
                                    // With 8 rows or fewer, every row also goes to the advanced
                                    // trade view, but only when the "advancetrade" switch is "1".
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                        TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())
                                    }
                                }
                                buyamplitudes?.add(convertedprice.toDouble())
                                i++
                            }

                            // The largest price in the shown rows is handed to the adapter as its
                            // scale. The list is non-empty here, so the value is never "null".
                            maxbuy = buyamplitudes?.maxOrNull().toString()

                        }

                        tradeorderSelllist!!.clear()
                        sellamplitudes!!.clear()
                        if (asksArr!!.length() > 0) {
                            if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                TradeFragment.instance.tradeorderSelllist!!.clear()
                                TradeFragment.instance.sellamplitudes!!.clear()
                            }
                            ask_size = if (asksArr!!.length() < 20)
                                asksArr!!.length()
                            else
                                20
                            var i = 0
                            while (i < ask_size!!) {
                                val subArray = asksArr!!.getJSONArray(i)
                                val c = subArray.optString(1)
                                val d = BigDecimal(c)
                                sellprice = d.toPlainString()
                                val a = subArray.optString(0)
                                val b = BigDecimal(a)
                                sellvolume = b.toPlainString()

                                // As on the buy side, volume is formatted with price_length and
                                // price with amount_length.
                                convertedvolumesell = loader!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell = loader!!.orderBookDecimals(sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)

                                tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                // With more than 8 rows, only the first 7 are passed to the advanced trade view
                                if (ask_size!! > 8){
                                    if (i <7) {
                                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                            TradeFragment.instance.tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                            TradeFragment.instance.sellamplitudes!!.add(convertedpricesell.toDouble())
                                        }

                                    }
                                }else{
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                        TradeFragment.instance.sellamplitudes!!.add(convertedpricesell.toDouble())
                                    }
                                }
                                sellamplitudes?.add(convertedpricesell.toDouble())
                                i++
                            }

                            maxsell = sellamplitudes?.maxOrNull().toString()

                            tradeorderBuylist!!.sortedByDescending {
                                it.getVolume()
                            }
                        }

                        if (bidsArr!!.length() > 0) {
                            // With a single bid, the adapter is always rebuilt. With more than one
                            // bid, it is rebuilt only before the first handled update. After that,
                            // the existing adapter is only notified, because tradeorderBuylist is
                            // refilled in place rather than replaced.
                            if (bidsArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy = TradeOrdersAdapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeOrdersFragment, requireContext(), "buy")
                                mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                                if (sharedPref!!.getSwitchData("advancetrade")=="1"){
                                    TradeFragment.instance.notifyAdapters()
                                }

                            } else {
                                // api_status is shared by both sides and is set once any update
                                // with data has been handled.
                                if (!api_status) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                    marketTradeAdapterbuy = TradeOrdersAdapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeOrdersFragment, requireContext(), "buy")
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.notifyAdapters()
                                    }
                                } else {
                                    marketTradeAdapterbuy!!.notifyDataSetChanged()
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.notifyAdapters()
                                    }
                                }
                            }
                            mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.VISIBLE
                        }
                        else
                        {
                            mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.GONE
                        }
                        // The sell side follows the same adapter rules as the buy side, using
                        // asksArr and tradeorderSelllist.
                        if (asksArr!!.length() > 0) {
                            if (asksArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                marketTradeAdaptersell = TradeSellOrdersAdapter(tradeorderSelllist!!, maxsell!!.toDouble(), this@TradeOrdersFragment, requireContext(), "sell")
                                mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter = marketTradeAdaptersell
                                if (sharedPref!!.getSwitchData("advancetrade")=="1"){
                                    TradeFragment.instance.notifyAdapters()
                                }
                            } else {
                                if (!api_status) {
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                    marketTradeAdaptersell = TradeSellOrdersAdapter(tradeorderSelllist!!, maxsell!!.toDouble(), this@TradeOrdersFragment, requireContext(), "sell")
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter = marketTradeAdaptersell
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.notifyAdapters()
                                    }
                                } else {
                                    marketTradeAdaptersell!!.notifyDataSetChanged()
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.notifyAdapters()
                                    }
                                }
                            }
                            mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.VISIBLE
                        }

                        else
                        {
                            mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE
                        }

                        // From here on, updates with more than one row notify the existing
                        // adapters instead of creating new ones, so maxbuy and maxsell are passed
                        // only at creation.
                        api_status = true

                    } else {
                        // Both sides are empty, so the socket is dropped and reconnected instead
                        // of clearing the lists. The rows shown before stay on screen.
                        mSocket!!.disconnect()
                        conectSocket()
                    }
                }
            } catch (e: Exception) {
            }
        }


}
