package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment

// This file shows one section of the TradeFragment class. It covers switching the
// trade panel between buy and sell, and filling in the limit price and amount fields.
// Members used here but declared elsewhere in the class:
//   fun buyLayoutdata(tradetype: Boolean)
//   fun sellLayoutData(tradetype: Boolean)
//   fun editText_Listeners()
//   fun disableScale()
class TradeFragment : BaseFragment(),
    OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    private var mView: View? = null
    /**
     * Set to 0 by selectBuy and to 1 by selectSell; it stays null until one of them has run.
     */
    private var settag:Int?=null



    /**
     * Needs mView to be set, or the !! calls throw NullPointerException. Clears the balance text,
     * highlights the buy tab, greys the sell tab, then loads the buy layout.
     */
    fun selectBuy(){
        disableScale()
        mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
        mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
        mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))

        mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))



        settag=0
        buyLayoutdata(true)
    }

    fun selectSell(){
        disableScale()
        mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
        mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))

        mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
        mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))

        settag=1
        // Sell passes false where selectBuy passes true.
        sellLayoutData(false)
    }



    /**
     * Both fields are overwritten as given, and editText_Listeners runs only after both are
     * filled.
     */
    fun setLimitData(lastprice: String, amount: String) {
        mView!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
        mView!!.findViewById<EditText>(R.id.amount_editz).setText(amount)
        editText_Listeners()
    }



}
