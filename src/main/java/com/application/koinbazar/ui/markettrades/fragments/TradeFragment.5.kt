package com.application.koinbazar.ui.markettrades.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import java.math.BigDecimal
import java.util.Locale
import kotlin.jvm.internal.Ref

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {
    private var commonclass: Commonclass? = null

    private var selltag: Int = 0

    private var calculatedamount: Double? = null

    private var formatedpercentttz: String? = null
    private var total_Balance: String? = null
    private var totalBalance: String? = null

    private var calculatedpercentage: Double? = null
    private var formatedpercen: String? = null
    private var price: String? = null
    private var lastprice: String? = null
    private var selectedposition: String? = null
    private var selltotalformatedpercen: String? = null

    private var formatedpercenzz: String? = null
    private var mView: View? = null

    private var amount_length: String? = null
    private var toPrice: String? = null

    // Fills amount and total from 75% of the given balance and highlights the 75% button.
    private  fun calculatePercentage75(firstPair: TradeFragment, dou75: Double, buySellCheck: Ref.BooleanRef, isBuy: Boolean, isLimit: View){

        // Market orders always use lastprice. Limit orders use the typed price, and an empty field
        // is filled with lastprice.
        if (firstPair.selectedposition!!.equals("Market")) {
            firstPair.price = firstPair.lastprice
        } else {
            val amount_str = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            if (amount_str.isEmpty()){
                firstPair.price  = firstPair.lastprice
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setText(firstPair.price)
                // This puts the cursor after the text just written into the price field.
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            }else
                firstPair.price  = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
        }
        // This is 75% of the balance. A balance of 200 gives 150, and at a price of 50 the amount
        // on the next line is 3.
        firstPair.calculatedpercentage = 75 * dou75 / 100
        // Both price strings are parsed here. An empty or non-numeric price throws
        // NumberFormatException, and a price of "0" gives Infinity.
        firstPair.calculatedamount = firstPair.calculatedpercentage!!.toDouble() / firstPair.price!!.toDouble()
        // selltag 0 marks the buy side. The result goes back to the caller through the shared Ref.
        if (firstPair.selltag == 0) {
            buySellCheck.element = true
        } else {
            buySellCheck.element = false
        }

        if (isBuy) {

            // amount_length is the number of decimals kept in the amount. toInt throws if it is
            // null or not numeric.
            firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(firstPair.formatedpercentttz)

            // INR totals are cut to 2 decimals, and all other quote currencies to 8.
            if (firstPair.toPrice.equals("INR")) {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown2(firstPair.calculatedpercentage!!)
            } else {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown8(firstPair.calculatedpercentage!!)
            }

            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.formatedpercen.toString())


        } else {
            // On the sell side the share of the balance is the amount itself. The total is then
            // amount × price.
            firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedpercentage!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(firstPair.formatedpercenzz.toString())
            // The amount is read back from the field, so the total uses the trimmed digits the
            // user sees.
            val amt_entered = firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()

            // For limit orders the price field already holds a value at this point, because an
            // empty field was filled above.
            if (firstPair.selectedposition!!.equals("Market")) {
                firstPair.price = firstPair.lastprice
            } else {
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }
            val total = amt_entered.toDouble() * firstPair.price!!.toDouble()

            if (firstPair.toPrice.equals("INR")) {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown2(total)
            } else {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown8(total)
            }
            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.selltotalformatedpercen.toString())
        }

        // Only the chosen percentage button is shown in the primary color, and the other three are
        // dimmed.
        firstPair.mView!!.findViewById<TextView>(R.id.per75).setTextColor(firstPair.resources.getColor(R.color.colorPrimary))
        firstPair.mView!!.findViewById<TextView>(R.id.per50).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per25).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per100).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
    }


    // Fills amount and total from the whole given balance and highlights the 100% button.
    private  fun calculatePercentage100(firstPair: TradeFragment, dou100: Double, buySellCheck: Ref.BooleanRef, isLimit: View){

        if (firstPair.selectedposition!!.equals("Market")) {
            firstPair.price = firstPair.lastprice
        } else {
            val amount_str = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            if (amount_str.isEmpty()){
                firstPair.price  = firstPair.lastprice
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setText(firstPair.price)
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            }else
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
        }
        // This equals dou100 itself. A balance of 200 gives 200, and at a price of 50 the amount
        // is 4.
        firstPair.calculatedpercentage = 100 * dou100 / 100
        firstPair.calculatedamount = firstPair.calculatedpercentage!!.toDouble() / firstPair.price!!.toDouble()
        if (firstPair.selltag == 0) {
            buySellCheck.element = true
        } else {
            buySellCheck.element = false
        }
        if (buySellCheck.element) {
            if (firstPair.amount_length.equals("0")) {

                firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)

            } else {

                firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)

            }

            // toPlainString avoids exponent notation. For example, "1.0E-5" is shown as
            // "0.000010".
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(BigDecimal(firstPair.formatedpercentttz!!).toPlainString().toString())


            if (firstPair.toPrice.equals("INR")) {
                firstPair.formatedpercen = firstPair.commonclass!!.changeFiatFormat(firstPair.calculatedpercentage!!)
                // Lower the total by one step when it compares above the balance
                if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercen!!) < 0) {
                    // One INR step is 0.01, the last digit the two-decimal fiat format keeps. For
                    // example, a total of 150.00 becomes 149.99 before it is formatted again on
                    // the next line.
                    firstPair.formatedpercen = (firstPair.formatedpercen!!.toDouble() - 0.01).toString()
                }
                firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.commonclass!!.changeFiatFormat(firstPair.formatedpercen!!.toDouble()))

            } else {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown8(firstPair.calculatedpercentage!!)
                if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercen!!) < 0) {
                    // For non-INR pairs one step is 0.00000001, the last digit cutDown8 keeps.
                    firstPair.formatedpercen = (firstPair.formatedpercen!!.toDouble() - 0.00000001).toString()
                }
                firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.commonclass!!.changeCryptoFormat(firstPair.formatedpercen!!.toDouble()))
            }

        } else {
            if (firstPair.amount_length.equals("0")) {

                firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(dou100, firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            } else {
                firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(dou100, firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            }

            if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercenzz!!) < 0) {
                firstPair.formatedpercenzz = (firstPair.formatedpercenzz!!.toDouble() - 0.00000001).toString()
            }
            // Selling at 100% fills the amount field with totalBalance in plain notation.
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(BigDecimal(firstPair.totalBalance!!).toPlainString().toString())
            val amt_entered = firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
            if (firstPair.selectedposition!!.equals("Market")) {
                firstPair.price = firstPair.lastprice
            } else {
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }
            // For example, an amount of 2 at a price of 30 gives a total of 60, which is then cut
            // to the currency's decimals.
            val total = amt_entered.toDouble() * firstPair.price!!.toDouble()
            if (firstPair.toPrice.equals("INR")) {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown2(total)
            } else {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown8(total)
            }
            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.selltotalformatedpercen.toString())
        }

        firstPair.mView!!.findViewById<TextView>(R.id.per100).setTextColor(firstPair.resources.getColor(R.color.colorPrimary))
        firstPair.mView!!.findViewById<TextView>(R.id.per50).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per75).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per25).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
    }
}
