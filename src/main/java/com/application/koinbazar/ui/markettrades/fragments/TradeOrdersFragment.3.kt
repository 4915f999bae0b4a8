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
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the live order book for the selected pair as two lists, bids and asks, and serves as the
 * row callback for both adapters.
 */
class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition, TradeSellOrdersAdapter.getPosition {


    ///////// socket

    private var sharedPref : SharedPreference? = null
    private var mSocket: Socket? = null
    private var randomString: String? = null
    private var jsonBody: JSONObject? = null
    private var bidsArr: JSONArray? = null
    private var asksArr: JSONArray? = null

    private var marketTradeAdapterbuy : TradeOrdersAdapter? = null
    private var marketTradeAdaptersell : TradeSellOrdersAdapter?= null
    private var mView : View? = null

    private var tradeorderBuylist : ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist : ArrayList<TradeorderSellModel>? = null
    private var buyamplitudes : ArrayList<Double>? = null
    private var sellamplitudes : ArrayList<Double>? = null
    private var bid_size : Int? = null
    private var ask_size : Int? = null
    private var maxbuy : String? = null
    private var maxsell : String? = null

    private var buyvolume : String?= null
    private var buyprice : String?= null
    private var sellprice : String?= null
    private var sellvolume : String?= null

    private var convertedvolume : String?= null
    private var convertedprice : String?= ""
    private var convertedvolumesell : String?= null
    private var convertedpricesell : String?= ""
    private var amount_length: String?= null
    private var price_length: String?= null

    /**
     * Starts at "1" and becomes "3" once a snapshot with status "1" has been handled.
     */
    private var hit_limit = "1"
    /**
     * Tracks whether the loading dialog is still open, so it is closed only on the first valid
     * snapshot.
     */
    private var loading_status = false
    private var loader : Commonclass? = null

    /**
     * Stays false until the first snapshot has been fully drawn. After that, multi-row books
     * refresh the existing adapters instead of building new ones.
     */
    private var api_status = false

    // Handles an order book snapshot from the liquidity socket: fills the buy and sell lists,
    // mirrors the top entries into TradeFragment when advanced trade is on, and refreshes the views.
    private fun liq2SocketOrderBooks(os: Array<out Any?>, fragment: TradeOrdersFragment) {
        try {

                try {

                    (os[0] as? JSONObject)?.let { response ->
                        if (response.optString("status").equals("1")) {

                            // Only responses whose status is "1" get this far; any other status is
                            // ignored and changes nothing.
                            hit_limit = "3"
                            // The dialog belongs to the first load, so later snapshots must not
                            // try to close it again.
                            if (!loading_status){
                                fragment.loader!!.clossDialogue(requireActivity())
                            }
                            loading_status = true
                            try {
                                // getJSONObject and getJSONArray throw if "data", "bids" or "asks"
                                // is missing. The catch below then skips this snapshot.
                                val jsonObject = response.getJSONObject("data")

                                bidsArr = jsonObject.getJSONArray("bids")
                                asksArr = jsonObject.getJSONArray("asks")

                            // A snapshot with no bids and no asks is not drawn. It sends control
                            // to the reconnect branch at the end instead.
                            if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {
                                /////////////////// Buy Enteries
                                tradeorderBuylist!!.clear()
                                buyamplitudes!!.clear()
                                if (bidsArr!!.length() > 0) {

                                    // With advanced trade switched on, TradeFragment shows a
                                    // shorter copy of the same book, so its lists are rebuilt
                                    // alongside these.
                                    if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                    {
                                        TradeFragment.getInstance().tradeorderBuylist!!.clear()
                                        TradeFragment.getInstance().buyamplitudes!!.clear()
                                    }

                                    // Caps the book at 20 rows. For example, 35 bids give 20 rows,
                                    // while 12 bids give 12.
                                    bid_size = if (bidsArr!!.length() < 20 ){ bidsArr!!.length() } else { 20 }
                                    for (i in 0 until bid_size!!) {
                                        // Each entry is an array laid out as [volume, price].
                                        val obj = bidsArr!!.getJSONArray(i)
                                        // Going through BigDecimal.toPlainString turns exponent
                                        // forms such as "1E-7" into "0.0000001" before the value
                                        // is parsed as a double. An empty or non-numeric field
                                        // throws and drops the snapshot.
                                        buyvolume =
                                            BigDecimal(obj.optString(0)).toPlainString().toString()
                                        buyprice =
                                            BigDecimal(obj.optString(1)).toPlainString().toString()

                                        convertedvolume = loader!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                        convertedprice = loader!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)

                                        tradeorderBuylist!!.add(
                                            TradeorderBuyModel(
                                                convertedvolume!!,convertedprice
                                            )
                                        )

                                        // When there are more than 8 rows, only indexes 0 to 6 are
                                        // copied to TradeFragment. With 8 or fewer, every row is
                                        // copied. So 20 bids give 7 mirrored rows, and 8 bids give
                                        // 8.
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


                                        // Collects every displayed price so the adapter can scale
                                        // each row against the largest one.
                                        buyamplitudes?.add(convertedprice!!.toDouble())
                                    }
                                    // The list always has at least one entry here, because
                                    // bid_size is at least 1, so maxOrNull never returns null.
                                    maxbuy = buyamplitudes?.maxOrNull().toString()
                                }
                                //////////////// Sell Enteries
                                tradeorderSelllist!!.clear()
                                sellamplitudes!!.clear()


                                if (asksArr!!.length() > 0) {

                                    // Uses the same 20-row cap as the bids.
                                    ask_size = if (asksArr!!.length() < 20 ){ asksArr!!.length() } else { 20 }
                                    for (i in 0 until ask_size!!) {
                                        val obj = asksArr!!.getJSONArray(i)
                                        // Asks use the same [volume, price] layout as bids.
                                        sellprice =
                                            BigDecimal(obj.optString(1)).toPlainString().toString()
                                        sellvolume =
                                            BigDecimal(obj.optString(0)).toPlainString().toString()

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


                                if (bidsArr!!.length() > 0) {
                                    // A single-row book always gets a fresh layout manager and
                                    // adapter, whatever api_status says.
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
                                            TradeFragment.getInstance().notifyAdapters()
                                        }

                                    } else {

                                        // On the first drawn snapshot the adapter is created here.
                                        // Later snapshots take the notify branch, which needs
                                        // marketTradeAdapterbuy to be non-null already.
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
                                            // The list given to the adapter when it was built is
                                            // the same object that was cleared and refilled above,
                                            // so a refresh is enough.
                                            marketTradeAdapterbuy!!.notifyDataSetChanged()
                                            if(sharedPref!!.getSwitchData("advancetrade").equals("1"))
                                            {
                                                TradeFragment.getInstance().notifyAdapters()
                                            }

                                        }


                                    }


                                    // The "no buy" label and the list are toggled as a pair, so
                                    // exactly one of them is visible.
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
                                // Set only after both sides have been drawn. A failure earlier in
                                // this block leaves it false, so the next snapshot rebuilds the
                                // adapters.
                                api_status = true
                            }else{
                                // When both sides are empty, the current socket is dropped and
                                // liq2Socket is called to open a new connection.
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
     * These values live on the class, not on one fragment, so every instance reads and writes the
     * same adapter_type and adapter_price.
     */
    companion object {

        private var adapter_type : String?= null
        private var adapter_price : String?= null


        /**
         * Reading this before it has been assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeOrdersFragment


        fun getAdapter_price(): String?{
            return adapter_price

        }

        fun setAdapter_price(adapter_price: String?) {
            this.adapter_price = adapter_price
        }

        fun getAdapter_type(): String?{
            return adapter_type

        }

        fun setAdapter_type(adapter_type: String?) {
            this.adapter_type = adapter_type
        }


    }
    fun conectSocket() {
        try {


            // Builds an 18-character token from 62 letters and digits for each connection. It is
            // sent as devicetkn.
            val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { allowedChars.random() }
                .joinToString("")


            // Connects before the room request is emitted, so "connectroom" goes out on this
            // connection.
            mSocket!!.connect()

            jsonBody = JSONObject()
            // The room is chosen by MarketTradeHomeFragment.socket_pair, so that value must be set
            // for the wanted pair before this is called.
            jsonBody!!.put("datakey", MarketTradeHomeFragment.socket_pair)
            jsonBody!!.put("devicetkn",randomString)
            jsonBody!!.put("from", "android")

            mSocket?.emit("connectroom", jsonBody)

            bookConnection()

        /// Listen for order book updates
            mSocket?.on("emitorderbooks") {

                // Socket events arrive off the main thread and can come after the fragment is
                // detached. The null check avoids requireActivity throwing, and runOnUiThread
                // makes the view updates run on the main thread.
                if (activity != null) {
                    requireActivity().runOnUiThread(Runnable {

                        conectSocketOrderBooks(it,this)
                    })
                }

            }

        } catch (e: java.lang.Exception) {

        }
    }
}
