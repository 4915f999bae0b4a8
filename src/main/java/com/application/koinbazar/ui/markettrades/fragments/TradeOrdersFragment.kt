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

class TradeOrdersFragment : BaseFragment(), TradeOrdersAdapter.getPosition,
        TradeSellOrdersAdapter.getPosition {



    var handler: Handler? = null
    var buyprice: String? = null
    var buyvolume: String? = null
    var sellprice: String? = null
    var sellvolume: String? = null





    private lateinit var webView: WebView
    var jsonBody: JSONObject? = null




    lateinit var priceSet: LinkedHashSet<OrderPrice>

    var mView: View? = null



    var gson: Gson? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    var user_order_pricelist: ArrayList<OrderPrice>? = null
    var listPosition: Int? = null
    var list_Position: Int? = null
    var buyamplitudes: java.util.ArrayList<Double>? = null
    var sellamplitudes: java.util.ArrayList<Double>? = null
    var trade_buyamplitudes: java.util.ArrayList<Double>? = null
    var trade_sellamplitudes: java.util.ArrayList<Double>? = null
    var found = false
    var api_status = false
    var tradeBuylist: java.util.ArrayList<TradeorderBuyModel>? = null
    var tradeSelllist: java.util.ArrayList<TradeorderSellModel>? = null
    var marketPrice: TextView?=null
    /**
     * This is read once, when the fragment is constructed; later changes to parampair are not seen
     * here.
     */
    var orderpairs: String? = MarketTradeHomeFragment.parampair




    var loading_status = false



    var bidsArr: JSONArray? = null
    var asksArr: JSONArray? = null
    var bid_size: Int? = null
    var ask_size: Int? = null
    var randomString:String?= null
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the fragment must be
     * created on a thread that has one.
     */
    var handler1: Handler = Handler()
    var runnable1: Runnable? = null
    var runnable: Runnable? = null
    var volley: Volley? = null
    var p2pjsonBody: JSONObject?=null
    var mSocket: Socket? = null
    var sharedPref: SharedPreference? = null
    var price_length: String? = null
    var amount_length: String? = null
    var liq: String? = null
    var priz_totalprecision: DecimalFormat? = null
    var amount_totalprecision: DecimalFormat? = null
    var convertedprice: String = ""
    var convertedpricesell: String = ""
    var selprogresprice: String = ""
    var convertedvolume: String? = null
    var convertedvolumesell: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var marketTradeAdapterbuy: TradeOrdersAdapter? = null
    var marketTradeAdaptersell: TradeSellOrdersAdapter? = null
    var counter: String = "0"
    var user_price: String? = null
    var hit_limit: String = "1"
    companion object{
        @JvmStatic
        lateinit var instance: TradeOrdersFragment
        var adapter_type:String?=null
        var adapter_price:String?="0"
    }
    fun disconectOrderBookSocket(){
        try {
            if (mSocket!!.connected()){
                mSocket!!.disconnect()
            }
        }catch (e:Exception){
            // a missing socket is ignored
        }
    }
    var loader: Commonclass? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.tradeordersfragment, container, false)
        // market_price belongs to the activity layout, not this fragment's, so it is looked up
        // through the activity.
        marketPrice=requireActivity().findViewById(R.id.market_price)
        gson= Gson()
        loader= Commonclass()
        sharedPref= SharedPreference (activity as Context)
        // The companion instance is overwritten on every view creation, so it always points at the
        // latest one; reading it before the first onCreateView throws
        // UninitializedPropertyAccessException.
        instance=this



        // These settings are copied at each view creation and stay fixed until the view is
        // rebuilt.
        price_length = MarketTradeHomeFragment.price_length
        amount_length = MarketTradeHomeFragment.amount_length
        liq = MarketTradeHomeFragment.liq
        // Every list is recreated here, so a rebuilt view starts with empty order data.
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

        webView =  mView!!.findViewById(R.id.marketdepthview)

        mView!!.findViewById<LinearLayout>(R.id.ordersview).setOnClickListener {

        }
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

            // The spinner is cleared as soon as the reload calls return; nothing here waits for
            // their results.
            mView!!.findViewById<SwipeRefreshLayout>(R.id.orberbook_swipe).isRefreshing= false


        }




        return mView
    }









}
