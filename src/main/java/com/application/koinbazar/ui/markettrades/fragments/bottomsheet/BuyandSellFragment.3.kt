package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat

// Bottom sheet for placing buy and sell orders.
class BuyandSellFragment : BottomSheetDialogFragment() {


    /**
     * Every view access in this class dereferences mview with !!, so the layout must be inflated
     * into it before any setter here runs.
     */
    var mview: View? = null
    var finalprice: Double? = null
    private var lastprice: String? = null
    var buysellprice: String? = null
    private var lastPriceindecimal: String? = null
    var choosenpriceamount: String? = null
    private var formatedtotal: String? = null
    var commonclass: Commonclass? = null

    var toPrice: String? = null
    var fromPrice: String? = null

    private var takerFee: String? = null
    private var makerFee: String? = null
    var changePercentage: Double? = null
    var changeTradetype: Boolean? = null
    var totalindecimal: String? = null
    var pairs: String? = null
    var checkvalue: Boolean? = null

    private var price_length: String? = null
    private var amount_length: String? = null
    private var priz_totalprecision: DecimalFormat? = null
    private var amount_totalprecision: DecimalFormat? = null
    private var precision: DecimalFormat? = null
    private var decimal1 = DecimalFormat("##0.0")
    private var decimal2 = DecimalFormat("##0.00")
    private var decimal3 = DecimalFormat("##0.000")
    private var decimal4 = DecimalFormat("##0.0000")
    private var decimal5 = DecimalFormat("##0.00000")
    private var decimal6 = DecimalFormat("##0.000000")
    private var decimal7 = DecimalFormat("##0.0000000")
    private var decimal8 = DecimalFormat("##0.00000000")

    /**
     * Turns the digit-count strings "1" to "10" into patterns; any other value, including "0" or
     * null, leaves the previous pattern in place. For example, amount_length "3" formats 1.23456
     * as "1.235".
     */
    fun priceLength() {
        if (price_length.equals("1")) {
            priz_totalprecision = DecimalFormat("0.00")
        }
        if (price_length.equals("2")) {
            priz_totalprecision = DecimalFormat("0.00")
        }
        if (price_length.equals("3")) {
            priz_totalprecision = DecimalFormat("0.000")
        }
        if (price_length.equals("4")) {
            priz_totalprecision = DecimalFormat("0.0000")
        }
        if (price_length.equals("5")) {
            priz_totalprecision = DecimalFormat("0.00000")
        }
        if (price_length.equals("6")) {
            priz_totalprecision = DecimalFormat("0.000000")
        }
        if (price_length.equals("7")) {
            priz_totalprecision = DecimalFormat("0.0000000")
        }
        if (price_length.equals("8")) {
            priz_totalprecision = DecimalFormat("0.00000000")
        }
        if (price_length.equals("9")) {
            priz_totalprecision = DecimalFormat("0.000000000")
        }
        if (price_length.equals("10")) {
            priz_totalprecision = DecimalFormat("0.0000000000")
        }
        if (amount_length.equals("1")) {
            amount_totalprecision = DecimalFormat("0.0")
        }
        if (amount_length.equals("2")) {
            amount_totalprecision = DecimalFormat("0.00")
        }
        if (amount_length.equals("3")) {
            amount_totalprecision = DecimalFormat("0.000")
        }
        if (amount_length.equals("4")) {
            amount_totalprecision = DecimalFormat("0.0000")
        }
        if (amount_length.equals("5")) {
            amount_totalprecision = DecimalFormat("0.00000")
        }
        if (amount_length.equals("6")) {
            amount_totalprecision = DecimalFormat("0.000000")
        }
        if (amount_length.equals("7")) {
            amount_totalprecision = DecimalFormat("0.0000000")
        }
        if (amount_length.equals("8")) {
            amount_totalprecision = DecimalFormat("0.00000000")
        }
        if (amount_length.equals("9")) {
            amount_totalprecision = DecimalFormat("0.000000000")
        }
        if (amount_length.equals("10")) {
            amount_totalprecision = DecimalFormat("0.0000000000")
        }
    }

    /**
     * Pulls pair, fee and precision settings from MarketTradeHomeFragment's shared fields, then
     * fills the limit, stop-limit and market sections. An exception at any step skips all later
     * steps, including clickEvents.
     */
    fun getIntentData() {
        try {
            lastprice = MarketTradeHomeFragment.last_Price
            fromPrice = MarketTradeHomeFragment.fromPrice
            toPrice = MarketTradeHomeFragment.toPrice
            changePercentage = MarketTradeHomeFragment.changeper
            pairs = MarketTradeHomeFragment.pairs
            makerFee = MarketTradeHomeFragment.makerFee
            takerFee = MarketTradeHomeFragment.takerFee
            amount_length = MarketTradeHomeFragment.amount_length
            price_length = MarketTradeHomeFragment.price_length
            priceLength()
            // Throws if last_Price is null or not numeric, so nothing below it runs in that case.
            finalprice = lastprice!!.toDouble()
            if (toPrice == "INR") {
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            } else {
                if (price_length.equals("0")) {
                    // A zero-decimal pair rounds to a whole number, for example 12.6 becomes "13".
                    lastPriceindecimal = Math.round(lastprice!!.toDouble()).toString()
                } else {
                    lastPriceindecimal = MarketTradeHomeFragment.last_Price
                }
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            }
            val b = this.arguments
            if (b != null) {
                buysellprice = b.getString("lastprice")
                choosenpriceamount = b.getString("totalamount")

                // With no decimals the amount rounds half up, so "2.5" becomes "3".
                if (amount_length.equals("0")) {
                    formatedtotal = Math.round(choosenpriceamount!!.toDouble()).toString()
                } else {
                    // amount_totalprecision stays null when amount_length is outside "1" to "10",
                    // and this line then throws.
                    formatedtotal = amount_totalprecision!!.format(choosenpriceamount!!.toDouble())
                }
                checkvalue = b.getBoolean("boolean")
                changeTradetype = b.getBoolean("changeTradetype")
                // True means the caller supplied a price and amount to prefill rather than opening
                // empty.
                if (checkvalue!!) {
                    // Must come before the total is computed, because the total reads back the
                    // amount and price fields this fills.
                    setLimitData(buysellprice!!, formatedtotal!!)
                    if (toPrice == "INR") {
                        // INR totals go through the fiat formatter. For example, amount 2 and
                        // price 150.5 give a total of 301.0 before formatting.
                        totalindecimal = commonclass!!.changeFiatFormat(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() * mview!!.findViewById<EditText>(
                                R.id.price_edit
                            ).text.toString().toDouble()
                        )
                    } else {
                        totalindecimal = precision!!.format(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() * mview!!.findViewById<EditText>(
                                R.id.price_edit
                            ).text.toString().toDouble()
                        )
                    }


                    mview!!.findViewById<EditText>(R.id.total_edit).setText(totalindecimal.toString())
                    // True opens the sell side with the wallet of the coin being traded
                    // (fromPrice). False opens the buy side with the wallet of the quote currency
                    // (toPrice).
                    if (changeTradetype!!) {
                        showWalletdata(fromPrice!!, false)
                        sellLayoutData(false)
                    } else {
                        showWalletdata(toPrice!!, true)
                        buyLayoutdata(true)
                    }
                }
            } else {
                // With no arguments the sheet opens at the last price with an empty amount and
                // shows the quote-currency balance.
                mview!!.findViewById<TextView>(R.id.balancecoinname).setText(toPrice)
                setLimitData(lastPriceindecimal!!, "")
                showWalletdata(toPrice!!, true)
            }
            // These run in both branches and overwrite the shared titles, so the total title ends
            // up with the totalamount wording.
            setStopLimitData()
            setmarketData()
            showAlerts()
            clickEvents()

        } catch (ex: Exception) {

        }

    }

    /**
     * Fills the limit-order fields and headers, then recalculates the total so it matches the
     * values just written.
     */
    fun setLimitData(
        lastprice: String,
        amount: String
    ) {
        mview!!.findViewById<TextView>(R.id.pricetittle).setText(
            getString(R.string.atprice) + " | " + toPrice.toString().toUpperCase()
        )

        // price_length "1" to "8" picks the number of decimals. For example, "3" shows 101.5 as
        // "101.500".
        if(price_length.equals("1"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal1.format(lastprice.toDouble()))
        }
        else if(price_length.equals("2"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal2.format(lastprice.toDouble()))
        }
        else if(price_length.equals("3"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal3.format(lastprice.toDouble()))
        }
        else if(price_length.equals("4"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal4.format(lastprice.toDouble()))
        }
        else if(price_length.equals("5"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal5.format(lastprice.toDouble()))
        }
        else if(price_length.equals("6"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal6.format(lastprice.toDouble()))
        }
        else if(price_length.equals("7"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal7.format(lastprice.toDouble()))
        }
        else if(price_length.equals("8"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal8.format(lastprice.toDouble()))
        }

        mview!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
        mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount)

        // A null changePercentage is shown as the text "null".
        mview!!.findViewById<TextView>(R.id.percentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.total) + " | " + toPrice.toString().toUpperCase()
        )

        calculateTotal()

    }

    /**
     * Shares pricetittle, amountittle, percentage and totaltittle with the limit section, so
     * whichever method runs last sets their text.
     */
    fun setStopLimitData() {
        mview!!.findViewById<TextView>(R.id.stoppricetittle).setText(
            getString(R.string.stopprice) + " | " + toPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.pricetittle).setText(
            getString(R.string.atprice) + " | " + toPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.stoppricepercentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.percentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.totalamount) + " | " + toPrice.toString().toUpperCase()
        )


    }

    /**
     * Market orders take no price, so only the amount and total headers are set.
     */
    fun setmarketData() {
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.totalamount) + " | " + toPrice.toString().toUpperCase()
        )
    }

}
