package com.application.koinbazar.ui.markettrades.fragments

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.IO
import io.socket.client.Socket
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment showing the live order book for MarketTradeHomeFragment.socket_pair, fed by the
 * "l2orderbook" event. "snapshot" messages rebuild both sides, and "l2update" messages patch them.
 * It is passed to both adapters as their getPosition callback.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    companion object {
        /**
         * Static handle to a TradeFragment. Reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }

    private var asksArr: JSONArray? = null
    private var bidsArr: JSONArray? = null
    private var ask_size: Int? = null
    private var bid_size: Int? = null
    private var mSocket: Socket? = null
    private var mView: View? = null
    private var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null
    private var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null

    /**
     * Stays "0" until the first l2orderbook payload arrives, then becomes "1".
     */
    private var counter: String = "0"
    /**
     * Set by the duplicate scans in the l2update loops.
     */
    private var found = false
    /**
     * After each l2update, this and pro_Selllist hold the rows handed to the adapters, at most
     * seven per side.
     */
    private var pro_Buylist: ArrayList<TradeorderBuyModel>? = null
    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    /**
     * The maximum of these values becomes maxbuy, which is passed to the buy adapter.
     */
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    private var maxbuy: String? = null
    private var maxsell: String? = null
    private var buyprice: String? = null
    private var sellprice: String? = null
    private var convertedprice: String = ""
    private var convertedpricesell: String = ""
    private var buyvolume: String? = null
    private var sellvolume: String? = null
    private var convertedvolume: String? = null
    private var convertedvolumesell: String? = null
    private var p2pjsonBody: JSONObject? = null
    private var commonclass: Commonclass? = null
    /**
     * Must be non-null before the first message arrives, as must tradeorderSelllist, pro_Buylist,
     * pro_Selllist, both amplitude lists and commonclass. Otherwise a !! throws and the empty
     * catch drops each message.
     */
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    /**
     * Parsed with toInt() for every level, as is price_length. A null or non-numeric value makes
     * every message fail.
     */
    private var amount_length: String? = null
    private var price_length: String? = null

    /**
     * Connects to the trade hub, joins the current pair and handles order-book messages. An
     * exception while handling a message drops the rest of that message, but changes already
     * applied stay in place.
     */
    fun orderbookSocket() {
        val options = IO.Options()
        options.reconnection = true
        // Uses only the WebSocket transport, so the client never falls back to HTTP long polling.
        options.transports = arrayOf("websocket")
        options.path = "/clients/socketio/hubs/kbx_trade_hub"
        options.reconnectionAttempts = Int.MAX_VALUE
        // The delay is 30000 ms, so a dropped connection is retried every 30 seconds. With
        // Int.MAX_VALUE attempts, the retries do not run out in practice.
        options.reconnectionDelay = 30000
        mSocket = IO.socket(Api.OPEN_SOCKETURL, options)
        // If the socket returned by IO.socket is already connected, it is disconnected, and off()
        // removes every listener it holds. This keeps the on() calls below from stacking onto old
        // handlers.
        if (mSocket!!.connected()) {
            mSocket!!.disconnect()
            mSocket!!.off()
        }
        mSocket!!.connect()
        p2pjsonBody = JSONObject()
        // pairName uses dashes where socket_pair uses underscores, and every underscore is
        // replaced: "AAA_BBB" becomes "AAA-BBB". socket_pair!! throws if it is still null.
        p2pjsonBody!!.put("pairName", MarketTradeHomeFragment.socket_pair!!.replace("_", "-"))
        mSocket?.emit("joinPair", p2pjsonBody)
        handleSocketConnection()
        // This try covers only registering the listener. The handler runs later on the socket's
        // own thread, so its exceptions never reach this catch. They are caught by the try inside
        // runOnUiThread instead.
        try {
            mSocket?.on("l2orderbook") { os: Array<out Any> ->
                if (activity != null) {
                    // The views and order lists are touched only on the UI thread, while the
                    // socket delivers events on its own thread. Here every list change runs on the
                    // UI thread.
                    requireActivity().runOnUiThread {
                        try {
                            // A payload that is not a JSONObject makes the cast throw
                            // ClassCastException, which the surrounding catch swallows.
                            if (os[0] != null) {
                                val obj = os[0] as JSONObject
                                // Records that at least one order-book payload has arrived.
                                counter = "1"
                                // Full order book: rebuild both sides of the book
                                if (obj.getString("type") == "snapshot") {
                                    val jsonObject2 = obj.getJSONObject("data")
                                    bidsArr = jsonObject2.getJSONArray("bids")
                                    // Both sides and their amplitude lists are cleared before they
                                    // are read again, so a snapshot discards whatever earlier
                                    // updates built up.
                                    tradeorderBuylist!!.clear()
                                    buyamplitudes!!.clear()
                                    if (bidsArr!!.length() > 0) {
                                        // Caps the levels read at seven: 12 bids read 7, and 3
                                        // bids read 3.
                                        bid_size = if (bidsArr!!.length() < 7) {
                                            bidsArr!!.length()
                                        } else {
                                            7
                                        }
                                        // Each iteration overwrites buyvolume, buyprice,
                                        // convertedvolume and convertedprice. After the loop they
                                        // hold the values of the last level read, which is at most
                                        // the seventh.
                                        for (i in 0 until bid_size!!) {
                                            val jsonArray1 = bidsArr!!.getJSONArray(i)
                                            val buy_vol = jsonArray1.optString(0)
                                            // toPlainString() avoids exponent form, so "1E-7"
                                            // becomes "0.0000001". optString() returns "" for a
                                            // missing index, and BigDecimal("") throws
                                            // NumberFormatException, which abandons the rest of
                                            // the message.
                                            buyvolume = BigDecimal(buy_vol).toPlainString()
                                            val buy_val = jsonArray1.optString(1)
                                            buyprice = BigDecimal(buy_val).toPlainString()
                                            convertedvolume = commonclass!!.orderBookDecimals(
                                                buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            convertedprice = commonclass!!.orderBookDecimals(
                                                buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                        }
                                        maxbuy = buyamplitudes?.maxOrNull().toString()
                                    }
                                    tradeorderSelllist!!.clear()
                                    sellamplitudes!!.clear()
                                    asksArr = jsonObject2.getJSONArray("asks")
                                    if (asksArr!!.length() > 0) {
                                        ask_size =
                                            if (asksArr!!.length() < 7) asksArr!!.length() else 7
                                        for (i in 0 until ask_size!!) {
                                            val jsonArray1 = asksArr!!.getJSONArray(i)
                                            // Asks use the same layout as bids: index 0 is read as
                                            // the volume and index 1 as the price.
                                            val buy_vol = jsonArray1.optString(1)
                                            sellprice = BigDecimal(buy_vol).toPlainString()
                                            val sell_val = jsonArray1.optString(0)
                                            sellvolume = BigDecimal(sell_val).toPlainString()
                                            convertedvolumesell = commonclass!!.orderBookDecimals(
                                                sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            convertedpricesell = commonclass!!.orderBookDecimals(
                                                sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                        }
                                        maxsell = sellamplitudes?.maxOrNull().toString()
                                        tradeorderBuylist!!.sortedByDescending { it.orderbuyvolume.toDouble() }
                                    }
                                    // An empty book on both sides means a broken feed: reconnect
                                    if (!(bidsArr!!.length() == 0 && asksArr!!.length() == 0)) {
                                        if (bidsArr!!.length() > 0) {
                                            try {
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
                                                            this@TradeFragment,
                                                            requireContext(),
                                                            "buy"
                                                        )
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setAdapter(marketTradeAdapterbuy)
                                                } else {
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
                                                            this@TradeFragment,
                                                            requireContext(),
                                                            "buy"
                                                        )
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setAdapter(marketTradeAdapterbuy)
                                                }
                                            } catch (e: Exception) {
                                            }
                                            // This runs even when the adapter setup above threw,
                                            // because that catch is empty. The list is made
                                            // visible either way.
                                            mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                .setVisibility(View.VISIBLE)
                                        } else {
                                            mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                .setVisibility(View.VISIBLE)
                                            mView!!.findViewById<ImageView>(R.id.buy_loader)
                                                .setVisibility(View.GONE)
                                            // INVISIBLE rather than GONE keeps the recycler's
                                            // space in the layout while the "no buy" text is
                                            // shown.
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                .setVisibility(View.INVISIBLE)
                                        }
                                        if (asksArr!!.length() > 0) {
                                            if (asksArr!!.length() == 1) {
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(
                                                        LinearLayoutManager(
                                                            requireContext(),
                                                            LinearLayoutManager.VERTICAL,
                                                            false
                                                        )
                                                    )
                                                // Replaces the manager set just above, so only this
                                                // one is in effect. With stackFromEnd, the sell rows
                                                // fill from the bottom of the list upward.
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(requireContext().let {
                                                        LinearLayoutManager(it).apply {
                                                            stackFromEnd = true
                                                        }
                                                    })
                                                marketTradeAdaptersell =
                                                    OrderBook_Sell_Adapter(
                                                        tradeorderSelllist!!,
                                                        maxsell!!.toDouble(),
                                                        this@TradeFragment,
                                                        requireContext(),
                                                        "sell"
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setAdapter(marketTradeAdaptersell)
                                            } else {
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(
                                                        LinearLayoutManager(
                                                            requireContext(),
                                                            LinearLayoutManager.VERTICAL,
                                                            false
                                                        )
                                                    )
                                                // As in the single-row branch, this manager replaces
                                                // the previous one, and stackFromEnd fills the sell
                                                // list from the bottom.
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(requireContext().let {
                                                        LinearLayoutManager(it).apply {
                                                            stackFromEnd = true
                                                        }
                                                    })
                                                marketTradeAdaptersell =
                                                    OrderBook_Sell_Adapter(
                                                        tradeorderSelllist!!,
                                                        maxsell!!.toDouble(),
                                                        this@TradeFragment,
                                                        requireContext(),
                                                        "sell"
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setAdapter(marketTradeAdaptersell)
                                            }
                                            mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                .setVisibility(View.VISIBLE)
                                        } else {
                                            mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                .setVisibility(View.VISIBLE)
                                            mView!!.findViewById<ImageView>(R.id.sell_loader)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                .setVisibility(View.INVISIBLE)
                                        }
                                    } else {
                                        // Reconnects through orderbookSocket(), which obtains the
                                        // socket again, re-sends joinPair and registers the
                                        // listener again.
                                        mSocket!!.disconnect()
                                        orderbookSocket()
                                    }
                                } else if (obj.getString("type") == "l2update") {
                                    // Incremental changes: apply each one to the local book
                                    if (tradeorderBuylist!!.isEmpty() && tradeorderSelllist!!.isEmpty()) {
                                        // With no local rows on either side there is nothing to
                                        // patch. This message's changes are not applied, and
                                        // p2p_orderbook_api() is called instead.
                                        p2p_orderbook_api()
                                    } else {
                                        // found is a fragment field and is reset only here, once
                                        // per message, not once per change.
                                        found = false
                                        val jsonArray1 =
                                            obj.optJSONObject("data")?.optJSONArray("changes")
                                        // A message without data.changes makes this !! throw, and
                                        // the catch drops the message unprocessed.
                                        for (j in 0 until jsonArray1!!.length()) {
                                            val arr = jsonArray1.optJSONArray(j)
                                            val type = arr.optString(0)
                                            val price_a = arr.optString(1)
                                            val price = BigDecimal(price_a).toPlainString()
                                            val amplitude_a = arr.optString(2)
                                            val amplitude = BigDecimal(amplitude_a).toPlainString()
                                            // newAmpl comes from index 1 of the change and
                                            // newPrice from index 2. Rows are keyed by newAmpl
                                            // (stored as orderbuyvolume or ordersellvolume), and a
                                            // zero newPrice deletes that key. For example, ["buy",
                                            // "100.5", "0"] removes the buy row whose key formats
                                            // as 100.5, while ["buy", "100.5", "2"] replaces or
                                            // inserts it.
                                            val newAmpl = commonclass!!.orderBookDecimals(
                                                price.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            val newPrice = commonclass!!.orderBookDecimals(
                                                amplitude.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                            // A change whose type is neither "buy" nor "sell"
                                            // matches neither block and is skipped.
                                            if (type == "buy") {
                                                try {
                                                    if (tradeorderBuylist!!.size == 0) {
                                                        // A zero newPrice on an empty side is ignored,
                                                        // because there is no row to delete.
                                                        if (newPrice.toDouble() != 0.0) {
                                                            tradeorderBuylist!!.add(
                                                                TradeorderBuyModel(
                                                                    newAmpl, newPrice
                                                                )
                                                            )
                                                            buyamplitudes?.add(newAmpl.toDouble())
                                                            maxbuy =
                                                                buyamplitudes?.maxOrNull()
                                                                    .toString()
                                                            try {
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setLayoutManager(
                                                                        LinearLayoutManager(
                                                                            requireContext(),
                                                                            LinearLayoutManager.VERTICAL,
                                                                            false
                                                                        )
                                                                    );
                                                                mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                                    .setVisibility(View.GONE)
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setVisibility(View.VISIBLE)
                                                                marketTradeAdapterbuy =
                                                                    OrderBook_Buy_Adapter(
                                                                        tradeorderBuylist!!,
                                                                        maxbuy!!.toDouble(),
                                                                        this@TradeFragment,
                                                                        requireContext(),
                                                                        "buy"
                                                                    )
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setAdapter(
                                                                        marketTradeAdapterbuy
                                                                    )
                                                            } catch (e: Exception) {
                                                            }
                                                        }
                                                    } else {
                                                        // Errors while patching the buy side are logged
                                                        // under "l2logs", and processing moves on to the
                                                        // next change in the message.
                                                        try {
                                                            for (k in 0 until tradeorderBuylist!!.size) {
                                                                // Keys are compared as formatted text, not as
                                                                // numbers, so a match needs both values to leave
                                                                // orderBookDecimals with identical strings. "1.0"
                                                                // and "1.00" would be different keys.
                                                                if (tradeorderBuylist!![k].orderbuyvolume == newAmpl) {
                                                                    if (newPrice.toDouble() == 0.0) {
                                                                        // After removeAt the later indexes shift, and the
                                                                        // loop range was fixed from the old size. The break
                                                                        // is required, because continuing would skip an
                                                                        // entry and could run past the end of the list.
                                                                        tradeorderBuylist!!.removeAt(
                                                                            k
                                                                        )
                                                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                                        marketTradeAdapterbuy!!.notify(
                                                                            tradeorderBuylist!!
                                                                        )
                                                                        // Removing the last buy row calls
                                                                        // p2p_orderbook_api(). The loop then breaks, because
                                                                        // the list has shrunk.
                                                                        if (tradeorderBuylist!!.size == 0) p2p_orderbook_api()
                                                                        break
                                                                    } else {
                                                                        // A nonzero newPrice replaces the row in place. The
                                                                        // size does not change, so the loop may continue
                                                                        // without a break.
                                                                        tradeorderBuylist!![k] =
                                                                            TradeorderBuyModel(
                                                                                newAmpl,
                                                                                newPrice
                                                                            )
                                                                        try {
                                                                            marketTradeAdapterbuy!!.notify(
                                                                                tradeorderBuylist!!
                                                                            )
                                                                        } catch (e: Exception) {
                                                                        }
                                                                    }
                                                                } else if (newPrice.toDouble() != 0.0 && tradeorderBuylist!![k].orderbuyvolume != newAmpl) {
                                                                    // Scans the whole list so that a key sitting at
                                                                    // another index is not inserted a second time just
                                                                    // because entry k differs from it.
                                                                    for (l in 0 until tradeorderBuylist!!.size) {
                                                                        if (tradeorderBuylist!![l].orderbuyvolume == newAmpl) {
                                                                            found = true
                                                                            break
                                                                        }
                                                                    }
                                                                    if (!found) {
                                                                        if (newPrice.toDouble() == 0.0) {
                                                                            tradeorderBuylist!!.removeAt(
                                                                                k
                                                                            )
                                                                            marketTradeAdapterbuy!!.notify(
                                                                                tradeorderBuylist!!
                                                                            )
                                                                            if (tradeorderBuylist!!.size == 0) p2p_orderbook_api()
                                                                            break
                                                                        } else {
                                                                            val tradeorderBuyModel =
                                                                                TradeorderBuyModel(
                                                                                    newAmpl,
                                                                                    newPrice
                                                                                )
                                                                            tradeorderBuylist!!.add(
                                                                                tradeorderBuyModel
                                                                            )
                                                                            // Sorts by the key in descending numeric order. For
                                                                            // example, 99.5, 101, 100 becomes 101, 100, 99.5, so
                                                                            // the largest keys come first and land in the top
                                                                            // seven taken below.
                                                                            tradeorderBuylist!!.sortWith(
                                                                                Comparator
                                                                                { o1, o2 -> java.lang.Double.compare(o2.orderbuyvolume.toDouble(), o1.orderbuyvolume.toDouble()) })
                                                                            try {
                                                                                if (tradeorderBuylist!!.size == 1) {
                                                                                    buyamplitudes?.add(
                                                                                        newAmpl.toDouble()
                                                                                    )
                                                                                    maxbuy =
                                                                                        buyamplitudes?.maxOrNull()
                                                                                            .toString()
                                                                                    mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                                                        .setVisibility(
                                                                                            View.GONE
                                                                                        )
                                                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                                        .setVisibility(
                                                                                            View.VISIBLE
                                                                                        )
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
                                                                                            this@TradeFragment,
                                                                                            requireContext(),
                                                                                            "sell"
                                                                                        )
                                                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                                        .setAdapter(
                                                                                            marketTradeAdapterbuy
                                                                                        )
                                                                                } else {
                                                                                    marketTradeAdapterbuy!!.notify(
                                                                                        tradeorderBuylist!!
                                                                                    )
                                                                                }
                                                                            } catch (e: Exception) {
                                                                            }
                                                                            // Reset after an insert. The list has grown, so a
                                                                            // later k iteration finds the new key, sets found
                                                                            // again and no repeat insert happens.
                                                                            found = false
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (e: Exception) {
                                                            Log.d(
                                                                "l2logs",
                                                                "error $e"
                                                            )
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    Log.d("l2logs", "error $e")
                                                }
                                            }
                                            if (type == "sell") {
                                                if (tradeorderSelllist!!.size == 0) {
                                                    if (newPrice.toDouble() != 0.0) {
                                                        tradeorderSelllist!!.add(
                                                            TradeorderSellModel(
                                                                newAmpl, newPrice
                                                            )
                                                        )
                                                        tradeorderSelllist!!.sortWith(
                                                            Comparator { o1, o2 ->
                                                                java.lang.Double.compare(
                                                                    o1.ordersellvolume.toDouble(),
                                                                    o2.ordersellvolume.toDouble()
                                                                )
                                                            })
                                                        sellamplitudes?.add(newPrice.toDouble())
                                                        maxsell = sellamplitudes?.maxOrNull()
                                                            .toString()
                                                        mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                            .setVisibility(View.GONE)
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setVisibility(View.VISIBLE)
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setLayoutManager(
                                                                LinearLayoutManager(
                                                                    requireContext(),
                                                                    LinearLayoutManager.VERTICAL,
                                                                    false
                                                                )
                                                            )
                                                        // This replaces the vertical manager set just above;
                                                        // only the stackFromEnd one stays active.
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setLayoutManager(requireContext().let {
                                                                LinearLayoutManager(it).apply {
                                                                    stackFromEnd = true
                                                                }
                                                            })
                                                        marketTradeAdaptersell =
                                                            OrderBook_Sell_Adapter(
                                                                tradeorderSelllist!!,
                                                                maxsell!!.toDouble(),
                                                                this@TradeFragment,
                                                                requireContext(),
                                                                "sell"
                                                            )
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setAdapter(
                                                                marketTradeAdaptersell
                                                            )
                                                    }
                                                } else {
                                                    // Unlike the buy side, the sell loop has no local
                                                    // try. An exception here ends the whole message,
                                                    // including later changes, the top-seven refresh and
                                                    // inithandler().
                                                    for (k in 0 until tradeorderSelllist!!.size) {
                                                        if (tradeorderSelllist!![k].ordersellvolume == newAmpl) {
                                                            // Same rule as the buy side: zero deletes the row
                                                            // and the loop must break because indexes shift,
                                                            // while a nonzero value replaces the row in place.
                                                            if (newPrice.toDouble() == 0.0) {
                                                                tradeorderSelllist!!.removeAt(
                                                                    k
                                                                )
                                                                marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                if (tradeorderSelllist!!.size == 0) p2p_orderbook_api()
                                                                break
                                                            } else {
                                                                tradeorderSelllist!![k] =
                                                                    TradeorderSellModel(
                                                                        newAmpl, newPrice
                                                                    )
                                                                marketTradeAdaptersell!!.notifyDataSetChanged()
                                                            }
                                                        } else if (newPrice.toDouble() != 0.0 && tradeorderSelllist!![k].ordersellvolume != newAmpl) {
                                                            for (l in 0 until tradeorderSelllist!!.size) {
                                                                if (tradeorderSelllist!![l].ordersellvolume.equals(
                                                                        newAmpl
                                                                    )
                                                                ) {
                                                                    found = true
                                                                    break
                                                                }
                                                            }
                                                            if (!found) {
                                                                if (newPrice.toDouble() == 0.0) {
                                                                    tradeorderSelllist!!.removeAt(
                                                                        k
                                                                    )
                                                                    if (tradeorderSelllist!!.size == 0) p2p_orderbook_api()
                                                                    marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                    break
                                                                } else {
                                                                    val tradeorderSellModel =
                                                                        TradeorderSellModel(
                                                                            newAmpl,
                                                                            newPrice
                                                                        )
                                                                    tradeorderSelllist!!.add(
                                                                        tradeorderSellModel
                                                                    )
                                                                    // Sorts in ascending numeric order, the opposite of
                                                                    // the buy side. For example, 101, 99.5, 100 becomes
                                                                    // 99.5, 100, 101, so the smallest keys are the ones
                                                                    // kept in the top seven.
                                                                    tradeorderSelllist!!.sortWith(
                                                                        Comparator
                                                                        { o1, o2 ->
                                                                            java.lang.Double.compare(
                                                                                o1.ordersellvolume.toDouble(),
                                                                                o2.ordersellvolume.toDouble()
                                                                            )
                                                                        })
                                                                    if (tradeorderSelllist!!.size == 1) {
                                                                        mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                                            .visibility =
                                                                            View.GONE
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .visibility =
                                                                            View.VISIBLE
                                                                        sellamplitudes?.add(
                                                                            newPrice.toDouble()
                                                                        )
                                                                        maxsell =
                                                                            sellamplitudes?.maxOrNull()
                                                                                .toString()
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setLayoutManager(
                                                                                LinearLayoutManager(
                                                                                    requireContext(),
                                                                                    LinearLayoutManager.VERTICAL,
                                                                                    false
                                                                                )
                                                                            )
                                                                        // Replaces the manager set above; only this
                                                                        // stackFromEnd manager stays on the sell list.
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setLayoutManager(
                                                                                requireContext().let {
                                                                                    LinearLayoutManager(
                                                                                        it
                                                                                    ).apply {
                                                                                        stackFromEnd =
                                                                                            true
                                                                                    }
                                                                                })
                                                                        marketTradeAdaptersell =
                                                                            OrderBook_Sell_Adapter(
                                                                                tradeorderSelllist!!,
                                                                                maxsell!!.toDouble(),
                                                                                this@TradeFragment,
                                                                                requireContext(),
                                                                                "sell"
                                                                            )
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setAdapter(
                                                                                marketTradeAdaptersell
                                                                            )
                                                                    } else marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                    found = false
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Show at most the top seven levels of each side
                                        pro_Buylist!!.clear()
                                        pro_Selllist!!.clear()
                                        // Copies the first seven rows in list order. With 10 rows,
                                        // indexes 0 to 6 are taken; with 4 rows, all four are
                                        // taken. The full list keeps every level for later merges.
                                        if (tradeorderBuylist!!.size > 7) {
                                            for (i in 0..6) {
                                                pro_Buylist!!.add(
                                                    TradeorderBuyModel(tradeorderBuylist!![i].orderbuyvolume,
                                                        tradeorderBuylist!![i].orderbuyprice)
                                                )
                                            }
                                        } else {
                                            for (i in 0 until tradeorderBuylist!!.size) {
                                                pro_Buylist!!.add(
                                                    TradeorderBuyModel(tradeorderBuylist!![i].orderbuyvolume,
                                                        tradeorderBuylist!![i].orderbuyprice)
                                                )
                                            }
                                        }
                                        if (pro_Buylist!!.size > 0) {
                                            // marketTradeAdapterbuy!! throws when no buy adapter
                                            // has been created yet. The catch then skips the sell
                                            // refresh and inithandler() as well.
                                            marketTradeAdapterbuy!!.notify(pro_Buylist!!)
                                        }
                                        if (tradeorderSelllist!!.size > 7) {
                                            for (i in 0..6) {
                                                pro_Selllist!!.add(
                                                    TradeorderSellModel(tradeorderSelllist!![i].ordersellvolume,
                                                        tradeorderSelllist!![i].ordersellprice))
                                            }
                                        } else {
                                            for (i in 0 until tradeorderSelllist!!.size) {
                                                pro_Selllist!!.add(
                                                    TradeorderSellModel(tradeorderSelllist!![i].ordersellvolume,
                                                        tradeorderSelllist!![i].ordersellprice))
                                            }
                                        }
                                        if (pro_Selllist!!.size > 0) {
                                            marketTradeAdaptersell!!.notify(pro_Selllist!!)
                                        }
                                        // Called only after an l2update has been merged. It is not
                                        // called after a snapshot, or when p2p_orderbook_api() ran
                                        // instead.
                                        inithandler()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
