package com.application.koinbazar.ui.markettrades.fragments

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.MarketTradeHomeFragment
import java.util.Locale

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    var sharedPref: SharedPreference? = null
    /**
     * Exactly one of buytag and selltag is 1. buyLayoutdata and sellLayoutData each set both
     * values together.
     */
    var buytag = 1
    var selltag = 0

    var fromPrice: String? = null
    var toPrice: String? = null
    var lastprice: String? = null
    var pairs: String? = null
    var liq: String? = null
    var makerFee: String? = null
    var takerFee: String? = null
    var amount_length: String? = null
    var price_length: String? = null
    var buysellprice: String? = null
    var choosenpriceamount: String? = null
    var formatedtotal: String? = null
    var lastPriceindecimal: String? = null
    var totalindecimal: String? = null
    var checkvalue: Boolean? = null
    var changeTradetype: Boolean? = null
    var changePercentage: Double? = null
    var finalprice: Double? = null
    var commonclass: Commonclass? = null
    private var mView: View? = null

    /**
     * Copies pair, price, fee and precision values from MarketTradeHomeFragment's companion
     * fields, so those must be set first, along with mView, commonclass and sharedPref. Any
     * exception ends the method, and later steps such as clickEvents and the hints are then
     * skipped.
     */
    fun getIntentData() {
        try {
            liq = MarketTradeHomeFragment.liq
            lastprice = MarketTradeHomeFragment.last_Price
            fromPrice = MarketTradeHomeFragment.fromPrice
            toPrice = MarketTradeHomeFragment.toPrice
            changePercentage = MarketTradeHomeFragment.changeper
            pairs = MarketTradeHomeFragment.pairs
            makerFee = MarketTradeHomeFragment.makerFee
            takerFee = MarketTradeHomeFragment.takerFee
            amount_length = MarketTradeHomeFragment.amount_length
            price_length = MarketTradeHomeFragment.price_length

            // lastprice must parse as a Double. If it is null or not a number, this line throws
            // and the rest of the method is skipped.
            finalprice = lastprice!!.toDouble()

            if (toPrice.equals("INR")) {
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            } else {
                if (price_length.equals("0")) {
                    lastPriceindecimal = commonclass!!.trimDecimals(lastprice!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                } else {
                    lastPriceindecimal = MarketTradeHomeFragment.last_Price
                }
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            }

            val arguments = arguments
            if (arguments != null) {
                buysellprice = arguments.getString("lastprice")
                choosenpriceamount = arguments.getString("totalamount")
                formatedtotal = commonclass!!.trimDecimals(choosenpriceamount!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                checkvalue = arguments.getBoolean("boolean")
                changeTradetype = arguments.getBoolean("changeTradetype")

                // Only when the bundle's "boolean" flag is true are the chosen price and amount
                // copied into the form.
                if (checkvalue!!) {
                    setLimitData(buysellprice!!, formatedtotal!!)
                    // Reads the fields that setLimitData has just filled, so it must run after
                    // that call. For example, amount 2 and price 150.5 give a total of 301.0.
                    val d: Double = (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble()) * (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble())

                    // INR totals go through cutDown2, and totals in other quote coins go through
                    // cutDown8.
                    if (toPrice.equals("INR")) {
                        totalindecimal = commonclass!!.cutDown2(d)
                    } else {
                        totalindecimal = commonclass!!.cutDown8(d)
                    }
                    mView!!.findViewById<EditText>(R.id.total_edit).setText(totalindecimal.toString())
                    // If changeTradetype is true, the form opens on the sell side. Otherwise it
                    // opens on the buy side.
                    if (changeTradetype!!) {
                        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                        }
                        sellLayoutData(false)
                    } else {
                        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                        }
                        buyLayoutdata(true)
                    }
                }
            } else {
                // Without arguments, the price is filled with the last price, the amount is left
                // empty, and the balance label shows the quote coin.
                mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(toPrice)
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                }
                setLimitData(lastPriceindecimal!!, "")
            }

            // A change of exactly zero is shown in green, the same as a rise.
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                val view = mView!!.findViewById<TextView>(R.id.color_price)
                view!!.setText(commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
                mView!!.findViewById<TextView>(R.id.color_price)!!.setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol).setText(MarketTradeHomeFragment.toPrice)
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!.setTextColor(resources.getColor(R.color.green))
            } else {
                val view = mView!!.findViewById<TextView>(R.id.color_price)
                view!!.setText(commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
                mView!!.findViewById<TextView>(R.id.color_price)!!.setTextColor(resources.getColor(R.color.app_red))
                mView!!.findViewById<TextView>(R.id.color_price_symbol).setText(MarketTradeHomeFragment.toPrice)
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!.setTextColor(resources.getColor(R.color.app_red))
            }

            clickEvents()
            mView!!.findViewById<EditText>(R.id.price_edit).setHint("Price (" + toPrice + ")")
            mView!!.findViewById<EditText>(R.id.amount_editz).setHint("Amount (" + fromPrice + ")")
            mView!!.findViewById<EditText>(R.id.total_edit).setHint("Total (" + toPrice + ")")
            mView!!.findViewById<EditText>(R.id.stopprice_edit).setHint("Stop Price (" + toPrice + ")")
            mView!!.findViewById<TextView>(R.id.orderbook_price_txt).setText("Price \n(" + toPrice + ")")
            mView!!.findViewById<TextView>(R.id.orderbook_amount_txt).setText("Amount \n(" + fromPrice + ")")

        } catch (e: Exception) {

        }
    }

    /**
     * The buy side shows the balance in toPrice, the coin the total is paid in. The tradetype
     * parameter is not read.
     */
    fun buyLayoutdata(tradetype: Boolean) {
        buytag = 1
        selltag = 0
        Log.d("buyLayoutdataxyz","Tagbuy"+buytag)
        Log.d("buyLayoutdataxyz","SellTag"+selltag)
        // The buy button is shared by both sides. A logged-out user sees "Login" on it instead of
        // the side's action.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<Button>(R.id.buy).setText(getString(R.string.buy))
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = requireContext().resources.getColorStateList(R.color.app_green)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = requireContext().resources.getColorStateList(R.color.home_sel_txt_col)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.sameblack))
        }

        Log.d("buyLayoutdataxyz", "coin_balance")
        mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(toPrice)
        // Returns all four percentage shortcuts to the unselected colour whenever the side
        // changes.
        mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))

        // The wallet balance is requested only for a logged-in user.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            tradeWallet_Api()
        }
    }

    /**
     * The sell side shows the balance in fromPrice, the coin being sold. The wallet request runs
     * before the shortcut colours are reset, which is the reverse of the buy side's order.
     */
    fun sellLayoutData(tradetype: Boolean) {
        selltag = 1
        buytag = 0
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<Button>(R.id.buy).setText(getString(R.string.sell))
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = context!!.resources.getColorStateList(R.color.app_red)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = context!!.resources.getColorStateList(R.color.home_sel_txt_col)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.sameblack))
        }
        mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(fromPrice)

        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            tradeWallet_Api()
        }
        mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
    }

    /**
     * Hides the soft keyboard for the window that holds view. The flags argument is 0.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }
}
