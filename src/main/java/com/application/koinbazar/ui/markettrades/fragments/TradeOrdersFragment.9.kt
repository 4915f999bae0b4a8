package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives order book socket messages through the companion handler and acts as the position
 * callback for both adapters.
 */
class TradeOrdersFragment : BaseFragment() , TradeOrdersAdapter.getPosition,
    TradeSellOrdersAdapter.getPosition {

    /**
     * Both lists are rebuilt from scratch on each snapshot and are then edited in place by
     * l2update changes.
     */
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var buyvolume: String? = null
    private var buyprice: String? = null
    private var bidsArr: JSONArray? = null
    /**
     * Holds min(bids length, 20) from the last snapshot.
     */
    private var bid_size: Int? = null
    private var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    private var marketTradeAdaptersell: TradeSellOrdersAdapter? = null
    private var amount_length: String? = null
    private var price_length: String? = null
    private var asksArr: JSONArray? = null
    private var loader: Commonclass? = null
    private var counter: String? = "0"
    private var loading_status=false
    /**
     * Holds min(asks length, 20) from the last snapshot.
     */
    private var ask_size: Int? = null
    /**
     * Scratch flag for the duplicate rescan inside an update.
     */
    private var found = false
    private var mView: View? = null
    private var convertedvolume:String?=null
    private var convertedprice: String? = ""
    /**
     * Values whose maximum becomes maxbuy, which each new buy adapter receives as a double.
     */
    private var buyamplitudes: ArrayList<Double>? = null
    private var maxbuy:String?=null
    /**
     * Values whose maximum becomes maxsell, which each new sell adapter receives as a double.
     */
    private var sellamplitudes: ArrayList<Double>? = null
    private var maxsell:String?=null
    private var sellvolume:String?=null
    private var sellprice:String?=null
    private var convertedvolumesell:String?=null
    private var convertedpricesell=""
    private var hit_limit="1"

    companion object {
        /**
         * Only os[0] is read, and a null first element leaves all state untouched. The method
         * changes views directly, so it must run on the main thread.
         */
        private fun handleOrderbookSocket(os: Array<Any?>, instance: TradeOrdersFragment) {
            // Any exception ends the rest of this message without any notice. Changes already
            // applied to the lists and views stay in place.
            try{
                if (os[0] != null) {
                    // These are set before any parsing, so even a message that later fails still
                    // changes them.
                    instance.hit_limit="3"
                    val responceobj = os[0] as JSONObject
                    if (!instance.loading_status) {
                        // requireActivity throws when the fragment is detached; that exception
                        // lands in the catch and the message is lost. The dialog is closed only on
                        // the first non-null message.
                        instance.loader!!.clossDialogue(instance.requireActivity())
                    }
                    instance.loading_status = true
                    instance.counter = "1"
                    // getString throws when "type" is missing, and that is caught. Types other
                    // than snapshot and l2update change only the flags set above.
                    if (responceobj.getString("type") == "snapshot") {
                        val dataobj = responceobj.getJSONObject("data")
                        instance.bidsArr = dataobj.getJSONArray("bids")
                        instance.tradeorderBuylist!!.clear()
                        instance.buyamplitudes!!.clear()
                        if(instance.bidsArr!!.length()>0) {
                            // show at most 20 levels
                            if (instance.bidsArr!!.length() < 20) {
                                instance.bid_size = instance.bidsArr!!.length()
                            } else {
                                instance.bid_size = 20
                            }
                            for (i in 0 until instance.bid_size!!) {
                                val childarray = instance.bidsArr!!.getJSONArray(i)
                                instance.buyvolume =
                                    BigDecimal(childarray.optString(0)).toPlainString()
                                instance.buyprice =
                                    BigDecimal(childarray.optString(1)).toPlainString()
                                instance.convertedvolume =
                                    instance.loader!!.orderBookDecimals(instance.buyvolume!!.toDouble(),instance.price_length!!.toInt(), Locale.ENGLISH)
                                instance.convertedprice =
                                    instance.loader!!.orderBookDecimals(instance.buyprice!!.toDouble(),instance.amount_length!!.toInt(), Locale.ENGLISH)
                                instance.tradeorderBuylist!!.add(
                                    TradeorderBuyModel(
                                        instance.convertedvolume!!,
                                        instance.convertedprice
                                    )
                                )
                                instance.buyamplitudes?.add(instance.convertedprice!!.toDouble())
                            }
                            // Max of the second field over the rows shown; with 0.5, 2.0 and 1.25
                            // it is "2.0". The list is non-empty here, so maxOrNull never yields
                            // "null" at this point.
                            instance.maxbuy = instance.buyamplitudes?.maxOrNull().toString()
                        }
                        instance.tradeorderSelllist!!.clear()
                        instance.sellamplitudes!!.clear()
                        instance.asksArr = dataobj.getJSONArray("asks")
                        if(instance.asksArr!!.length()>0) {
                            // show at most 20 levels
                            if (instance.asksArr!!.length() < 20) {
                                instance.ask_size = instance.asksArr!!.length()
                            } else {
                                instance.ask_size = 20
                            }
                            for (i in 0 until instance.ask_size!!) {
                                val childarray = instance.asksArr!!.getJSONArray(i)
                                instance.sellprice =
                                    BigDecimal(childarray.optString(1)).toPlainString()
                                instance.sellvolume =
                                    BigDecimal(childarray.optString(0)).toPlainString()
                                instance.convertedvolumesell =
                                    instance.loader!!.orderBookDecimals(instance.sellvolume!!.toDouble(),instance.price_length!!.toInt(), Locale.ENGLISH)
                                instance.convertedpricesell =
                                    instance.loader!!.orderBookDecimals(instance.sellprice!!.toDouble(),instance.amount_length!!.toInt(), Locale.ENGLISH)
                                instance.tradeorderSelllist!!.add(
                                    TradeorderSellModel(
                                        instance.convertedvolumesell!!,
                                        instance.convertedpricesell
                                    )
                                )
                                instance.sellamplitudes?.add(instance.convertedpricesell.toDouble())
                            }
                            instance.maxsell = instance.sellamplitudes?.maxOrNull().toString()
                            instance.tradeorderBuylist!!.sortedByDescending { it.orderbuyvolume.toDouble() }
                        }
                        // Both lists are already cleared at this point, but with both sides empty
                        // the views keep their current adapters and visibility.
                        if(instance.bidsArr!!.length()==0 && instance.asksArr!!.length()==0){
                            return
                        }
                        // A new adapter is built on every snapshot so that it gets the current max
                        // value.
                        if (instance.bidsArr!!.length() > 0) {
                            if(instance.bidsArr!!.length()==1){
                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                    LinearLayoutManager(instance.context, LinearLayoutManager.VERTICAL, false)
                                instance.marketTradeAdapterbuy =
                                    TradeOrdersAdapter(
                                        instance.tradeorderBuylist!!,
                                        instance.maxbuy!!.toDouble(),
                                        instance,
                                        instance.requireContext(),
                                        "buy"
                                    )
                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter =
                                    instance.marketTradeAdapterbuy

                            }
                            else{
                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                    LinearLayoutManager(instance.context, LinearLayoutManager.VERTICAL, false)
                                instance.marketTradeAdapterbuy =
                                    TradeOrdersAdapter(
                                        instance.tradeorderBuylist!!,
                                        instance.maxbuy!!.toDouble(),
                                        instance,
                                        instance.requireContext(),
                                        "buy"
                                    )
                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter =
                                    instance.marketTradeAdapterbuy

                            }
                            // The empty-side text is hidden only when the list has at least one
                            // level.
                            instance.mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.GONE
                            instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.VISIBLE

                        } else {
                            // With no bids the list view is hidden and the empty-side text shown
                            // instead.
                            instance.mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.VISIBLE
                            instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.GONE

                        }
                        if (instance.asksArr!!.length() > 0) {
                            if(instance.asksArr!!.length()==1){
                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                    LinearLayoutManager(instance.context, LinearLayoutManager.VERTICAL, false)
                                instance.marketTradeAdaptersell =
                                    TradeSellOrdersAdapter(
                                        instance.tradeorderSelllist!!,
                                        instance.maxsell!!.toDouble(),
                                        instance,
                                        instance.requireContext(),
                                        "sell"
                                    )
                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter =
                                    instance.marketTradeAdaptersell
                            }
                            else {
                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                    LinearLayoutManager(instance.context, LinearLayoutManager.VERTICAL, false)
                                instance.marketTradeAdaptersell =
                                    TradeSellOrdersAdapter(
                                        instance.tradeorderSelllist!!,
                                        instance.maxsell!!.toDouble(),
                                        instance,
                                        instance.requireContext(),
                                        "sell"
                                    )
                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter =
                                    instance.marketTradeAdaptersell
                            }
                            instance.mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.GONE
                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.VISIBLE

                        } else {
                            // With no asks the list view is hidden and the empty-side text shown
                            // instead.
                            instance.mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE

                        }

                    } else if (responceobj.getString("type") == "l2update") {
                        // An update cannot be applied before snapshot rows exist.
                        // p2p_orderbook_api is called and this update is discarded.
                        if (instance.tradeorderBuylist!!.isEmpty() && instance.tradeorderSelllist!!.isEmpty()) {
                            instance.p2p_orderbook_api()
                            return
                        }
                        // Reset once per message only, so a true value can carry from one change
                        // to the next within the same message.
                        instance.found=false
                        val updateobj = responceobj.getJSONObject("data")
                        val starray= updateobj.getJSONArray("changes")
                        var updatebuyvolume: String
                        var updatebuyprice:String
                        for ( m in 0 until starray.length()){
                            val childarray=starray.getJSONArray(m)

                            // Each change is [side, level, amount], for example ["buy", "0.0012",
                            // "3.5"]. Index 1 is the row key, matching index 0 of a snapshot
                            // level, and index 2 is the value that a zero turns into a removal.
                            val type=childarray.getString(0)
                            val valuuu=BigDecimal(childarray.optString(1)).toPlainString()

                            val valuu=BigDecimal(childarray.optString(2)).toPlainString()
                            updatebuyvolume =
                                instance.loader!!.orderBookDecimals(valuuu.toDouble(),instance.price_length!!.toInt(), Locale.ENGLISH)
                            updatebuyprice =
                                instance.loader!!.orderBookDecimals(valuu.toDouble(),instance.amount_length!!.toInt(), Locale.ENGLISH)

                            // A change whose side is neither "buy" nor "sell" is ignored.
                            if(type=="buy") {
                                if (instance.tradeorderBuylist!!.size == 0) {
                                    // logic when we have empty list and data comes for in update array through socket
                                    if (updatebuyprice.toDouble() == 0.0) {
                                    } else {
                                        // A zero amount on an empty side has nothing to remove, so
                                        // only a non-zero level is added. The adapter is rebuilt
                                        // because the side may have been showing the empty view.
                                        instance.tradeorderBuylist!!.add(
                                            TradeorderBuyModel(
                                                updatebuyvolume,
                                                updatebuyprice
                                            )
                                        )
                                        instance.buyamplitudes?.add(updatebuyvolume.toDouble())
                                        instance.maxbuy =
                                            instance.buyamplitudes?.maxOrNull().toString()
                                        instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                            LinearLayoutManager(
                                                instance.context,
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )
                                        instance.mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility =
                                            View.GONE
                                        instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility =
                                            View.VISIBLE
                                        instance.marketTradeAdapterbuy =
                                            TradeOrdersAdapter(
                                                instance.tradeorderBuylist!!,
                                                instance.maxbuy!!.toDouble(),
                                                instance,
                                                instance.requireContext(),
                                                "buy"
                                            )
                                        instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter =
                                            instance.marketTradeAdapterbuy
                                    }
                                } else {
                                    // The range is fixed when the loop starts, so rows added
                                    // inside it are visited only up to the old size. Rows are
                                    // matched by comparing formatted strings, so a level must
                                    // format the same way in the snapshot and in the update; both
                                    // pass price_length for this field.
                                    for (i in 0 until instance.tradeorderBuylist!!.size) {
                                        if (updatebuyvolume == instance.tradeorderBuylist!![i].orderbuyvolume) {
                                            // replace object on matching case of volume
                                            if (updatebuyprice.toDouble() == 0.0) {
                                                // remove the object if it becomes 0 after match
                                                instance.tradeorderBuylist!!.removeAt(i)
                                                instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                if (instance.tradeorderBuylist!!.size == 0) {
                                                    // Once the side becomes empty, p2p_orderbook_api is
                                                    // called instead of waiting for further updates.
                                                    instance.p2p_orderbook_api()
                                                }
                                                break
                                            } else {
                                                // if match was success and price does not became 0
                                                instance.tradeorderBuylist!![i] =
                                                    TradeorderBuyModel(
                                                        updatebuyvolume,
                                                        updatebuyprice
                                                    )
                                                // Only the amount changes and the key stays the
                                                // same, so the sort order holds and no re-sort is
                                                // needed.
                                                instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            }

                                        } else {
                                            // check if object is not 0 then check for no match and add to list
                                            if(updatebuyprice.toDouble()==0.0){

                                            } else {
                                                if (updatebuyvolume != instance.tradeorderBuylist!![i].orderbuyvolume) {
                                                    // check for volume does not match
                                                    for (j in 0 until instance.tradeorderBuylist!!.size) {
                                                        // A level that differs from row i may still sit at
                                                        // another index. In that case the row at its own
                                                        // index handles it, so nothing is added here.
                                                        if (updatebuyvolume == instance.tradeorderBuylist!![j].orderbuyvolume) {
                                                            // if again found a match skip below process and put a flag on
                                                            instance.found = true
                                                            break
                                                        }
                                                    }
                                                    if (instance.found) {

                                                    } else {
                                                        // no match found, process further
                                                        if (updatebuyprice.toDouble() == 0.0) {
                                                            // if updated price is 0 then remove row
                                                            instance.tradeorderBuylist!!.removeAt(i)
                                                            instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                            if (instance.tradeorderBuylist!!.size == 0) {
                                                                instance.p2p_orderbook_api()
                                                            } else {

                                                            }
                                                            break
                                                        } else {
                                                            // if price does not become 0 then add the row and re-sort
                                                            instance.tradeorderBuylist!!.add(
                                                                TradeorderBuyModel(
                                                                    updatebuyvolume,
                                                                    updatebuyprice
                                                                )
                                                            )
                                                            // Buy rows are kept in descending order of the first
                                                            // field; with 3 and 1, adding 2 gives 3, 2, 1.
                                                            instance.tradeorderBuylist!!.sortWith { first, second ->
                                                                second.orderbuyvolume.toDouble()
                                                                    .compareTo(first.orderbuyvolume.toDouble())
                                                            }
                                                            // if the list now holds a single row assign the adapter again, otherwise notify the dataset to it
                                                            if (instance.tradeorderBuylist!!.size == 1) {
                                                                instance.buyamplitudes?.add(
                                                                    updatebuyvolume.toDouble()
                                                                )
                                                                instance.maxbuy =
                                                                    instance.buyamplitudes?.maxOrNull()
                                                                        .toString()
                                                                instance.mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility =
                                                                    View.GONE
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility =
                                                                    View.VISIBLE
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                                                    LinearLayoutManager(
                                                                        instance.context,
                                                                        LinearLayoutManager.VERTICAL,
                                                                        false
                                                                    )
                                                                instance.marketTradeAdapterbuy =
                                                                    TradeOrdersAdapter(
                                                                        instance.tradeorderBuylist!!,
                                                                        instance.maxbuy!!.toDouble(),
                                                                        instance,
                                                                        instance.requireContext(),
                                                                        "sell"
                                                                    )
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter =
                                                                    instance.marketTradeAdapterbuy
                                                            } else {
                                                                instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                            }
                                                            // found is cleared after an add, so when a later
                                                            // index is scanned the rescan finds the new row and
                                                            // it is not added a second time.
                                                            instance.found = false
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(type=="sell") {
                                if (instance.tradeorderSelllist!!.size == 0) {
                                        // logic when we have empty list and data comes for in update array through socket
                                        if (updatebuyprice.toDouble() == 0.0) {
                                        } else {
                                            // The first sell row after the side was empty gets a
                                            // fresh adapter, for the same reason as on the buy
                                            // side.
                                            instance.tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    updatebuyvolume,
                                                    updatebuyprice
                                                )
                                            )
                                            // Sell rows are kept in ascending order of the first
                                            // field, which is the reverse of the buy side.
                                            instance.tradeorderSelllist!!.sortWith { first, second ->
                                                first.ordersellvolume.toDouble()
                                                    .compareTo(second.ordersellvolume.toDouble())
                                            }
                                            instance.sellamplitudes?.add(updatebuyprice.toDouble())
                                            instance.maxsell =
                                                instance.sellamplitudes?.maxOrNull().toString()
                                            instance.mView!!.findViewById<TextView>(R.id.tv_nosell).visibility =
                                                View.GONE
                                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility =
                                                View.VISIBLE
                                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                                LinearLayoutManager(
                                                    instance.context,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            instance.marketTradeAdaptersell =
                                                TradeSellOrdersAdapter(
                                                    instance.tradeorderSelllist!!,
                                                    instance.maxsell!!.toDouble(),
                                                    instance,
                                                    instance.requireContext(),
                                                    "sell"
                                                )
                                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter =
                                                instance.marketTradeAdaptersell
                                        }
                                    }else{
                                    // Same fixed-range, string-keyed matching as the buy side,
                                    // keyed on ordersellvolume.
                                    for (i in 0 until instance.tradeorderSelllist!!.size) {
                                        if (updatebuyvolume == instance.tradeorderSelllist!![i].ordersellvolume) {
                                            // replace object on matching case of volume
                                            if (updatebuyprice.toDouble() == 0.0) {
                                                // remove the object if it becomes 0 after match
                                                instance.tradeorderSelllist!!.removeAt(i)
                                                instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                                                if (instance.tradeorderSelllist!!.size == 0) {
                                                    instance.p2p_orderbook_api()
                                                }
                                                break
                                            } else {
                                                // if match was success and price does not became 0
                                                instance.tradeorderSelllist!![i] =
                                                    TradeorderSellModel(
                                                        updatebuyvolume,
                                                        updatebuyprice
                                                    )
                                                instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                                            }

                                        } else {
                                            // check if object is not 0 then check for no match and add to list
                                            if(updatebuyprice.toDouble()==0.0){

                                            } else {
                                                if (updatebuyvolume != instance.tradeorderSelllist!![i].ordersellvolume) {
                                                    // check for volume does not match
                                                    for (j in 0 until instance.tradeorderSelllist!!.size) {
                                                        // A level found at another index is handled there,
                                                        // so it is not added from this index.
                                                        if (updatebuyvolume == instance.tradeorderSelllist!![j].ordersellvolume) {
                                                            // if again found a match skip below process and put a flag on
                                                            instance.found = true
                                                            break
                                                        }
                                                    }
                                                    if (instance.found) {

                                                    } else {
                                                        // no match found, process further
                                                        if (updatebuyprice.toDouble() == 0.0) {
                                                            // if updated price is 0 then remove row
                                                            instance.tradeorderSelllist!!.removeAt(i)
                                                            // p2p_orderbook_api is called before the adapter is
                                                            // notified here, which is the reverse of the order
                                                            // on the buy side.
                                                            if (instance.tradeorderSelllist!!.size == 0) {
                                                                instance.p2p_orderbook_api()
                                                            } else {
                                                            }
                                                            instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                                                            break
                                                        } else {
                                                            // if price does not become 0 then add the row and re-sort
                                                            instance.tradeorderSelllist!!.add(
                                                                TradeorderSellModel(
                                                                    updatebuyvolume,
                                                                    updatebuyprice
                                                                )
                                                            )
                                                            // Ascending re-sort after the add keeps the lowest
                                                            // first field at the top.
                                                            instance.tradeorderSelllist!!.sortWith { first, second ->
                                                                first.ordersellvolume.toDouble()
                                                                    .compareTo(second.ordersellvolume.toDouble())
                                                            }
                                                            // if the list now holds a single row assign the adapter again, otherwise notify the dataset to it
                                                            if (instance.tradeorderSelllist!!.size == 1) {
                                                                instance.mView!!.findViewById<TextView>(R.id.tv_nosell).visibility =
                                                                    View.GONE
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility =
                                                                    View.VISIBLE
                                                                instance.sellamplitudes?.add(updatebuyprice.toDouble())
                                                                instance.maxsell =
                                                                    instance.sellamplitudes?.maxOrNull()
                                                                        .toString()
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                                                    LinearLayoutManager(
                                                                        instance.context,
                                                                        LinearLayoutManager.VERTICAL,
                                                                        false
                                                                    )
                                                                instance.marketTradeAdaptersell =
                                                                    TradeSellOrdersAdapter(
                                                                        instance.tradeorderSelllist!!,
                                                                        instance.maxsell!!.toDouble(),
                                                                        instance,
                                                                        instance.requireContext(),
                                                                        "sell"
                                                                    )
                                                                instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter =
                                                                    instance.marketTradeAdaptersell
                                                            } else {
                                                                instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                                                            }
                                                            // found is cleared so that later indices rescan,
                                                            // find the new row and skip it.
                                                            instance.found = false
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (e: Exception){

            }
        }
    }
}
