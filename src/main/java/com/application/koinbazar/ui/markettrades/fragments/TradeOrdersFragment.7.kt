package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.TradeOrdersAdapter
import com.application.koinbazar.Adapter.TradeSellOrdersAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

// Order book tab of the market trade screen: loads the bids and asks of the current pair
// and shows them as buy and sell lists.
class TradeOrdersFragment : BaseFragment() , TradeOrdersAdapter.getPosition,TradeSellOrdersAdapter.getPosition {

    private var bidsArr: JSONArray? = null
    private var asksArr: JSONArray? = null
    private var bid_size: Int? = null
    private var ask_size: Int? = null
    private var buyvolume:String?=null
    private var buyprice:String?=null
    private var convertedvolume:String?=null
    private var convertedprice:String?=""
    private var convertedvolumesell:String?=null
    private var convertedpricesell:String?=""
    private var sellvolume:String?=null
    private var sellprice:String?=null
    private var buyamplitudes: ArrayList<Double>?=null
    private var sellamplitudes: ArrayList<Double>?=null
    private var trade_buyamplitudes: ArrayList<Double>?=null
    private var trade_sellamplitudes: ArrayList<Double>?=null
    private var tradeBuylist:ArrayList<TradeorderBuyModel>?=null
    private var tradeSelllist:ArrayList<TradeorderSellModel>?=null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>?=null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>?=null
    private var maxbuy:String?=null
    private var maxsell:String?=null
    private var mView:View?=null
    private var marketTradeAdapterbuy:TradeOrdersAdapter?=null
    private var marketTradeAdaptersell:TradeSellOrdersAdapter?=null
    private var loading_status:Boolean=false
    private var loader: Commonclass? = null
    private var sharedPref:SharedPreference?=null
    private var amount_length:String?=null
    private var price_length:String?=null
    private var hit_limit:String="1"

    companion object {
        lateinit var instance: TradeOrdersFragment
        var adapter_price: String? = null
        var adapter_type: String? = null
    }

    fun p2p_orderbook_api() {

        // Marks the order book tab as the active one: its own tab is made non-clickable and the
        // chart, trade and my-orders tabs clickable.
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.order_cons).isClickable =false
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.charts).isClickable =true
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.trade).isClickable =true
        MarketTradeHomeFragment.instance?.instance!!.view!!.findViewById<ConstraintLayout>(R.id.myoders).isClickable =true
        var parameters = JSONObject()

        // The pair is sent with '_' in place of '/', so "A/B" goes out as "A_B".
        parameters.put("pair", MarketTradeHomeFragment.pairs!!.replace("/","_"))
        parameters.put("from", "android")
        // This string, not the empty JSONObject given to the request, is what getBody sends.
        val paramets = parameters.toString()
        // The loader dialog shows only until the first non-empty book has loaded. loading_status
        // is set after that, so later reloads update silently.
        if (!loading_status) {
            loader!!.loaderViewdd(mcontext!!)
        }
        val request = object : JsonObjectRequest(Request.Method.POST, Api.p2p_ORDER_BOOK, JSONObject(), object : Response.Listener<JSONObject> {

            override fun onResponse(response: JSONObject?) {

                try {
                    val response1 = response!!.optJSONObject("data")!!
                    sharedPref!!.setChart("order_load","load")
                    bidsArr=response1.getJSONArray("bids")
                    asksArr=response1.optJSONArray("asks")
                        // Only the case where both sides are empty is handled here. It shows both
                        // placeholders, closes the loader and returns before loading_status is
                        // set, so the next call shows the loader again. The old lists stay as they
                        // were.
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

                    // From here on, every call of this method skips the loader dialog.
                    loading_status=true
                    tradeorderBuylist!!.clear()
                    buyamplitudes!!.clear()

                    // buy order books decimals
                    if (bidsArr!!.length()>0) {

                        // Caps the book at 20 rows. 35 bids give 20 rows, and 5 bids give 5.
                        if (bidsArr!!.length()<20) {
                            bid_size = bidsArr!!.length()
                        } else {
                            bid_size=20
                        }
                        for (i in 0 until bid_size!!) {
                            val jsonArray = bidsArr!!.getJSONArray(i)
                            // buy order books volume (vol, price) ex:(100, 95)
                            buyvolume=BigDecimal(jsonArray.optString(0)).toPlainString().toString()
                            buyprice=BigDecimal(jsonArray.optString(1)).toPlainString().toString()
                           // The decimal counts come from price_length and amount_length, which
                           // must hold integer strings. Otherwise toInt throws into the catch.
                           convertedvolume =loader!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                           convertedprice = loader!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                            val tradeorderBuy = TradeorderBuyModel(convertedvolume!!, convertedprice)
                            tradeorderBuylist!!.add(tradeorderBuy)
                            // The short list keeps the first 7 rows when there are more than 8,
                            // and all rows otherwise. 20 rows give 7 entries, and 8 rows give 8.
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
                            // Amplitudes are the formatted prices parsed back, so the maximum is
                            // taken over rounded values.
                            buyamplitudes?.add(convertedprice!!.toDouble())
                        }

                        // The largest shown bid price, such as "100.0" for prices 95, 97 and 100,
                        // is handed to the buy adapter as its maximum.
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
                            sellprice=BigDecimal(jsonArray.optString(1)).toPlainString().toString()
                            sellvolume=BigDecimal(jsonArray.optString(0)).toPlainString().toString()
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


                    if (bidsArr!!.length()>0) {
                        val rv_buy = mView!!.findViewById<RecyclerView>(R.id.buy_recyclerview)
                        // A new layout manager and adapter are built on every successful load
                        // instead of the old adapter being updated.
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
                    // Any parse failure ends here. The loader is closed whether or not it was
                    // shown.
                    loader!!.clossDialogue(mcontext!!)

                }


            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {

                try {
                    // hit_limit allows two re-requests after a failure, moving "1" to "2" to "3".
                    // The third failure shows the toast instead. Nothing here resets it, so once
                    // it reaches "3", every later failure goes straight to the toast.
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
                        // requireActivity throws when the fragment is detached. The empty catch
                        // swallows that, so no toast appears.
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
        // Volley's own retry setting. The hit_limit re-requests in the error listener come on top
        // of it.
        request.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
        // A new request queue is created for every call, including each re-request.
        val requestQueue = Volley.newRequestQueue(mcontext)
        requestQueue.add(request)
    }
}
