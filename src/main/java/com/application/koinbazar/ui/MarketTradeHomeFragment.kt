package com.application.koinbazar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.ui.markettrades.fragments.TradeFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.application.koinbazar.ui.markettrades.fragments.TradePairs
import com.application.koinbazar.ui.markettrades.fragments.Tradechart
import com.bumptech.glide.Glide
import org.json.JSONObject
import java.util.Locale

/**
 * The trade screen for one pair, pushed over android.R.id.content by the pair lists with the
 * pair's fields as arguments (the same keys are also saved with settabs). It copies those fields
 * into its companion, where the tab fragments read them, shows the pair header with the last
 * price and the favourite star, and switches between its tabs: chart (Tradechart), trade
 * (TradeFragment), order book (TradeOrdersFragment), market trades (TradePairs) and my orders
 * (TradeMyordersFragment). The tab fragments are children of this fragment, added once each under
 * their tag and then shown or hidden, so "trade" stays findable while another tab is showing.
 */
class MarketTradeHomeFragment : BaseFragment() {

    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    var isFavourite = false

    /** The live trade screen, reached the way Java reached a static through an instance. */
    val instance: MarketTradeHomeFragment
        @JvmName("instanceRef") get() = Companion.instance

    fun getInstance(): MarketTradeHomeFragment {
        return Companion.instance
    }

    companion object {
        /** The trade screen created last. Reading it before any has been created throws. */
        lateinit var instance: MarketTradeHomeFragment

        /** Pair as the lists give it ("BTC/INR"); socket_pair and parampair use "_" ("BTC_INR"). */
        @JvmField var pairs: String? = null
        @JvmField var socket_pair: String? = null
        @JvmField var parampair: String? = null
        /** Liquidity source: "0" p2p book, "1" the exchange book, "2" an LP book named liqname. */
        @JvmField var liq: String? = null
        @JvmField var liqname: String? = null
        @JvmField var price_length: String? = null
        @JvmField var amount_length: String? = null
        @JvmField var lastPrice: String? = null
        @JvmField var last_Price: String? = null
        @JvmField var changeper: Double? = null
        @JvmField var fromPrice: String? = null
        @JvmField var toPrice: String? = null
        @JvmField var makerFee: String? = null
        @JvmField var takerFee: String? = null
        @JvmField var min_trade_amount: String? = null
        @JvmField var coinImagestring: String? = null
        @JvmField var coinnamestring: String? = null
        @JvmField var highh: String? = null
        @JvmField var loww: String? = null
        @JvmField var volumee: String? = null
        @JvmField var compress_volume: String? = null
        @JvmField var pairfullname: String? = null
        @JvmField var to_light_icon: String? = null
        @JvmField var to_fullname: String? = null
        @JvmField var pro_trade: String? = null
        @JvmField var appmaintenance: String? = null

        /** Order types offered by the trade form's spinner. */
        @JvmField var choose_market_list: ArrayList<String> = ArrayList()

        /** Set when a price was picked from a book or the last price, so live prices don't overwrite it. */
        @JvmField var is_price_changed: Boolean = false
        @JvmField var user_buy_dot: String? = "0"
        @JvmField var user_sell_dot: String? = "0"

        /** Prices of the user's open orders on this pair; the order books mark them with a dot. */
        @JvmField var user_order_pricelist: ArrayList<OrderPrice> = ArrayList()

        /** The user's open orders on this pair and the server's total count of them. */
        @JvmField var global_openordersList: ArrayList<AllOpenordersModel> = ArrayList()
        @JvmField var open_recordsTotal: Int = 0

        @JvmField var my_order_fragment_status: String? = "0"

        /** Tag of the tab showing: "chart", "trade", "orderbook", "trades" or "myorders". */
        @JvmField var fragment_position: String = "chart"

        /** "1" once the trade tab has been opened on this screen. */
        @JvmField var trade_fragment_status: String = "0"

        fun getPairs(): String? = pairs
        fun getSocket_pair(): String? = socket_pair
        fun getLiq(): String? = liq
        fun getPrice_length(): String? = price_length
        fun getGlobal_openordersList(): ArrayList<AllOpenordersModel> = global_openordersList
        fun getUser_order_pricelist(): ArrayList<OrderPrice> = user_order_pricelist
        fun getOpen_recordsTotal(): Int = open_recordsTotal
        fun setOpen_recordsTotal(total: Int) {
            open_recordsTotal = total
        }

        fun setUser_buy_dot(dot: String) {
            user_buy_dot = dot
        }

        fun setUser_sell_dot(dot: String) {
            user_sell_dot = dot
        }

        fun set_price_changed(changed: Boolean) {
            is_price_changed = changed
        }

        fun getFragment_position(): String = fragment_position
        fun getTrade_fragment_status(): String = trade_fragment_status

        /** One request queue for the app's lifetime, shared by every trade screen. */
        private var requestQueue: RequestQueue? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_market_trade_home, container, false)
        sharedPref = SharedPreference(requireContext())
        commonclass = Commonclass()
        Companion.instance = this
        getIntentData()
        setHeader()

        mView!!.findViewById<ImageView>(R.id.trade_home_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        mView!!.findViewById<ImageView>(R.id.trade_home_fav).setOnClickListener {
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                addFavourites(!isFavourite)
            } else {
                startActivity(android.content.Intent(requireContext(), LoginActivity::class.java))
            }
        }
        mView!!.findViewById<ConstraintLayout>(R.id.charts).setOnClickListener { loadFragment(Tradechart()) }
        mView!!.findViewById<ConstraintLayout>(R.id.trade).setOnClickListener {
            tradeView()
            loadFragment(TradeFragment())
        }
        mView!!.findViewById<ConstraintLayout>(R.id.order_cons).setOnClickListener { loadFragment(TradeOrdersFragment()) }
        mView!!.findViewById<ConstraintLayout>(R.id.trades_cons).setOnClickListener { loadFragment(TradePairs()) }
        mView!!.findViewById<ConstraintLayout>(R.id.myoders).setOnClickListener {
            if (sharedPref!!.getloginstatus("loginstatus") == "true") {
                loadFragment(TradeMyordersFragment())
            } else {
                startActivity(android.content.Intent(requireContext(), LoginActivity::class.java))
            }
        }

        if (savedInstanceState == null) {
            loadFragment(Tradechart())
        }
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            listFavourites()
        }
        return mView
    }

    /**
     * Copies the pair's fields from the arguments (or, without arguments, from the settabs copies
     * the lists saved) into the companion and resets the per-pair state of the last screen.
     */
    fun getIntentData() {
        val args = arguments
        fun value(key: String): String? = args?.get(key)?.toString() ?: sharedPref!!.gettabs(key)

        pairs = value("pairname")
        // The pair last opened is the selected one (the market lists and favourites key on it).
        pairs?.let { sharedPref!!.settabs("selectedpairs", it) }
        socket_pair = pairs?.replace("/", "_")
        parampair = socket_pair
        liq = value("liq")
        liqname = value("liqname")
        price_length = value("price_length")
        amount_length = value("amount_length")
        compress_volume = value("compress_volume")
        fromPrice = value("fromPair")
        toPrice = value("toPair")
        lastPrice = value("lastPrice")
        last_Price = lastPrice
        changeper = value("percentage")?.toDoubleOrNull() ?: 0.0
        makerFee = value("makerFee")
        takerFee = value("takerFee")
        min_trade_amount = value("min_trade_amount") ?: ""
        coinImagestring = value("coinImage")
        coinnamestring = value("coinName")
        highh = value("high")
        loww = value("low")
        volumee = value("volume")
        pairfullname = value("pairfullname")
        to_light_icon = value("to_light_icon")
        to_fullname = value("to_fullname")
        isFavourite = value("favourite_status") == "like"
        appmaintenance = sharedPref!!.getPreferenz("appmaintenance")
        pro_trade = sharedPref!!.getSwitchData("advancetrade") ?: "0"

        choose_market_list = arrayListOf("Limit", "Market", "Stop Limit")
        is_price_changed = false
        user_buy_dot = "0"
        user_sell_dot = "0"
        user_order_pricelist.clear()
        global_openordersList.clear()
        open_recordsTotal = 0
        trade_fragment_status = "0"
        my_order_fragment_status = "0"
    }

    /** Pair name, coin icon, last price, 24h change and the favourite star. */
    fun setHeader() {
        val view = mView ?: return
        view.findViewById<TextView>(R.id.trade_home_pair).text = pairs
        try {
            Glide.with(requireActivity()).load(coinImagestring).circleCrop()
                .into(view.findViewById(R.id.trade_home_coin_img))
        } catch (e: Exception) {
        }
        lastPrice?.let { chart_lastPriceUpdate(it) }
        val percentage = view.findViewById<TextView>(R.id.markethigh_percentage)
        val change = changeper ?: 0.0
        percentage.text = String.format(Locale.ENGLISH, "%.2f%%", change)
        percentage.setTextColor(resources.getColor(if (change >= 0.0) R.color.app_green else R.color.app_red))
        showFavourite()
    }

    fun showFavourite() {
        mView?.findViewById<ImageView>(R.id.trade_home_fav)?.alpha = if (isFavourite) 1f else 0.3f
    }

    /** Shows a new last price in the header and keeps it as the pair's last price. */
    fun chart_lastPriceUpdate(price: String) {
        lastPrice = price
        last_Price = price
        val view = mView ?: return
        val text = try {
            commonclass!!.trimDecimals(price.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
        } catch (e: Exception) {
            price
        }
        view.findViewById<TextView>(R.id.markethigh).text = text
        view.findViewById<TextView>(R.id.markethigh).setTextColor(
            resources.getColor(if ((changeper ?: 0.0) >= 0.0) R.color.app_green else R.color.app_red)
        )
    }

    /** Marks the trade tab as the one showing (the chart's buy/sell buttons jump to it). */
    fun tradeView() {
        highlightTab("trade")
    }

    /**
     * Shows the tab fragment of [fragment]'s kind: the one already added under its tag if there is
     * one, else [fragment] itself, added under the tag. The other tabs are hidden.
     */
    fun loadFragment(fragment: Fragment) {
        val tag = when (fragment) {
            is TradeFragment -> "trade"
            is TradeOrdersFragment -> "orderbook"
            is TradePairs -> "trades"
            is TradeMyordersFragment -> "myorders"
            else -> "chart"
        }
        val manager = childFragmentManager
        val transaction = manager.beginTransaction()
        for (shown in manager.fragments) {
            if (shown.tag != tag) transaction.hide(shown)
        }
        val existing = manager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            transaction.add(R.id.trade_home_container, fragment, tag)
        }
        transaction.commit()
        fragment_position = tag
        if (tag == "trade") trade_fragment_status = "1"
        if (tag == "myorders") my_order_fragment_status = "1"
        highlightTab(tag)
    }

    private fun highlightTab(tag: String) {
        val view = mView ?: return
        val tabs = listOf(
            "chart" to R.id.charts_txt, "trade" to R.id.trade_txt_tab, "orderbook" to R.id.order_txt,
            "trades" to R.id.trades_txt, "myorders" to R.id.myoders_txt
        )
        for ((name, id) in tabs) {
            view.findViewById<TextView>(id).setTextColor(
                resources.getColor(if (name == tag) R.color.colorPrimary else R.color.notverify)
            )
        }
    }

    /** Asks the server whether this pair is among the user's favourites and shows the star so. */
    fun listFavourites() {
        val body = JSONObject()
        body.put("IsUserId", !sharedPref!!.getID("loginId").isNullOrEmpty())
        body.put("UserId", sharedPref!!.getID("loginId") ?: "")
        body.put("FcmToken", sharedPref!!.getfcmToken("fcm") ?: "")
        val request = ListFavouritesRegisterRequest(body.toString(), this, Api.LISTFAV,
            Response.Listener { response ->
                try {
                    val json = JSONObject(response)
                    if (json.optBoolean("status")) {
                        val favourites = json.optJSONArray("favorites")
                        var found = false
                        if (favourites != null) {
                            for (i in 0 until favourites.length()) {
                                if (favourites.optJSONObject(i)?.optString("pair_name") == pairs) found = true
                            }
                        }
                        isFavourite = found
                        showFavourite()
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { })
        request.retryPolicy = DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue().add(request)
    }

    private fun queue(): RequestQueue {
        return requestQueue ?: Volley.newRequestQueue(requireContext().applicationContext).also { requestQueue = it }
    }

    /** Adds this pair to the user's favourites (or removes it) and shows the star on success. */
    fun addFavourites(favourite: Boolean) {
        val body = JSONObject()
        body.put("PairName", pairs)
        body.put("IsFav", favourite)
        body.put("IsUserId", !sharedPref!!.getID("loginId").isNullOrEmpty())
        body.put("UserId", sharedPref!!.getID("loginId") ?: "")
        body.put("FcmToken", sharedPref!!.getfcmToken("fcm") ?: "")
        val request = AddFavouritesRegisterRequest(body.toString(), this, Api.ADDFAV,
            Response.Listener { response ->
                try {
                    val json = JSONObject(response)
                    if (json.optBoolean("status")) {
                        isFavourite = favourite
                        sharedPref!!.settabs("favourite_status", if (favourite) "like" else "unlike")
                        showFavourite()
                        // The market's favourites tab takes the pair in or out at once.
                        sharedPref!!.setFav("favz_status", if (favourite) "like" else "unlike")
                        try {
                            MarketFragment.instance.instantFavUpdate()
                        } catch (e: Exception) {
                        }
                    }
                    val message = json.optString("message")
                    if (message.isNotEmpty()) {
                        android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener { })
        request.retryPolicy = DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue().add(request)
    }
}
