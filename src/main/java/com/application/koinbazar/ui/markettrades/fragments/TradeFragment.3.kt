package com.application.koinbazar.ui.markettrades.fragments

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import cafe.adriel.kbus.KBus
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.LastTradePrice
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.gson.Gson
import java.util.ArrayList

/**
 * Buy/sell order form. It receives picked order-book prices both through
 * TradeOrdersFragment.adapter_price and through LastTradePrice events.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    companion object {
        lateinit var instance: TradeFragment
    }

    private var buyamplitudes: ArrayList<Double>? = null
    private var commonclass: Commonclass? = null
    private var gson: Gson? = null
    var mView: View? = null
    private var pro_Buylist: ArrayList<TradeorderBuyModel>? = null
    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    var selltag = 0
    var settag: Int? = null
    private var sharedPref: SharedPreference? = null
    private var temporary_tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var totalBalance: String? = null
    private var total_Balance: String? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var user_order_pricelist: ArrayList<OrderPrice>? = null
    private var tradetypeslist = ArrayList<String>()
    var buytag = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadTabViewpager()
        // "0" marks that no price was picked from the order book. The price is applied once and
        // then reset to "0" so it is not reapplied on the next view creation. The !! throws if
        // adapter_price is still null.
        if (TradeOrdersFragment.adapter_price!! != "0") {
            mView!!.findViewById<EditText>(R.id.price_edit).setText(TradeOrdersFragment.adapter_price!!)
            TradeOrdersFragment.adapter_price = "0"
            // Picking a sell order from the book switches to the buy side
            if (TradeOrdersFragment.adapter_type.equals("sell", false)) {
                disableScale()
                if (buytag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                    // settag 0 marks the buy side and 1 the sell side.
                    settag = 0
                    buyLayoutdata(true)
                }
            }
            // Picking a buy order from the book switches to the sell side
            if (TradeOrdersFragment.adapter_type.equals("buy", false)) {
                disableScale()
                // selltag starts at 0 and buytag at 1, so with default flags only a picked buy
                // order switches the form; a picked sell order switches it only once buytag has
                // been set to 0.
                if (selltag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                    settag = 1
                    sellLayoutData(false)
                }
            }
        }
        // Subscribed with this fragment as the subscriber. Each LastTradePrice overwrites the
        // price field and clears any pending order-book price.
        KBus.subscribe<LastTradePrice>(this) { lastPrice ->
            mView!!.findViewById<EditText>(R.id.price_edit).setText(lastPrice.tradeprice)
            TradeOrdersFragment.adapter_price = "0"
            // equals here is case-sensitive, matching only "sell" and "buy" exactly.
            if (lastPrice.type.equals("sell")) {
                disableScale()
                // buytag is forced to 0 before the check, so a live "sell" price always switches
                // to the buy side. The onViewCreated path switches only if buytag is already 0.
                buytag = 0
                if (buytag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                    settag = 0
                    buyLayoutdata(true)
                }
            }
            if (lastPrice.type.equals("buy")) {
                disableScale()
                // Same as above for the sell side: forcing selltag to 0 makes the switch
                // unconditional.
                selltag = 0
                Log.d("Bal_Check", selltag.toString())
                if (selltag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                    settag = 1
                    sellLayoutData(false)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mView = inflater.inflate(R.layout.buy_sell_trade_fragment, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())
        // The companion holds the most recently created instance. Reading it before any
        // onCreateView throws UninitializedPropertyAccessException.
        instance = this
        gson = Gson()
        settag = Integer.valueOf(0)
        this.user_order_pricelist = ArrayList<OrderPrice>()
        this.tradeorderBuylist = ArrayList<TradeorderBuyModel>()
        this.tradeorderSelllist = ArrayList<TradeorderSellModel>()
        this.pro_Buylist = ArrayList<TradeorderBuyModel>()
        this.pro_Selllist = ArrayList<TradeorderSellModel>()
        this.temporary_tradeorderSelllist = ArrayList<TradeorderSellModel>()
        this.buyamplitudes = ArrayList<Double>()
        this.sellamplitudes = ArrayList<Double>()
        // With no market list, "Limit" is the only trade type. Otherwise the same list object is
        // shared, not copied, so changes to tradetypeslist also change
        // MarketTradeHomeFragment.choose_market_list.
        if (MarketTradeHomeFragment.choose_market_list.isNullOrEmpty()) {
            tradetypeslist.add("Limit")
        } else {
            this.tradetypeslist = MarketTradeHomeFragment.choose_market_list
        }
        // Only the exact stored string "true" counts as logged in; anything else, including a
        // missing value, shows the Login button.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true", false)) {
            mView!!.findViewById<Button>(R.id.buy).setText("BUY")
            mView!!.findViewById<Button>(R.id.buy).setBackgroundTintList(requireContext().getResources().getColorStateList(R.color.app_green))
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().getResources().getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).setBackgroundTintList(requireContext().getResources().getColorStateList(R.color.home_sel_txt_col))
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().getResources().getColorStateList(R.color.sameblack))
        }
        getIntentData()
        loadSpinner()
        editText_Listeners()
        // Tapping the current price copies it into the price field
        mView!!.findViewById<TextView>(R.id.color_price).setOnClickListener(View.OnClickListener {
            // An empty current price is not copied, and in that case is_price_changed is left
            // unchanged.
            if (mView!!.findViewById<TextView>(R.id.color_price).getText().length > 0) {
                MarketTradeHomeFragment.is_price_changed = true
                mView!!.findViewById<TextView>(R.id.color_price).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down))
                mView!!.findViewById<EditText>(R.id.price_edit).setText(mView!!.findViewById<TextView>(R.id.color_price).getText())
                // Puts the cursor after the copied text.
                mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).length())
            }
        })
        return this.mView
    }

    /**
     * requireView() throws if called before the view exists or after it is destroyed.
     */
    fun updateAmount(amount: String) {
        requireView().findViewById<EditText>(R.id.amount_editz).setText(amount)
    }

    fun calculatePercentage(tradetype: Boolean) {
        var currentTradetype = tradetype
        totalBalance = mView!!.findViewById<TextView>(R.id.balance_txt).getText().toString()
        total_Balance = mView!!.findViewById<TextView>(R.id.balance_txt).getText().toString()
        val d =  totalBalance!!.toDouble();
        mView!!.findViewById<TextView>(R.id.per25).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = d * 0.25
            val str = ""
            // The amount is shown through Double.toString, e.g. 12.5 * 0.25 shows "3.125". Values
            // of 10^7 and above show in exponent form such as "1.0E7".
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            // The custom thumb is applied only on API 19 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                // Seek bar progress is the share of the balance as a whole percent, e.g. d = 200,
                // 25% gives amount 50 and 50 / (200 / 100) = 25. It moves only when tradetype is
                // false. With d = 0 the division is NaN and toInt() gives 0.
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })

        mView!!.findViewById<TextView>(R.id.per50).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = d * 0.50
            val str = ""
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })
        mView!!.findViewById<TextView>(R.id.per75).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = d * 0.75
            val str = ""
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })
        mView!!.findViewById<TextView>(R.id.per100).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = d * 1.0
            // Fills the whole balance, and the seek bar progress becomes 100.
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText("" + (d * 1.0).toString())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.per100col))
        })
    }

}
