package com.application.koinbazar.ui.markettrades.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.gson.Gson
import io.socket.client.Socket
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.LinkedHashSet
import org.json.JSONArray
import org.json.JSONObject
import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.application.koinbazar.controller.Api
import io.socket.client.IO
import io.socket.engineio.client.transports.WebSocket
import org.json.JSONException
import java.math.BigDecimal
import java.util.Locale
import io.socket.emitter.Emitter
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.Response
import com.android.volley.VolleyLog
import java.io.UnsupportedEncodingException
import com.android.volley.VolleyError
import android.os.AsyncTask
import android.util.Log
import com.android.volley.toolbox.StringRequest


/**
 * Implements both adapters' getPosition callbacks, so one fragment instance is the listener for
 * the buy rows (getCliqPosition) and the sell rows (getCliPosition).
 */
class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition,
        TradeSellOrdersAdapter.getPosition {


    /**
     * Handler for the reconnect loop in inithandler and removeHandler. It has to be assigned
     * before inithandler runs; while it is null the !! there throws, the catch absorbs it, and no
     * reconnect run is scheduled.
     */
    var handler: Handler? = null
    /**
     * buyprice/buyvolume and sellprice/sellvolume are scratch values that the parsers overwrite
     * for each row: volume holds element 0 and price holds element 1 of the current level,
     * expanded with BigDecimal.toPlainString before formatting.
     */
    var buyprice: String? = null
    var buyvolume: String? = null
    var sellprice: String? = null
    var sellvolume: String? = null
    /**
     * Payload of the last connectroom emit, rebuilt by conectSocket and liq2Socket with the pair
     * as datakey, a fresh 18-character devicetkn and the from tag.
     */
    var jsonBody: JSONObject? = null


    /**
     * Copy of the user's order prices with duplicates removed, built in getOpenOrdersdata. Because
     * it is lateinit, reading it before a response with at least one row throws.
     */
    lateinit var priceSet: LinkedHashSet<OrderPrice>

    /**
     * Root view inflated in onCreateView. Every order book view is looked up through it with !!,
     * so it has to be set before any loader response or socket message reaches the views.
     */
    var mView: View? = null


    /**
     * Serialises MarketTradeHomeFragment.user_order_pricelist into the JSON string stored under
     * userorders.
     */
    var gson: Gson? = null
    /**
     * Rows handed to the buy adapter. The full loaders and snapshot handlers clear and refill it
     * with at most 20 levels, and l2update messages edit it in place.
     */
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    /**
     * Sell counterpart of tradeorderBuylist, handed to the sell adapter and refilled or edited the
     * same way.
     */
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    var user_order_pricelist: ArrayList<OrderPrice>? = null
    /**
     * Index of the last row chosen in the buy list (listPosition, set by getCliqPosition) and in
     * the sell list (list_Position, set by getCliPosition).
     */
    var listPosition: Int? = null
    var list_Position: Int? = null
    /**
     * In the full loads it holds the formatted element 1 of each bid row as a Double, and its
     * maximum becomes maxbuy. Example: shown values 0.5, 2.25 and 1.0 give maxbuy "2.25".
     */
    var buyamplitudes: java.util.ArrayList<Double>? = null
    var sellamplitudes: java.util.ArrayList<Double>? = null
    /**
     * Values copied by p2p_orderbook_api alongside the rows it appends to tradeBuylist and
     * tradeSelllist: seven rows when a side has more than eight levels, otherwise one per level.
     */
    var trade_buyamplitudes: java.util.ArrayList<Double>? = null
    var trade_sellamplitudes: java.util.ArrayList<Double>? = null
    /**
     * Set by the inner scans of an l2update when the changed level already exists in the list,
     * which stops it from being added again. It is reset at the start of each message and after a
     * row is added.
     */
    var found = false
    /**
     * False until a full load or a socket snapshot has built the adapters. Once it is true,
     * liq2SocketOrderBooks and handleOrderBook stop installing new adapters for a side with more
     * than one level and call notifyDataSetChanged on the existing one.
     */
    var api_status = false
    /**
     * Secondary lists. p2p_orderbook_api appends the top levels here. liq2Socket uses them first
     * to stage the raw socket rows and then to hold the rows whose price matches a derived key.
     */
    var tradeBuylist: java.util.ArrayList<TradeorderBuyModel>? = null
    var tradeSelllist: java.util.ArrayList<TradeorderSellModel>? = null
    /**
     * market_price belongs to the hosting activity's layout, not to this fragment's view.
     */
    var marketPrice: TextView?=null
    /**
     * Read once, when the fragment object is constructed, so a later change of
     * MarketTradeHomeFragment.parampair does not reach the depth chart URL built in
     * getMarketdepthview.
     */
    var orderpairs: String? = MarketTradeHomeFragment.parampair


    /**
     * False until the first data set has arrived. While it is false, the loaders open the loader
     * dialog and the first successful response closes it; after that, refreshes and socket pushes
     * run without a dialog.
     */
    var loading_status = false


    /**
     * Last received raw bid and ask arrays, shared by every parser. Each level is a JSON array
     * whose elements 0 and 1 are read as numeric strings.
     */
    var bidsArr: JSONArray? = null
    var asksArr: JSONArray? = null
    /**
     * Number of rows actually used from the array: its length capped at 20. For example, 35 bids
     * give 20 and 6 bids give 6.
     */
    var bid_size: Int? = null
    var ask_size: Int? = null
    /**
     * 18-character alphanumeric token, drawn again on every conectSocket or liq2Socket call and
     * sent as devicetkn.
     */
    var randomString:String?= null
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment. It runs the liqAPICall poll.
     */
    var handler1: Handler = Handler()
    /**
     * Pending liqAPICall tick, kept so that removeHandler1 can cancel it.
     */
    var runnable1: Runnable? = null
    /**
     * Reconnect task that inithandler schedules and removeHandler cancels.
     */
    var runnable: Runnable? = null
    var volley: Volley? = null
    /**
     * joinPair payload built by orderbookSocket.
     */
    var p2pjsonBody: JSONObject?=null
    /**
     * Current socket.io connection. onResume (mode "0") and orderbookSocket create it;
     * conectSocket and liq2Socket connect whatever instance is already there; onStop disconnects
     * it, removes its listeners and sets it to null.
     */
    var mSocket: Socket? = null
    var sharedPref: SharedPreference? = null
    /**
     * Decimal counts copied from MarketTradeHomeFragment in onCreateView. The parsers format
     * element 0 of each level with price_length and element 1 with amount_length, and call toInt()
     * on them, so a null or non-numeric value throws and ends that parse.
     */
    var price_length: String? = null
    var amount_length: String? = null
    /**
     * Snapshot of MarketTradeHomeFragment.liq taken in onCreateView. The socket choices in
     * onResume, startHandler, inithandler and bookConnection read this copy, while the swipe
     * handler, the loader choice in onResume and the poll read the live static.
     */
    var liq: String? = null
    var priz_totalprecision: DecimalFormat? = null
    var amount_totalprecision: DecimalFormat? = null
    /**
     * convertedprice/convertedvolume and their sell counterparts hold the current row after
     * orderBookDecimals has applied the decimal count. These strings are what the row models store
     * and what l2update compares against.
     */
    var convertedprice: String = ""
    var convertedpricesell: String = ""
    var selprogresprice: String = ""
    var convertedvolume: String? = null
    var convertedvolumesell: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    /**
     * Current adapters. Full loads replace them and incremental changes notify them;
     * notifyAdapters dereferences both with !!.
     */
    var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    var marketTradeAdaptersell: TradeSellOrdersAdapter? = null
    /**
     * Set to "1" by handleOrderbookSocket whenever it receives a message.
     */
    var counter: String = "0"
    /**
     * Scratch value: the formatted price of the current order in getOpenOrdersdata.
     */
    var user_price: String? = null
    /**
     * Retry counter shared by the three HTTP loaders. From "1", a failure moves it to "2" and
     * resends; a second failure moves it to "3" and resends; at "3", a failure closes the dialog
     * and shows a toast. Socket handlers set "3" when data arrives, so after a push a failed
     * refresh is not retried.
     */
    var hit_limit: String = "1"
    /**
     * Static access point: other code reaches the live fragment through instance, and the row
     * callbacks and liq2Socket publish the chosen price and side in adapter_price and
     * adapter_type.
     */
    companion object{
        /**
         * Assigned in onCreateView; because it is lateinit, access before the first view is
         * created throws. Java callers see the getter below as latestInstance.
         */
        @JvmStatic
        lateinit var instance: TradeOrdersFragment
        /**
         * Returns the fragment whose onCreateView ran most recently.
         */
        @JvmName("latestInstance") fun getInstance(): TradeOrdersFragment = instance
        /**
         * Side of the last selected price: "buy" or "sell" from the row callbacks, or the
         * order_type text from a processed lpemitorderbooks message.
         */
        var adapter_type:String?=null
        /**
         * Last selected price as text. It starts at "0" and is overwritten by row taps and by the
         * sell side's bestprice in processed lpemitorderbooks messages.
         */
        var adapter_price:String?="0"
        /**
         * Applies one order book message to the given fragment. A "snapshot" replaces both sides
         * with up to 20 levels each and rebuilds the adapters; an "l2update" edits rows in place,
         * matching them by their formatted element 0. It takes the fragment as a parameter because
         * it sits in the companion object and has no receiver of its own.
         */
        private fun handleOrderbookSocket(os: Array<Any?>, instance: TradeOrdersFragment) {
            try{
                // A null first argument skips the message. Anything else must be a JSONObject,
                // otherwise the cast throws into the empty catch at the end.
                if (os[0] != null) {
                    // Live data has arrived, so HTTP error listeners from now on stop retrying.
                    instance.hit_limit="3"
                    val responceobj = os[0] as JSONObject
                    // The dialog is closed for the first message only; loading_status becomes true
                    // right after, so later messages skip this step.
                    if (!instance.loading_status) {
                        instance.loader!!.clossDialogue(instance.requireActivity())
                    }
                    instance.loading_status = true
                    instance.counter = "1"
                    // A snapshot carries complete bids and asks arrays under data. A type other
                    // than snapshot or l2update passes through both branches unhandled.
                    if (responceobj.getString("type") == "snapshot") {
                        val dataobj = responceobj.getJSONObject("data")
                        instance.bidsArr = dataobj.getJSONArray("bids")
                        // Rows and amplitudes are cleared even when the new bids array is empty,
                        // so an empty side ends up as an empty list.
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
                                // BigDecimal.toPlainString expands exponent notation before the
                                // text is parsed as a Double; for example 2.5E-6 becomes
                                // 0.0000025. A non-numeric element makes the BigDecimal
                                // constructor throw into the catch.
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
                                // The amplitude is the formatted element 1, so maxbuy is the
                                // largest of those values among the rows shown.
                                instance.buyamplitudes?.add(instance.convertedprice!!.toDouble())
                            }
                            // Computed after the loop, so it covers at most 20 levels. For
                            // example, with amount_length 1, elements 3.2, 7.9 and 0.4 give maxbuy
                            // "7.9".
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
                        // With both sides empty, the method returns before any view is touched, so
                        // visibility and adapters keep their previous state while the lists are
                        // already empty.
                        if(instance.bidsArr!!.length()==0 && instance.asksArr!!.length()==0){
                            return
                        }
                        // A new LinearLayoutManager and adapter are installed for the side, built
                        // the same way whether it has one level or several, and maxbuy is passed
                        // as the adapter's second argument.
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
                            // The empty-state text and the list swap visibility; an empty bids
                            // array shows tv_nobuy instead of the list.
                            instance.mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.GONE
                            instance.mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.VISIBLE

                        } else {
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
                            instance.mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                            instance.mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE

                        }

                    } else if (responceobj.getString("type") == "l2update") {
                        // An l2update can only patch an existing book. If both lists are empty, a
                        // full HTTP load is requested through p2p_orderbook_api and this message
                        // is dropped.
                        if (instance.tradeorderBuylist!!.isEmpty() && instance.tradeorderSelllist!!.isEmpty()) {
                            instance.p2p_orderbook_api()
                            return
                        }
                        // Reset once per message, before any change in it is applied.
                        instance.found=false
                        // data.changes is an array of [side, level, amount] entries, applied one
                        // after another.
                        val updateobj = responceobj.getJSONObject("data")
                        val starray= updateobj.getJSONArray("changes")
                        var updatebuyvolume: String
                        var updatebuyprice:String
                        for ( m in 0 until starray.length()){
                            val childarray=starray.getJSONArray(m)

                            val type=childarray.getString(0)
                            val changedLevel=BigDecimal(childarray.optString(1)).toPlainString()

                            val changedAmount=BigDecimal(childarray.optString(2)).toPlainString()
                            // The level and amount are formatted with the same decimal counts as
                            // snapshot rows. The match below compares formatted strings, so a
                            // level finds its row only when both format to identical text.
                            updatebuyvolume =
                                instance.loader!!.orderBookDecimals(changedLevel.toDouble(),instance.price_length!!.toInt(), Locale.ENGLISH)
                            updatebuyprice =
                                instance.loader!!.orderBookDecimals(changedAmount.toDouble(),instance.amount_length!!.toInt(), Locale.ENGLISH)

                            // An amount of zero means the level is gone: it is never added to an
                            // empty list, and a matching row is removed.
                            if(type=="buy") {
                                // Empty buy list: the first non-zero level is added, and because
                                // an adapter may not exist yet, a fresh layout manager and adapter
                                // are installed and the list is made visible.
                                if (instance.tradeorderBuylist!!.size == 0) {
                                    // logic when we have empty list and data comes for in update array through socket
                                    if (updatebuyprice.toDouble() == 0.0) {
                                    } else {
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
                                    // The range is fixed at the size before this change is
                                    // applied, which is why each removeAt below is followed by
                                    // break; continuing would index past the shortened list.
                                    for (i in 0 until instance.tradeorderBuylist!!.size) {
                                        if (updatebuyvolume == instance.tradeorderBuylist!![i].orderbuyvolume) {
                                            // replace object on matching case of volume
                                            if (updatebuyprice.toDouble() == 0.0) {
                                                // remove the object if it becomes 0 after match
                                                instance.tradeorderBuylist!!.removeAt(i)
                                                instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                // Removing the last bid requests a full reload
                                                // instead of leaving an empty side.
                                                if (instance.tradeorderBuylist!!.size == 0) {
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
                                                // There is no break after a replacement. The
                                                // remaining iterations take the non-matching branch,
                                                // where the inner scan finds this level and sets
                                                // found, so the level is not added a second time.
                                                instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            }

                                        } else {
                                            // check if object is not 0 then check for no match and add to list
                                            if(updatebuyprice.toDouble()==0.0){

                                            } else {
                                                if (updatebuyvolume != instance.tradeorderBuylist!![i].orderbuyvolume) {
                                                    // check for volume does not match
                                                    for (j in 0 until instance.tradeorderBuylist!!.size) {
                                                        if (updatebuyvolume == instance.tradeorderBuylist!![j].orderbuyvolume) {
                                                            // if again found a match skip below process and put a flag on
                                                            instance.found = true
                                                            break
                                                        }
                                                    }
                                                    // Only when no row anywhere in the list has this
                                                    // level does the change become a new row.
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
                                                            // Buy rows are kept in descending order of element 0
                                                            // parsed as a Double. For example, 101 and 99 plus a
                                                            // new 100 give 101, 100, 99.
                                                            instance.tradeorderBuylist!!.sortWith { first, second ->
                                                                second.orderbuyvolume.toDouble()
                                                                    .compareTo(first.orderbuyvolume.toDouble())
                                                            }
                                                            // if the list now holds a single row assign the adapter again, otherwise notify the dataset to it
                                                            if (instance.tradeorderBuylist!!.size == 1) {
                                                                // Only in the single-row case are the amplitudes
                                                                // extended and maxbuy recomputed; with more rows the
                                                                // existing adapter is notified and keeps the maximum
                                                                // it was built with.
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
                                                            // Cleared after the add, so the next change in this
                                                            // message starts without the flag.
                                                            instance.found = false
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Sell changes follow the same steps as buys, but rows are ordered
                            // ascending by element 0. For example, 102 and 104 plus a new 103 give
                            // 102, 103, 104.
                            if(type=="sell") {
                                if (instance.tradeorderSelllist!!.size == 0) {
                                        // logic when we have empty list and data comes for in update array through socket
                                        if (updatebuyprice.toDouble() == 0.0) {
                                        } else {
                                            instance.tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    updatebuyvolume,
                                                    updatebuyprice
                                                )
                                            )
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
                                    // Same fixed-range loop as on the buy side; removals break out
                                    // of it for the same reason.
                                    for (i in 0 until instance.tradeorderSelllist!!.size) {
                                        if (updatebuyvolume == instance.tradeorderSelllist!![i].ordersellvolume) {
                                            // replace object on matching case of volume
                                            if (updatebuyprice.toDouble() == 0.0) {
                                                // remove the object if it becomes 0 after match
                                                instance.tradeorderSelllist!!.removeAt(i)
                                                instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                                                // An empty sell side after a removal also requests a
                                                // full reload through p2p_orderbook_api.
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
    /**
     * Disconnects the current socket if it is connected. Unlike onStop, it neither removes
     * listeners nor clears mSocket, so a later connect on the same instance runs with the old
     * listeners still registered.
     */
    fun disconectOrderBookSocket(){
        try {
            if (mSocket!!.connected()){
                mSocket!!.disconnect()
            }
        }catch (e:Exception){
            // a missing socket is ignored
        }
    }
    /**
     * Commonclass helper used here to show and close the loader dialog and to format order book
     * numbers. It is created in onCreateView, so a loader called before then throws on !!.
     */
    var loader: Commonclass? = null
    /**
     * Builds the view and all per-fragment state. It has to run before any loader or socket
     * callback, because those dereference the lists, loader, sharedPref and mView with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.tradeordersfragment, container, false)
        // market_price lives in the activity's layout, so it is looked up through requireActivity
        // rather than mView.
        marketPrice=requireActivity().findViewById(R.id.market_price)
        gson= Gson()
        loader= Commonclass()
        sharedPref= SharedPreference (activity as Context)
        // Publishes this fragment as the static instance before any request starts, so static
        // callers reach the newest fragment.
        instance=this


        // Copies taken now. If the host changes these values later, the copies stay unchanged
        // until the view is created again.
        price_length = MarketTradeHomeFragment.price_length
        amount_length = MarketTradeHomeFragment.amount_length
        liq = MarketTradeHomeFragment.liq
        // New lists on every view creation, so rows from an earlier view are not carried over.
        tradeorderBuylist=ArrayList()
        tradeBuylist=ArrayList()
        tradeorderSelllist=ArrayList()
        tradeSelllist=ArrayList()
        buyamplitudes= ArrayList()
        trade_buyamplitudes= ArrayList()
        sellamplitudes= ArrayList()
        trade_sellamplitudes= ArrayList()
        user_order_pricelist= ArrayList()
        volley= Volley()

        // The depth chart WebView, which getMarketdepthview configures and loads when asked.
        webView =  mView!!.findViewById(R.id.marketdepthview)

        // Setting even an empty listener makes the container clickable, so taps on it are consumed
        // and do not reach views behind it.
        mView!!.findViewById<LinearLayout>(R.id.ordersview).setOnClickListener {

        }
        // Pull-to-refresh reloads through the loader for the current MarketTradeHomeFragment.liq,
        // read live rather than from the liq copy.
        mView!!.findViewById<SwipeRefreshLayout>(R.id.orberbook_swipe).setOnRefreshListener {
            // reload the order book from the source matching the liquidity mode
            if(MarketTradeHomeFragment.liq.equals("1")){

                setBuyPriceData()
            }
            if(MarketTradeHomeFragment.liq.equals("0")){
                p2p_orderbook_api()
            }
            if(MarketTradeHomeFragment.liq.equals("2")){
                liq2OrderBook()
            }

            // The spinner stops right away; the request started above finishes in the background
            // and updates the lists later.
            mView!!.findViewById<SwipeRefreshLayout>(R.id.orberbook_swipe).isRefreshing= false


        }


        return mView
    }


    /**
     * lateinit and assigned in onCreateView, so viewMarketdepth and getMarketdepthview depend on
     * the view having been created.
     */
    lateinit var webView: WebView


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Fetches the user's order prices on every start, so user_order_pricelist and the stored
     * userorders JSON are refreshed each time the fragment becomes visible.
     */
    override fun onStart() {
        super.onStart()
        getOpenOrdersdata()

    }

    /**
     * Stops the poll and empties the four row lists, then writes the same destroyed marker that
     * onStop writes.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeHandler1()
        tradeBuylist!!.clear()
        tradeorderBuylist!!.clear()
        tradeSelllist!!.clear()
        tradeorderSelllist!!.clear()

        sharedPref!!.setChart("Tradeordersfragment", "destroyed")

    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Tears down live updates: it cancels the poll, writes the destroyed marker under
     * Tradeordersfragment and drops the socket. onResume builds them again.
     */
    override fun onStop() {
        super.onStop()
        removeHandler1()
        try {
            sharedPref!!.setChart("Tradeordersfragment", "destroyed")

            // off() removes every listener on this socket before the reference is dropped. A null
            // socket is skipped.
            if (mSocket != null) {
                mSocket!!.disconnect()
                mSocket!!.off()
                mSocket = null


            }
        } catch (e: Exception) {

        }
    }

    /**
     * Starts live data for the current liq mode. Mode "0" creates a socket on L2UPDATE_SOCKET and
     * loads through p2p_orderbook_api; other modes load once and start the poll. The whole body
     * shares one catch, so a failure silently ends the remaining steps.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()

        try {
            // Reconnection is enabled with up to 5 attempts, and WebSocket is the only transport,
            // so no polling transport is tried first.
            val opts = IO.Options()
            opts.reconnection = true
            opts.reconnectionAttempts = 5

            opts.transports = arrayOf(WebSocket.NAME)

            if (MarketTradeHomeFragment.liq == "0") {
                // When the liq copy is also "0", orderbookSocket below assigns a new instance to
                // mSocket and this one is no longer referenced.
                mSocket = IO.socket(Api.L2UPDATE_SOCKET, opts)
                p2p_orderbook_api()
            } else {
                if (MarketTradeHomeFragment.liq == "1") {
                    setBuyPriceData()
                }
                if (MarketTradeHomeFragment.liq == "2") {
                    liq2OrderBook()
                }
                // Starts the repeating reload. liqAPICall cancels any earlier tick first, so
                // repeated resumes keep a single loop.
                liqAPICall()
            }
            // In modes other than "0", mSocket is null after onStop, so the !! throws here and the
            // catch skips the socket steps below; the load and the poll above have already started
            // by then.
            if (mSocket!!.connected()) {
                mSocket!!.disconnect()
                mSocket!!.off()
            }

            // Uses the liq copy taken in onCreateView, not the live static checked above.
            if (liq == "0") {
                orderbookSocket()
            }
            if (liq == "1") {

            }
            if (liq == "2") {


            }
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * Restarts the socket: conectSocket for liq "1", orderbookSocket for liq "0". The same calls
     * sit in the catch, so a disconnect that throws on a null socket still leads to the reconnect
     * call.
     */
    fun startHandler() {
        try {
            mSocket!!.disconnect()
            if (liq == "1") {
                conectSocket()
            }
            if (liq == "0") {
                orderbookSocket()
            }

        } catch (e: Exception) {

            if (liq == "1") {
                conectSocket()
            }
            if (liq == "0") {
                orderbookSocket()
            }


        }

    }

    /**
     * Schedules runnable on handler: the first run comes after 2000 ms, then it reposts itself
     * every 36900 ms in mode "1" or 26900 ms in mode "0". Other liq values schedule nothing. Each
     * run disconnects and then reconnects for the mode, unless appmaintenance is "1".
     */
    fun inithandler() {
        try {
            runnable = Runnable {
                try {
                    // With maintenance on, this run disconnects the socket and makes no reconnect
                    // call.
                    if (MarketTradeHomeFragment.appmaintenance == "1") {
                        removeHandler()
                        mSocket!!.disconnect()
                    } else {

                        mSocket!!.disconnect()

                        if (liq == "1") {
                            conectSocket()
                        }
                        if (liq == "0") {
                            orderbookSocket()
                        }


                    }

                } catch (e: Exception) {

                    // The same reconnect runs in the catch, so a disconnect that throws, for
                    // example on a null socket, does not skip it.
                    if (liq == "1") {
                        conectSocket()
                    }
                    if (liq == "0") {
                        orderbookSocket()
                    }
                }
                // The repost sits outside the try/catch, so the period is kept even when a
                // reconnect throws.
                if (liq == "1") {
                    handler!!.postDelayed(
                            runnable!!,
                            36900L
                    )
                }
                if (liq == "0") {
                    handler!!.postDelayed(
                            runnable!!,
                            26900L
                    )
                }

            }

            if (liq == "1") {
                handler!!.postDelayed(
                        runnable!!,
                        2000L
                )
            }

            if (liq == "0") {
                handler!!.postDelayed(
                        runnable!!,
                        2000L
                )
            }

        } catch (e: Exception) {


        }
    }


    /**
     * Cancels the pending reconnect run. Handler.removeCallbacks does not stop a run that is
     * already executing.
     */
    fun removeHandler() {

        try {

            if (runnable != null) {
                handler!!.removeCallbacks(runnable!!)
            }

        } catch (e: Exception) {
        }

    }


    /**
     * Wires the two toggle buttons. marketdepth hides the order lists, shows the WebView and loads
     * the chart on each tap; allorders restores the lists. The tapped button hides itself and the
     * other one appears.
     */
    fun viewMarketdepth() {

        mView!!.findViewById<LinearLayout>(R.id.marketdepth).setOnClickListener {
            mView!!.findViewById<LinearLayout>(R.id.ordersview).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.marketdepth).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.allorders).visibility = View.VISIBLE
            mView!!.findViewById<WebView>(R.id.marketdepthview).visibility = View.VISIBLE
            // The chart is loaded again on each switch to the depth view, not kept from the
            // previous visit.
            getMarketdepthview()

        }

        mView!!.findViewById<LinearLayout>(R.id.allorders).setOnClickListener {
            mView!!.findViewById<LinearLayout>(R.id.ordersview).visibility = View.VISIBLE
            mView!!.findViewById<WebView>(R.id.marketdepthview).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.marketdepth).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.allorders).visibility = View.GONE
        }

    }


    /**
     * Installs a client whose shouldOverrideUrlLoading returns true, so navigations started from
     * inside the chart page are not loaded by the WebView, and sets JavaScript and UTF-8 text
     * decoding.
     */
    private fun setupWebView() {
        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {

                return true


            }
        }
        webView.webViewClient = webViewClient

        // Configure related browser settings
        webView.settings.javaScriptEnabled = true

        webView.settings.defaultTextEncodingName = "utf-8"


    }


    /**
     * Configures the chart WebView (JavaScript, DOM storage, wide viewport fitted to the screen,
     * zoom off, multiple windows allowed) and loads Api.TRADECHART followed by the pair captured
     * in orderpairs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun getMarketdepthview() {

        webView.settings.apply {
            javaScriptEnabled = true


            cacheMode = WebSettings.LOAD_DEFAULT

            setSupportZoom(false)

            builtInZoomControls = false

            displayZoomControls = false
            blockNetworkImage = false
            loadsImagesAutomatically = true
            // safeBrowsingEnabled exists from API 26 (Android O), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true

            domStorageEnabled = true

            setSupportMultipleWindows(true)

            loadWithOverviewMode = true

            allowContentAccess = true

            setGeolocationEnabled(true)


        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setupWebView()

        webView.loadUrl(Api.TRADECHART + orderpairs)

    }

    /**
     * Joins the room for MarketTradeHomeFragment.socket_pair on the existing mSocket and handles
     * lpemitorderbooks messages: it stages the raw buys and sells, builds running totals, picks
     * rows through a text key derived from the prices, and installs new adapters on the selllist
     * and buylist views. A null mSocket throws at connect and the outer catch ends the call.
     */
    fun liq2Socket(){
        try {

            // 62 candidate characters: a to z, A to Z and 0 to 9.
            val alphanumeric = arrayListOf<Char>().apply{
                addAll('a'..'z')
                addAll('A'..'Z')
                addAll('0'..'9')
            }


            // (18 downTo 1) supplies only the count. Each of its 18 values is replaced by a random
            // index into alphanumeric and then by that character, so the token has exactly 18
            // characters.
            val random = (18 downTo 1)
                    .map { (alphanumeric.indices).random()}
                    .map { (alphanumeric)[it]}
                    .joinToString("")


            randomString = random

            // connect is asynchronous; the socket.io client buffers the connectroom emit below
            // until the connection is open.
            mSocket!!.connect()
            // Room request: datakey is the pair, devicetkn the random token, and from is android.
            jsonBody = JSONObject()
            jsonBody!!.put("datakey", MarketTradeHomeFragment.socket_pair)
            jsonBody!!.put("devicetkn", randomString)
            jsonBody!!.put("from", "android")
            mSocket?.emit("connectroom", jsonBody)
            // The lifecycle listeners are registered before the data listener. Their rebuild
            // handlers call off(), which also removes the lpemitorderbooks listener, and then this
            // method runs again and registers it afresh.
            bookConnection()
            mSocket?.on("lpemitorderbooks") { args ->
                run {
                    // Messages that arrive while the fragment is detached are skipped; the rest
                    // are handled on the UI thread because they change views.
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                try {
                    var jsonObject = JSONObject()
                    var jresponse = JSONObject()
                    var priceOfSellArray: JSONObject? = null
                    var sellpricearray: JSONArray? = null
                    var buyPriceOfArray: JSONObject? = null
                    var buypricearray: JSONArray? = null
                    jsonObject = args[0] as JSONObject
                    // sync "1" means the message only hides the market loader animation; no book
                    // is processed from it.
                    val response = jsonObject.getString("sync")
                    var marketSyncProc = true
                    if (response == "1") {

                        marketSyncProc = false
                        mView!!.findViewById<LottieAnimationView>(R.id.marketloader)!!.visibility =
                                View.GONE
                    }

                    if (marketSyncProc) {
                        jresponse = jsonObject.getJSONObject("response")
                        // The response holds an array keyed by the pair. Its elements are
                        // processed in turn, so later elements overwrite what earlier ones set.
                        val jaResult = jresponse.getJSONArray(MarketTradeHomeFragment.socket_pair)
                        for (i in 0 until jaResult.length()) {

                            jresponse = jaResult.getJSONObject(i)

                            priceOfSellArray = jresponse.getJSONObject("sell")
                            sellpricearray = priceOfSellArray!!.getJSONArray("sells")

                            buyPriceOfArray = jresponse.getJSONObject("buy")
                            buypricearray = buyPriceOfArray!!.getJSONArray("buys")
                            // Each processed element overwrites the static selection, including a
                            // price that a row tap set earlier.
                            adapter_price = priceOfSellArray["bestprice"].toString()
                            adapter_type = jresponse["order_type"].toString()
                            lateinit var buychkvalue: JSONArray
                            // The first buy level decides whether a best bid exists; an empty
                            // first level sets bestbidtype to "0". getJSONArray(0) on an empty
                            // buys array throws a JSONException, which the catch at the end
                            // absorbs.
                            buychkvalue = buypricearray.getJSONArray(0)
                            var bestbidprice: String = ""
                            var bestaskprice: String = ""
                            var bestbidtype = "1"
                            var bestasktype = "1"
                            if (buychkvalue.length() > 0) {

                                bestbidprice = buychkvalue[0].toString()
                            } else {
                                bestbidtype = "0"
                            }
                            lateinit var sellchkvalue: JSONArray
                            sellchkvalue = sellpricearray.getJSONArray(0)
                            if (sellchkvalue.length() > 0) {
                                bestaskprice = sellchkvalue[0].toString()
                            } else {
                                bestasktype = "0"
                            }

                            // Rows are rebuilt only when both a best bid and a best ask exist;
                            // otherwise the staging lists keep the rows from the previous message.
                            if (bestbidtype == "1" && bestasktype == "1") {
                                tradeSelllist!!.clear()
                                tradeBuylist!!.clear()
                                // Socket levels are [price, size]: element 0 is the price and
                                // element 1 the size, kept as raw text without formatting.
                                for (j in 0 until buypricearray.length()) {
                                    val buy = buypricearray.getJSONArray(j)
                                    val buyprice = buy[0].toString()
                                    val buysize = buy[1].toString()


                                    tradeBuylist!!.add(
                                        TradeorderBuyModel(
                                            buyprice,
                                            buysize,
                                            "BUY",
                                            MarketTradeHomeFragment.socket_pair,
                                            ""
                                        )
                                    )
                                }

                                for (j in 0 until sellpricearray.length()) {
                                    val sell = sellpricearray.getJSONArray(j)
                                    val sellprice = sell[0].toString()
                                    val sellsize = sell[1].toString()

                                    tradeSelllist!!.add(
                                        TradeorderSellModel(
                                            sellprice,
                                            sellsize,
                                            "SELL",
                                            MarketTradeHomeFragment.socket_pair,
                                            ""
                                        )
                                    )

                                }
                                // Data is present, so the sell button container appears and the
                                // liq2 loader is hidden.
                                mView!!.findViewById<LinearLayout>(R.id.sellbtnclick)!!.visibility =
                                    View.VISIBLE

                                mView!!.findViewById<LinearLayout>(R.id.liq2loader)!!.visibility =
                                    View.GONE

                                tradeorderSelllist!!.clear()
                                tradeorderBuylist!!.clear()

                                // Running totals are built by walking sells from last to first.
                                // Example: sells (10,1), (11,2), (12,3) become (12,3,3.0),
                                // (11,2,5.0), (10,1,6.0), the Float sum rendered as text.
                                var sum = 0.00f

                                for (i in tradeSelllist!!.size - 1 downTo 0) {

                                    sum += tradeSelllist!![i].totSellamt.toFloat()
                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            tradeSelllist!![i].xprice,
                                            tradeSelllist!![i].totSellamt,
                                            "SELL",
                                            tradeSelllist!![i].type,
                                            sum.toString()
                                        )
                                    )

                                }
                                var buysum = 0.00f
                                // Buys are summed from first to last. Example: buys (9,2), (8,1)
                                // get totals 2.0 and 3.0.
                                for (i in 0 until tradeBuylist!!.size) {

                                    buysum += tradeBuylist!![i].totValue.toFloat()
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            tradeBuylist!![i].xprice,
                                            tradeBuylist!![i].totValue,
                                            "BUY",
                                            tradeBuylist!![i].type,
                                            buysum.toString()
                                        )
                                    )

                                }


                                mView!!.findViewById<RecyclerView>(R.id.selllist)?.apply {

                                    layoutManager = LinearLayoutManager(this.context)
                                    // Distinct prices of each side. HashSet removes repeated
                                    // prices and does not keep the list order.
                                    val sellprice = tradeSelllist!!.asSequence().mapTo(HashSet()) {
                                        it.xprice
                                    }
                                    val buyprice = tradeBuylist!!.asSequence().mapTo(HashSet()) {
                                        it.xprice
                                    }
                                    // The staging lists are emptied here and refilled below with
                                    // the rows whose price matches a derived key.
                                    tradeSelllist!!.clear()
                                    tradeBuylist!!.clear()

                                    // order supplies only its size, three; its texts are not read.
                                    val order = listOf("text1", "text0", "text2")

                                    // Each price becomes a key: the integer part left-padded with
                                    // zeros to three characters, followed by the first three
                                    // dot-separated parts, with absent parts as "0". Example: 12.5
                                    // gives parts 12 and 5, so the key is "012" + "12" + "5" + "0"
                                    // = "0121250".
                                    val users = sellprice.map { sprice ->

                                        sprice.split('.', ignoreCase = true, limit = 0)
                                            .toTypedArray()
                                    }
                                            .plus(buyprice.map { bprice ->
                                                bprice.split(
                                                    '.',
                                                    ignoreCase = true,
                                                    limit = 0
                                                ).toTypedArray()
                                            })
                                            .map { x ->

                                                (x[0].padStart(order.size, '0').toString()) +
                                                        order.mapIndexed { index, _ ->
                                                            x.getOrElse(
                                                                index
                                                            ) { "0" }
                                                        }
                                                            .joinToString("", "", "")
                                            }

                                    for (x in users) {

                                        // spcount is the length of "5" times 3, which is 3, so
                                        // text2 is the last three characters of the key. For
                                        // "0121250" that is "250", and it is compared as a Float
                                        // with each row's xprice.
                                        val n = 5
                                        val spcount = "$n".length * 3
                                        val index = x.length - spcount
                                        val text2 = x.substring(index)

                                        for (xy in tradeorderSelllist!!) {

                                            if (xy.xprice.toFloat() == text2.toFloat()) {
                                                tradeSelllist!!.add(xy)
                                            }
                                        }
                                        for (yz in tradeorderBuylist!!) {

                                            if (yz.xprice.toFloat() == text2.toFloat()) {
                                                tradeBuylist!!.add(yz)
                                            }
                                        }

                                    }


                                    val sortedprice =
                                        tradeSelllist!!.sortedByDescending { it.xprice }

                                    // The sell view receives a copy sorted descending by xprice,
                                    // while the buy view receives tradeBuylist in key order.
                                    adapter = TradeSellOrdersAdapter(
                                        sortedprice,
                                        context,
                                        this@TradeOrdersFragment
                                    )


                                    if (tradeSelllist != null) {

                                        adapter!!.notifyDataSetChanged()
                                    }

                                }

                                mView!!.findViewById<RecyclerView>(R.id.buylist)?.apply {

                                    layoutManager = LinearLayoutManager(this.context)
                                    adapter = TradeOrdersAdapter(
                                        tradeBuylist,
                                        context,
                                        this@TradeOrdersFragment


                                    )
                                    if (tradeBuylist != null) {
                                        adapter!!.notifyDataSetChanged()
                                    }
                                }


                            }
                            // After each array element, the display lists are rebuilt as running
                            // totals from the staging lists, walking sells from last to first
                            // again.
                            tradeorderSelllist!!.clear()
                            tradeorderBuylist!!.clear()
                            if (mView != null) {
                                var sum = 0.00f

                                for (i in tradeSelllist!!.size - 1 downTo 0) {

                                    sum += tradeSelllist!![i].totSellamt.toFloat()
                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            tradeSelllist!![i].xprice,
                                            tradeSelllist!![i].totSellamt,
                                            "SELL",
                                            tradeSelllist!![i].type,
                                            sum.toString()
                                        )
                                    )

                                }
                                var buysum = 0.00f
                                for (i in 0 until tradeBuylist!!.size) {

                                    buysum += tradeBuylist!![i].totValue.toFloat()
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            tradeBuylist!![i].xprice,
                                            tradeBuylist!![i].totValue,
                                            "BUY",
                                            tradeBuylist!![i].type,
                                            buysum.toString()
                                        )
                                    )
                                }
                            }

                        }

                    }


                } catch (e: JSONException) {


                }
                         }
                        }
                    }


                }


        }catch (e : Exception){

        }
    }

    ///////// socket

    // Handles an order book snapshot from the liquidity socket: fills the buy and sell lists,
    // mirrors the top entries into TradeFragment when advanced trade is on, and refreshes the views.
    private fun liq2SocketOrderBooks(os: Array<out Any?>, fragment: TradeOrdersFragment) {
        try {

                try {

                    (os[0] as? JSONObject)?.let { response ->
                        if (response.optString("status").equals("1")) {

                            // A status "1" message counts as live data: retries stop, and the
                            // first such message closes the dialog.
                            hit_limit = "3"
                            if (!loading_status){
                                fragment.loader!!.clossDialogue(requireActivity())
                            }
                            loading_status = true
                            try {
                                val jsonObject = response.getJSONObject("data")

                                bidsArr = jsonObject.getJSONArray("bids")
                                asksArr = jsonObject.getJSONArray("asks")

                            // If both sides are empty, the else branch at the end drops the
                            // connection and joins again through liq2Socket.
                            if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {
                                /////////////////// Buy Enteries
                                tradeorderBuylist!!.clear()
                                buyamplitudes!!.clear()
                                if (bidsArr!!.length() > 0) {

                                    // With advancetrade on, TradeFragment's buy lists are cleared
                                    // only when new bids exist, then refilled with the top levels
                                    // below.
                                    if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                    {
                                        TradeFragment.getInstance().tradeorderBuylist!!.clear()
                                        TradeFragment.getInstance().buyamplitudes!!.clear()
                                    }

                                    // Capped at 20 rows.
                                    bid_size = if (bidsArr!!.length() < 20 ){ bidsArr!!.length() } else { 20 }
                                    for (i in 0 until bid_size!!) {
                                        val obj = bidsArr!!.getJSONArray(i)
                                        buyvolume =
                                            BigDecimal(obj.optString(0)).toPlainString()
                                        buyprice =
                                            BigDecimal(obj.optString(1)).toPlainString()

                                        convertedvolume = loader!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                        convertedprice = loader!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)

                                        tradeorderBuylist!!.add(
                                            TradeorderBuyModel(
                                                convertedvolume!!,convertedprice
                                            )
                                        )

                                        // Copy rule: with 9 or more levels, indices 0 to 6 (seven
                                        // rows) go to TradeFragment; with 8 or fewer, every level
                                        // goes. Examples: 20 bids copy 7, 9 bids copy 7, 8 bids
                                        // copy 8.
                                        if (bid_size!! > 8) {
                                            if (i < 7) {
                                                if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                                {
                                                    TradeFragment.getInstance().tradeorderBuylist!!.add(
                                                        TradeorderBuyModel(
                                                            convertedvolume!!,convertedprice
                                                        )
                                                    )
                                                    TradeFragment.getInstance().buyamplitudes!!.add(convertedprice!!.toDouble())
                                                }


                                            }
                                        } else {
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().tradeorderBuylist!!.add(
                                                    TradeorderBuyModel(
                                                        convertedvolume!!,convertedprice
                                                    )
                                                )
                                                TradeFragment.getInstance().buyamplitudes!!.add(convertedprice!!.toDouble())
                                            }

                                        }


                                        buyamplitudes?.add(convertedprice!!.toDouble())
                                    }
                                    maxbuy = buyamplitudes?.maxOrNull().toString()
                                }
                                //////////////// Sell Enteries
                                tradeorderSelllist!!.clear()
                                sellamplitudes!!.clear()


                                if (asksArr!!.length() > 0) {

                                    ask_size = if (asksArr!!.length() < 20 ){ asksArr!!.length() } else { 20 }
                                    for (i in 0 until ask_size!!) {
                                        val obj = asksArr!!.getJSONArray(i)
                                        sellprice =
                                            BigDecimal(obj.optString(1)).toPlainString()
                                        sellvolume =
                                            BigDecimal(obj.optString(0)).toPlainString()

                                        convertedvolumesell =
                                            loader!!.orderBookDecimals(
                                                sellvolume!!.toDouble(),
                                                price_length!!.toInt(),
                                                Locale.ENGLISH
                                            )
                                        convertedpricesell =
                                            loader!!.orderBookDecimals(
                                                sellprice!!.toDouble(),
                                                amount_length!!.toInt(),
                                                Locale.ENGLISH
                                            )

                                        tradeorderSelllist!!.add(
                                            TradeorderSellModel(
                                                convertedvolumesell!!,convertedpricesell
                                            )
                                        )

                                        if (ask_size!! > 8) {
                                            if (i < 7) {

                                                if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                                {
                                                    TradeFragment.getInstance().tradeorderSelllist!!.add(
                                                        TradeorderSellModel(
                                                            convertedvolumesell!!,convertedpricesell
                                                        )
                                                    )
                                                    TradeFragment.getInstance().sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                                }


                                            }
                                        } else {
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().tradeorderSelllist!!.add(
                                                    TradeorderSellModel(
                                                        convertedvolumesell!!,convertedpricesell
                                                    )
                                                )
                                                TradeFragment.getInstance().sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                            }
                                        }


                                        sellamplitudes?.add(convertedpricesell!!.toDouble())
                                    }
                                    maxsell = sellamplitudes?.maxOrNull().toString()
                                    tradeorderBuylist!!.sortedByDescending { it.buyPrice.toDouble() }
                                }


                                // A single bid gets a new adapter every time. With more bids, a
                                // new adapter is built only while api_status is false; after the
                                // first completed build, the existing adapter is notified.
                                if (bidsArr!!.length() > 0) {
                                    if (bidsArr!!.length() == 1) {
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager = LinearLayoutManager(
                                            context,
                                            LinearLayoutManager.VERTICAL,
                                            false
                                        )
                                        marketTradeAdapterbuy = TradeOrdersAdapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            this@TradeOrdersFragment, requireContext(),
                                            "buy"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                                        if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                        {
                                            // TradeFragment's adapters are refreshed whenever its
                                            // lists may have changed above.
                                            TradeFragment.getInstance().notifyAdapters()
                                        }

                                    } else {

                                        if (!api_status) {
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager =
                                                LinearLayoutManager(
                                                    context,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            marketTradeAdapterbuy = TradeOrdersAdapter(
                                                tradeorderBuylist!!,
                                                maxbuy!!.toDouble(),
                                                this@TradeOrdersFragment, requireContext(),
                                                "buy"
                                            )
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().notifyAdapters()
                                            }

                                        } else {
                                            marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().notifyAdapters()
                                            }

                                        }


                                    }


                                    mView!!.findViewById<TextView>(R.id.tv_nobuy).setVisibility(View.GONE)
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).setVisibility(View.VISIBLE)
                                }else{
                                    mView!!.findViewById<TextView>(R.id.tv_nobuy).setVisibility(View.VISIBLE)
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).setVisibility(View.GONE)
                                }

                                if (asksArr!!.length() > 0) {
                                    if(asksArr!!.length() == 1)
                                    {
                                        mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager = LinearLayoutManager(
                                            context,
                                            LinearLayoutManager.VERTICAL, false)
                                        marketTradeAdaptersell = TradeSellOrdersAdapter(
                                            tradeorderSelllist!!,
                                            maxsell!!.toDouble(),
                                            this@TradeOrdersFragment,
                                            requireContext(),"sell"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter = marketTradeAdaptersell
                                        if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                        {
                                            TradeFragment.getInstance().notifyAdapters()
                                        }

                                    }else {
                                        if(!api_status)
                                        {
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).layoutManager =
                                                LinearLayoutManager(
                                                    context,
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            marketTradeAdaptersell = TradeSellOrdersAdapter(
                                                tradeorderSelllist!!,
                                                maxsell!!.toDouble(),
                                                this@TradeOrdersFragment,
                                                requireContext(),"sell"
                                            )
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).adapter =
                                                marketTradeAdaptersell
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().notifyAdapters()
                                            }
                                        }else {
                                            marketTradeAdaptersell!!.notifyDataSetChanged()
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().notifyAdapters()
                                            }
                                        }
                                    }
                                    mView!!.findViewById<TextView>(R.id.tv_nosell).setVisibility(View.GONE)
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).setVisibility(View.VISIBLE)
                                }else{
                                    mView!!.findViewById<TextView>(R.id.tv_nosell).setVisibility(View.VISIBLE)
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).setVisibility(View.GONE)
                                }
                                // Marks the adapters as built, so the next message with several
                                // rows per side only notifies them.
                                api_status = true
                            }else{
                                // An empty book leads to a fresh join: this socket is disconnected
                                // and liq2Socket connects the same instance and joins the room
                                // again.
                                fragment.mSocket!!.disconnect()
                                liq2Socket()

                            }
                            }catch (e: java.lang.Exception){

                            }
                        }
                    }
                } catch (e: java.lang.Exception) {

                }


        } catch (e: java.lang.Exception) {

        }
    }
    /**
     * Joins the pair's room on the existing mSocket with a new 18-character token and sends each
     * emitorderbooks message to liq2SocketOrderBooks on the UI thread. If mSocket is null, the !!
     * throws into the empty catch and nothing is joined.
     */
    fun conectSocket() {
        try {


            // allowedChars has 62 characters, and (1..18) draws 18 of them at random.
            val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { allowedChars.random() }
                .joinToString("")


            mSocket!!.connect()

            jsonBody = JSONObject()
            jsonBody!!.put("datakey", MarketTradeHomeFragment.socket_pair)
            jsonBody!!.put("devicetkn",randomString)
            jsonBody!!.put("from", "android")

            mSocket?.emit("connectroom", jsonBody)

            bookConnection()

        /// Listen for order book updates
            mSocket?.on("emitorderbooks") {

                // Messages that arrive while the fragment is detached are ignored, because
                // requireActivity would throw.
                if (activity != null) {
                    requireActivity().runOnUiThread(Runnable {

                        liq2SocketOrderBooks(it,this)
                    })
                }

            }

        } catch (e: java.lang.Exception) {

        }
    }

    
    // Socket listener for order book updates. It separates the buy and sell orders into different ArrayLists
    // and shows them in two different Recyclerviews; when both sides are empty the socket is reconnected.
    private val handleOrderBook =
        Emitter.Listener { args ->
            try {
                // Same null check and dialog handling as the other socket handlers: the first
                // non-null message closes the dialog.
                if (args[0] != null) {
                    val response = args[0] as JSONObject
                    hit_limit="3"
                    if (!loading_status) {
                        loader!!.clossDialogue(requireActivity())
                    }
                    loading_status=true

                    val data_obj = response.getJSONObject("data")
                    bidsArr = data_obj.getJSONArray("bids")
                    asksArr = data_obj.getJSONArray("asks")

                    // If both arrays are empty, the else branch at the end reconnects through
                    // conectSocket.
                    if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {


                        tradeorderBuylist!!.clear()
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            // TradeFragment's sell and buy lists are cleared only for a side that
                            // has levels, so an empty side leaves TradeFragment's previous rows in
                            // place.
                            if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                TradeFragment.instance.tradeorderBuylist!!.clear()
                                TradeFragment.instance.buyamplitudes!!.clear()
                            }
                            bid_size = if (bidsArr!!.length() < 20)
                                bidsArr!!.length()
                            else
                                20
                            var i = 0
                            while (i < bid_size!!) {
                                val subArray = bidsArr!!.getJSONArray(i)
                                // Element 0 goes through BigDecimal into buyvolume and element 1
                                // into buyprice; a non-numeric element makes the BigDecimal
                                // constructor throw into the outer catch.
                                val a = subArray.optString(0)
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
                                    if (i <7) {
                                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                            TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                            TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())
                                        }

                                    }
                                }else{
                                    if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                                        TradeFragment.instance.tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                        TradeFragment.instance.buyamplitudes!!.add(convertedprice.toDouble())
                                    }
                                }
                                buyamplitudes?.add(convertedprice.toDouble())
                                i++
                            }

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

                        // Adapter handling matches liq2SocketOrderBooks: one level rebuilds the
                        // adapter each time; several levels rebuild it until api_status is set and
                        // are only notified after that.
                        if (bidsArr!!.length() > 0) {
                            if (bidsArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy = TradeOrdersAdapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeOrdersFragment, requireContext(), "buy")
                                mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).adapter = marketTradeAdapterbuy
                                if (sharedPref!!.getSwitchData("advancetrade")=="1"){
                                    TradeFragment.instance.notifyAdapters()
                                }

                            } else {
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

                        // Set after both sides have been bound, so later messages take the notify
                        // path.
                        api_status = true

                    } else {
                        // Empty book: the socket is dropped and conectSocket joins the room again.
                        mSocket!!.disconnect()
                        conectSocket()
                    }
                }
            } catch (e: Exception) {
            }
        }


    // Loads the order book of the second liquidity source into the buy and sell lists;
    // a failed request is retried up to two more times.
    fun liq2OrderBook(){
        // The dialog is shown only before the first data set, so later polls run without it.
        if (loading_status==false){
            this.loader!!.loaderViewdd(mcontext!!)
        }
        // On the host screen, order_cons is made non-clickable and the charts, trade, buysell_cons
        // and myoders containers clickable.
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.order_cons).isClickable=false
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.charts).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.trade).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.buysell_cons).isClickable=true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(R.id.myoders).isClickable=true
        val requestData = JSONObject()
        // The slash in the pair becomes an underscore, for example AAA/BBB becomes AAA_BBB.
        requestData.put("pair", MarketTradeHomeFragment.pairs!!.replace("/","_"))
        requestData.put("liqname", MarketTradeHomeFragment.liqname!!)
        requestData.put("liq", 2)
        requestData.put("from", "android")
        val requestBody = requestData.toString()

        // The empty JSONObject passed to the constructor is not what is sent: getBody below
        // returns requestBody, and JsonObjectRequest's default content type declares JSON.
        val postRequest: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, Api.LIQ2_ORDER_BOOK, JSONObject(),
            com.android.volley.Response.Listener { response ->
                    try {
                        // Only status "1" is processed; any other status leaves the lists, the
                        // views and the dialog as they were.
                        if (response.optString("status")=="1"){
                            val data = response.optJSONObject("data")
                            sharedPref!!.setChart("order_load","load")
                            // optJSONArray returns null for an absent key, so a response without
                            // bids or asks throws at the length check and the catch leaves
                            // everything unchanged.
                            bidsArr = data!!.optJSONArray("bids")
                            asksArr = data.optJSONArray("asks")
                            // When both sides are empty, nothing is updated and the dialog stays
                            // open.
                            if (bidsArr!!.length()>0||asksArr!!.length()>0) {
                                if (loading_status==false){
                                    this.loader!!.clossDialogue(mcontext!!)
                                }

                                // The flags are set before parsing, so a parse failure below still
                                // leaves api_status and loading_status true.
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
                                    bid_size = bidsArr!!.length()
                                } else {
                                    bid_size = 20
                                }
                                for (items in 0 until bid_size!!) {
                                    val bid = bidsArr!!.getJSONArray(items)
                                    // Element 0, read into a local named price, becomes buyvolume
                                    // and element 1 becomes buyprice, the same placement the other
                                    // parsers use.
                                    val price = bid.optString(0)
                                    val amount = bid.optString(1)
                                    buyvolume = BigDecimal(price).toPlainString()
                                    buyprice = BigDecimal(amount).toPlainString()

                                    convertedvolume = this.loader!!.orderBookDecimals(buyvolume!!.toDouble(), (price_length)!!.toInt(), Locale.ENGLISH)
                                    convertedprice = this.loader!!.orderBookDecimals(buyprice!!.toDouble(), (amount_length)!!.toInt(), Locale.ENGLISH)
                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )
                                    // Same copy rule: more than 8 levels send only the first 7 to
                                    // TradeFragment, fewer send every level.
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
                                    buyamplitudes?.add(convertedprice!!.toDouble()!!)
                                }
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }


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

                                    val price = ask.optString(1)
                                    val amount = ask.optString(0)
                                    sellprice = BigDecimal(price).toPlainString()
                                    sellvolume = BigDecimal(amount).toPlainString()
                                    convertedvolumesell = this.loader!!.orderBookDecimals(sellvolume!!.toDouble(), (price_length)!!.toInt(), Locale.ENGLISH)
                                    convertedpricesell = this.loader!!.orderBookDecimals(sellprice!!.toDouble(), (amount_length)!!.toInt(), Locale.ENGLISH)

                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )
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
                        // Unlike the socket handlers, a successful HTTP load installs fresh
                        // adapters every time, whatever api_status holds.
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
                    try {
                        // First failure: hit_limit becomes "2" and the request is sent again.
                        if (hit_limit=="1") {
                            hit_limit = "2"
                            liq2OrderBook()
                            return@ErrorListener
                        }
                        // Second failure: hit_limit becomes "3" and one last attempt is made; the
                        // failure after that closes the dialog and shows the toast.
                        if (hit_limit=="2") {
                            hit_limit = "3"
                            liq2OrderBook()
                            return@ErrorListener
                        } else {
                            this.loader!!.clossDialogue(requireActivity())
                            Toast.makeText(
                                requireActivity(), "Connection in progress", Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                    }
            }) {
            // Sends the serialised requestData; Kotlin's toByteArray encodes it as UTF-8.
            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }
        // 0 ms initial timeout, one retry at the Volley level and backoff multiplier 1. Retries
        // after errors are handled by the listener above through hit_limit.
        postRequest.retryPolicy = DefaultRetryPolicy(
            0,
            1,
            1.0f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(mcontext).add(postRequest)
    }


    // Loads the order book of the current pair and refreshes the buy and sell lists and their adapters.
    fun setBuyPriceData() {
        // The dialog is shown only before the first data set arrives.
        if (!loading_status) {
            loader!!.loaderViewdd(mcontext!!)
        }
        // Same tab clickability as liq2OrderBook: order_cons off; charts, trade, buysell_cons and
        // myoders on.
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
        // pair_name carries the underscore form of the pair.
        jsonObject.put("pair_name", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        jsonObject.put("from","android")
        val jsonparamReq =
            jsonObject.toString()
        val orderBookurl = Api.ORDER_BOOK
        val headers = JSONObject()
        val jsonObjectRequest: JsonObjectRequest =
            object : JsonObjectRequest(
                Method.POST, orderBookurl, null,
                Response.Listener<JSONObject?> { response ->
                    try {
                        // There is no status check here: any response with a data object is
                        // parsed.
                        val data = response!!.optJSONObject("data")
                        sharedPref!!.setChart("order_load","load")
                        bidsArr = data!!.optJSONArray("bids")
                        asksArr = data.optJSONArray("asks")
                        // Both sides empty: the listener returns before the dialog is closed or
                        // any list is touched.
                        if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0)
                            return@Listener
                        if (!loading_status) {
                            loader!!.clossDialogue(mcontext!!)
                        }

                        api_status = true
                        loading_status = true
                        tradeorderBuylist!!.clear()
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            if(sharedPref!!.getSwitchData("advancetrade")=="1"){
                                TradeFragment.instance.tradeorderBuylist!!.clear()
                                TradeFragment.instance.buyamplitudes!!.clear()
                            }
                            bid_size = if (bidsArr!!.length() < 20) bidsArr!!.length() else 20
                            for (i in 0 until bid_size!!) {
                                val array = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(array.optString(0)).toPlainString()
                                    .toString()
                                buyprice = BigDecimal(array.optString(1)).toPlainString()
                                    .toString()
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
                                    // The if (i < 7) has no braces, so it guards the whole if
                                    // statement that follows.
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
                                        TradeFragment.instance.tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!,convertedpricesell!!))
                                        TradeFragment.instance.sellamplitudes!!.add(convertedpricesell.toDouble())
                                    }

                                }
                                tradeSelllist!!.reversed()
                                sellamplitudes?.add(convertedpricesell.toDouble())
                            }
                            maxsell = sellamplitudes?.maxOrNull().toString()
                            tradeorderBuylist!!.sortedByDescending { it.price }
                        }

                        // Fresh adapters on every successful load.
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
                        // The counter is shared with the other loaders and the socket handlers, so
                        // how many retries remain depends on what happened before this call.
                        if (hit_limit == "1") {
                            hit_limit = "2"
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

                // Declares the body as UTF-8 JSON.
                override fun getBodyContentType(): String? {
                    return "application/json; charset=utf-8"
                }

                // Sends jsonparamReq encoded as UTF-8; if the encoding were rejected, null is
                // returned and no body is sent.
                override fun getBody(): ByteArray? {
                    return try {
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
        // Same Volley policy as the other loaders: 0 ms initial timeout, one retry, backoff 1.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1f
            )
        )
        // The app's shared request queue takes every call, including the retries made from the
        // error listener.
        Appclass.queue(mcontext).add(jsonObjectRequest)

    }


    /**
     * Loads the book for mode "0" over HTTP, fills up to 20 rows per side, copies the top levels
     * into tradeBuylist and tradeSelllist instead of TradeFragment, and installs new adapters.
     * l2update messages call it when there is no base to patch or when a removal empties a side.
     * Failures are retried through hit_limit like the other loaders.
     */
    fun p2p_orderbook_api() {

        // Unlike the other two loaders, buysell_cons is left as it is here.
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.order_cons).isClickable =false
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.charts).isClickable =true
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.trade).isClickable =true
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.myoders).isClickable =true
        var parameters = JSONObject()

        // The body carries only the underscore pair and the from tag.
        parameters.put("pair", MarketTradeHomeFragment.pairs!!.replace("/","_"))
        parameters.put("from", "android")
        val paramets = parameters.toString()
        // The dialog is shown only before the first data set arrives.
        if (!loading_status) {
            loader!!.loaderViewdd(mcontext!!)
        }
        val request = object : JsonObjectRequest(Request.Method.POST, Api.p2p_ORDER_BOOK, JSONObject(), object : Response.Listener<JSONObject> {

            override fun onResponse(response: JSONObject?) {

                try {
                    // An absent data object throws on !!, and the catch closes the dialog.
                    val response1 = response!!.optJSONObject("data")!!
                    sharedPref!!.setChart("order_load","load")
                    // bids is read with getJSONArray, so an absent key throws into the catch,
                    // which closes the dialog; asks is read with optJSONArray and may be null.
                    bidsArr=response1.getJSONArray("bids")
                    asksArr=response1.optJSONArray("asks")
                        // An empty book shows both empty-state texts and returns without setting
                        // loading_status, so the next load shows the dialog again.
                        if (bidsArr!!.length()>0 || asksArr!!.length()>0)
                        {

                        }
                        else{
                            mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.GONE
                            mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE
                            if (!loading_status) {
                                loader!!.clossDialogue(mcontext!!)
                            }
                            return
                        }
                    if (response1 != null)
                    {
                        if (!loading_status) {
                            loader!!.clossDialogue(mcontext!!)
                        }
                    }

                    loading_status=true
                    tradeorderBuylist!!.clear()
                    buyamplitudes!!.clear()

                    // buy order books decimals
                    if (bidsArr!!.length()>0) {

                        if (bidsArr!!.length()<20) {
                            bid_size = bidsArr!!.length()
                        } else {
                            bid_size=20
                        }
                        for (i in 0 until bid_size!!) {
                            val jsonArray = bidsArr!!.getJSONArray(i)
                            // buy order books volume (vol, price) ex:(100, 95)
                            buyvolume=BigDecimal(jsonArray.optString(0)).toPlainString()
                            buyprice=BigDecimal(jsonArray.optString(1)).toPlainString()
                           convertedvolume =loader!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                           convertedprice = loader!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                            val tradeorderBuy = TradeorderBuyModel(convertedvolume!!, convertedprice)
                            tradeorderBuylist!!.add(tradeorderBuy)
                            // Same top-levels rule as the other loaders, but the copies go to this
                            // fragment's tradeBuylist and trade_buyamplitudes.
                            if(bid_size!!>8)
                            {
                                if(i<7)
                                {
                                    val tradeBuy = TradeorderBuyModel(convertedvolume!!, convertedprice)
                                    tradeBuylist!!.add(tradeBuy)
                                    trade_buyamplitudes!!.add(convertedprice!!.toDouble())
                                }
                            }
                            else
                            {
                                val tradeBuy = TradeorderBuyModel(convertedvolume!!, convertedprice)
                                tradeBuylist!!.add(tradeBuy)
                                trade_buyamplitudes!!.add(convertedprice!!.toDouble())
                            }
                            buyamplitudes?.add(convertedprice!!.toDouble())
                        }

                        maxbuy= buyamplitudes?.maxOrNull().toString()
                    }


                    // sell order books decimals
                    tradeorderSelllist!!.clear()
                    sellamplitudes!!.clear()
                    trade_sellamplitudes!!.clear()
                    if (asksArr!!.length()>0) {

                        if (asksArr!!.length()<20) {
                            ask_size = asksArr!!.length()
                        } else {
                            ask_size=20
                        }
                        for (i in 0 until  ask_size!!) {
                            val jsonArray = asksArr!!.getJSONArray(i)
                            // sell order books (volume, price) ex:(300,500)
                            sellprice=BigDecimal(jsonArray.optString(1)).toPlainString()
                            sellvolume=BigDecimal(jsonArray.optString(0)).toPlainString()
                            convertedvolumesell=loader!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                           convertedpricesell = loader!!.orderBookDecimals(sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                            val tradeorderSell = TradeorderSellModel(convertedvolumesell!!, convertedpricesell)
                            tradeorderSelllist!!.add(tradeorderSell)
                          if(ask_size!!>8)
                            {
                                if(i<7) {
                                    val tradeSell =
                                        TradeorderSellModel(convertedvolumesell!!, convertedpricesell)
                                    tradeSelllist!!.add(tradeSell)
                                    trade_sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                }
                            }
                            else
                            {
                                val tradeSell =
                                    TradeorderSellModel(convertedvolumesell!!, convertedpricesell)
                                tradeSelllist!!.add(tradeSell)
                                trade_sellamplitudes!!.add(convertedpricesell!!.toDouble())
                            }
                            var revList = tradeSelllist!!.reversed()
                            sellamplitudes?.add(convertedpricesell!!.toDouble())
                        }

                        maxsell= sellamplitudes?.maxOrNull().toString()
                        val sortedBuy =tradeorderBuylist!!.sortedByDescending { it.price }
                    }


                    // New adapters on every successful load; if the view is gone, mView!! throws
                    // into the catch.
                    if (bidsArr!!.length()>0) {
                        val rv_buy = mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)
                        rv_buy.setLayoutManager(LinearLayoutManager(this@TradeOrdersFragment.context,RecyclerView.VERTICAL,false))
                                // buy adapter calling
                                marketTradeAdapterbuy= TradeOrdersAdapter(tradeorderBuylist!!,maxbuy!!.toDouble(),this@TradeOrdersFragment,requireContext(),"buy")
                                rv_buy.adapter = marketTradeAdapterbuy
                        mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.GONE
                        mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.VISIBLE
                    }else{
                        mView!!.findViewById<TextView>(R.id.tv_nobuy).visibility = View.VISIBLE
                        mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview).visibility = View.GONE
                    }

                    if (asksArr!!.length()>0) {
                        // sell order books list
                        val rv_sell = mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview)
                        rv_sell.setLayoutManager(LinearLayoutManager(this@TradeOrdersFragment.context,RecyclerView.VERTICAL,false))
                                   // sell adapter calling
                                   marketTradeAdaptersell= TradeSellOrdersAdapter(tradeorderSelllist!!,maxsell!!.toDouble(),this@TradeOrdersFragment,requireContext(),"sell")
                                   rv_sell.adapter = marketTradeAdaptersell

                        mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.GONE
                        mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.VISIBLE
                    }else{
                        mView!!.findViewById<TextView>(R.id.tv_nosell).visibility = View.VISIBLE
                        mView!!.findViewById<RecyclerView>(R.id.sell_recyclerview).visibility = View.GONE
                    }


                } catch (e: Exception) {
                    // A failure while parsing or binding closes the dialog, even if an earlier
                    // load had already closed it.
                    loader!!.clossDialogue(mcontext!!)

                }


            }
        }, object : Response.ErrorListener {
            // Same retry ladder as the other loaders, driven by the shared hit_limit.
            override fun onErrorResponse(error: VolleyError?) {

                try {
                    if(hit_limit.equals("1"))
                    {
                        hit_limit="2"
                        p2p_orderbook_api()
                    }
                    else if(hit_limit.equals("2"))
                    {
                        hit_limit="3"
                        p2p_orderbook_api()
                    }
                    else
                    {
                        loader!!.clossDialogue(requireActivity())
                        Toast.makeText(requireActivity(),"Connection in progress",Toast.LENGTH_SHORT).show()
                    }
                } catch (e: java.lang.Exception) {

                }

            }
        }) {
            // sends the pair parameters as the request body
            override fun getBody(): ByteArray {
                return paramets.toByteArray()
            }
        }
        // 0 ms initial timeout, one Volley retry and backoff multiplier 1.
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(mcontext)
        requestQueue.add(request)
    }


    /**
     * Called by TradeOrdersAdapter when a buy row is chosen: it flags a price change on the host
     * screen and publishes the row's price with side "buy".
     */
    override fun getCliqPosition(position: Int, view: View, price: String) {
        MarketTradeHomeFragment.set_price_changed(true)
        listPosition = position
        adapter_price = price
        adapter_type = "buy"
    }

    /**
     * Called by TradeSellOrdersAdapter when a sell row is chosen: same as getCliqPosition, with
     * side "sell".
     */
    override fun getCliPosition(position: Int, view: View, price: String) {
        MarketTradeHomeFragment.set_price_changed(true)
        list_Position = position
        adapter_price = price
        adapter_type = "sell"
    }

    // ============ Socket Functions ==============================

    fun orderbookSocket() {
        // Creates a fresh socket for mode "0": reconnection on, WebSocket transport only and a
        // fixed hub path. It then connects and joins the pair's channel.
        val opts = IO.Options()
        opts.reconnection = true
        opts.transports = arrayOf("websocket")
        opts.path = "/clients/socketio/hubs/kbx_trade_hub"
        mSocket = IO.socket(Api.OPEN_SOCKETURL, opts)
        if (mSocket!!.connected()) {
            mSocket!!.disconnect()
            mSocket!!.off()
        }
        mSocket!!.connect()
        //Pair Name
        p2pjsonBody = JSONObject()

        // The pair is sent with dashes, for example AAA_BBB becomes AAA-BBB.
        p2pjsonBody!!.put("pairName", MarketTradeHomeFragment.socket_pair!!.replace("_", "-"))
        //Join Pair
        mSocket?.emit("joinPair", p2pjsonBody)
        // Registers the rebuild handlers, which call orderbookSocket again while the liq copy is
        // "0".
        bookConnection()
        try {
            // Order book updates are handled on the UI thread while the fragment is attached
            mSocket?.on("l2orderbook") { os ->
                if (activity != null) {
                    requireActivity().runOnUiThread(Runnable {
                        try {
                            val cur_price_object = os[0] as JSONObject
                        } catch (e: Exception) {
                        }
                    })
                }
            }
        } catch (e: Exception) {
        }
    }

    // ============ Socket Functions ==============================


    fun notifyAdapters() {
        // Both adapters have to exist; if either is null, the !! throws, and there is no catch
        // here.
        marketTradeAdapterbuy!!.notifyDataSetChanged()
        marketTradeAdaptersell!!.notifyDataSetChanged()

    }

    /**
     * Fetches the user's order prices for the pair, formats each with price_length, removes
     * duplicates, and stores the list in MarketTradeHomeFragment.user_order_pricelist and as JSON
     * under userorders. It then refreshes the adapters and resets the buy and sell dots. A failed
     * request changes nothing, because the list is cleared only inside the success listener.
     */
    fun getOpenOrdersdata() {

        val jsonObject = JSONObject()
        // The token and user id come from shared preferences; the pair comes from the host screen.
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("pair_name", MarketTradeHomeFragment.socket_pair)
        val requestBody = jsonObject.toString()

        val jsonObjectRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Api.ORDERPRICES,
            Response.Listener { response ->
                MarketTradeHomeFragment.user_order_pricelist.clear()
                try {

                    // The response arrives as text and is parsed here. data has to be an array,
                    // otherwise getJSONArray throws into the catch after the shared list has
                    // already been cleared.
                    val jsonObjec = JSONObject(response)
                    val jsonArray = jsonObjec.getJSONArray("data")
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Each Price is parsed to a Double and reformatted with price_length;
                            // Type is kept as the server sent it.
                            user_price = loader!!.orderBookDecimals(jsonObject.getString("Price").toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                            MarketTradeHomeFragment.user_order_pricelist.add(OrderPrice(user_price!!, jsonObject.getString("Type")))
                        }
                        // Drop duplicate prices while keeping their order
                        priceSet = LinkedHashSet(MarketTradeHomeFragment.user_order_pricelist)
                        MarketTradeHomeFragment.user_order_pricelist.clear()
                        MarketTradeHomeFragment.user_order_pricelist.addAll(priceSet)

                        // The list without duplicates is saved as JSON under userorders in shared
                        // preferences.
                        val json: String =
                            gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                        sharedPref!!.setChart("userorders", json)

                        // The ?. calls skip adapters that have not been built yet, for example
                        // before any book has loaded.
                        marketTradeAdapterbuy?.notifyDataSetChanged()
                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                            TradeFragment.instance.notifyAdapters()
                        }
                        marketTradeAdaptersell?.notifyDataSetChanged()
                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {

                            TradeFragment.instance.notifyAdapters()

                        }
                    }else{
                        // No prices: an empty list is saved, so the stored JSON is "[]".
                        MarketTradeHomeFragment.user_order_pricelist.clear()
                        val gsonsave: String = gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                        sharedPref!!.setChart("userorders", gsonsave)

                        if (sharedPref!!.getSwitchData("advancetrade") == "1") {
                            TradeFragment.instance.notifyAdapters()
                        }
                    }

                    // The dots are reset only when a response has been parsed up to here; a
                    // request that fails or throws earlier leaves them as they were.
                    MarketTradeHomeFragment.user_sell_dot = "0"
                    MarketTradeHomeFragment.user_buy_dot = "0"
                    sharedPref!!.setPriceDot("buy_dot", "")
                    sharedPref!!.setPriceDot("sell_dot", "")
                } catch (e: Exception) {

                }
            }, Response.ErrorListener {} // error in getting json
        ) {

            // Empty form parameters; the JSON body comes from getBody below.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                return params
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray()
            }
        }
        // 0 ms initial timeout with Volley's DEFAULT_MAX_RETRIES (1) and DEFAULT_BACKOFF_MULT
        // (1f).
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The app's shared request queue (Appclass.queue) takes the request.
        val requestQueue = Appclass.queue(context)
        requestQueue.add(jsonObjectRequest)
    }


    /**
     * Registers connection lifecycle listeners on mSocket. On reconnect, reconnecting,
     * connect_failed or reconnect_failed, it disconnects, removes every listener with off(), and
     * rebuilds through orderbookSocket, conectSocket or liq2Socket for liq copy "0", "1" or "2".
     * The bookConnection, connect and disconnect handlers are empty.
     */
    fun bookConnection() {


        try {
            mSocket?.on("bookConnection") { args ->
            }

            mSocket?.on("connect") { args ->
            }

            // off() removes this listener as well, so each rebuild registers a fresh set through
            // the connect method's own call to bookConnection.
            mSocket?.on("reconnect") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()

                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            // Same rebuild as on reconnect; connect_failed and reconnect_failed below repeat it.
            mSocket?.on("reconnecting") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("connect_failed") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("reconnect_failed") { args ->
                if (mSocket != null) {
                    mSocket!!.disconnect()
                    mSocket!!.off()
                    if (liq == "0"){
                        orderbookSocket()
                    }
                    if (liq == "1"){
                        conectSocket()
                    }
                    if (liq == "2"){
                        liq2Socket()
                    }

                }
            }

            mSocket?.on("disconnect") { args ->
            }
        } //catching the exception thrown by the above code
        catch(e:Exception){
        }

    }

    /**
     * Returns the number of strings passed to execute.
     */
    inner class MyAsyncTask : AsyncTask<String, Int, Int>() {

        override fun doInBackground(vararg params: String): Int {

            return params.size
        }

    }

    /**
     * Repeating reload: the first tick comes after 1000 ms, then one every 20000 ms. Each tick
     * reads the live MarketTradeHomeFragment.liq, so a mode change takes effect on the next tick;
     * in any mode other than "1" or "2" the tick loads nothing but still reschedules itself.
     */
    fun liqAPICall(){
        try {
            // Cancelling first keeps a single loop, even when onResume runs several times.
            removeHandler1()
            runnable1 = Runnable {
                try {
                    Log.d("liqAPICall","liq: "+MarketTradeHomeFragment.liq)
                    if (MarketTradeHomeFragment.liq == "1"){
                        setBuyPriceData()
                    }
                    if (MarketTradeHomeFragment.liq == "2") {
                        liq2OrderBook()
                    }
                }catch (e: Exception){
                }
                // The loader call above only queues a request, so ticks stay about 20 s apart
                // whatever the response time is.
                handler1.postDelayed(runnable1!!, 20000)
            }
            handler1.postDelayed(runnable1!!, 1000)

        }catch (e: Exception){
        }
    }

    /**
     * Cancels the pending poll tick; onStop, onDestroy and liqAPICall call it.
     */
    fun removeHandler1(){
        try {
            if (runnable1 != null) {
                handler1.removeCallbacks(runnable1!!)
            }
        }catch (e: Exception){
        }
    }


}
