package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat

/**
 * Bottom sheet that fills the amount and total fields from a 25, 50, 75 or 100 percent share of
 * the balance.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {
    private var precision: DecimalFormat? = null
    private var amount_totalprecision: DecimalFormat? = null
    private var selectedType: String? = ""
    private var toPrice: String? = null
    private var lastprice: String? = null
    private var totalBalance: String? = null
    private var amount_length: String? = null
    private var total_Balance: String? = null
    private var price: String? = null
    private var formatedpercenzz: String? = null
    private var formatedpercentttz: String? = null
    private var selltotalformatedpercen: String? = null
    private var totalformatedpercen: String? = null
    private var calculatedpercentage: Double? = null
    private var calculatedamount: Double? = null
    private var commonclass: Commonclass? = null
    private var mview: View? = null
    /**
     * Attaches the four percentage listeners. A tradetype of true means buy and false means sell.
     * The balance is parsed once here and captured by every listener, so this must be called again
     * after totalBalance changes.
     */
    fun calculatePercentage(tradetype: Boolean) {
        // Throws if totalBalance is null or not numeric, before any listener is attached.
        val totalbalanceinDouble = totalBalance!!.toDouble()
        mview!!.findViewById<TextView>(R.id.per25).setOnClickListener(View.OnClickListener {
            // This handler keeps price in a local, while the other three write the shared price
            // field.
            val price: String? = if (selectedType!! == "market") {
                lastprice
            } else {
                // In limit mode an empty price field is filled with lastprice and the cursor moved
                // to its end, so the later read of that field in the sell branch finds a value.
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().isEmpty()
                ) {
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                    lastprice
                } else {
                    mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            // On a buy the share is spent in the quote currency and divided by price to get the
            // amount. A balance of 1000 at price 50 gives a share of 250 and an amount of 5.
            calculatedpercentage = totalbalanceinDouble * 25 / 100
            val amount: Double = calculatedpercentage!!
            // A price of 0 yields an infinite amount rather than an exception. A null lastprice in
            // market mode throws here.
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                // A precision of "0" rounds to a whole amount. A null amount_length falls through
                // to the formatter, because the nullable equals returns false.
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                // INR totals go through the fiat formatter and any other currency through the
                // precision pattern.
                if (toPrice.equals("INR")) {
                    totalformatedpercen = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    totalformatedpercen = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(totalformatedpercen.toString())
            } else {
                // On a sell the share is the amount itself, and the total is amount times price. A
                // balance of 2 at price 50 gives an amount of 0.5 and a total of 25.
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                // The total is built from the text just written, so it matches the displayed,
                // rounded amount rather than the raw share.
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()

                val price1 =
                    if (selectedType!! == "market") {
                        lastprice
                    } else {
                        mview!!.findViewById<EditText>(R.id.price_edit).text
                            .toString()
                    }
                val total = amount.toDouble() * price1!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }

            // highlight the selected percentage
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        mview!!.findViewById<TextView>(R.id.per50).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            // Same steps as the 25 percent handler. A balance of 1000 gives a share of 500.
            calculatedpercentage = totalbalanceinDouble * 50 / 100
            val amount = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) { //buy
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                var total: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit).setText(total.toString())
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            // Only the tapped percentage turns green, and the other three are reset.
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        mview!!.findViewById<TextView>(R.id.per75).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            // A balance of 1000 gives a share of 750.
            calculatedpercentage = totalbalanceinDouble * 75 / 100
            val amount = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                var total: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit).setText(total.toString())
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        mview!!.findViewById<TextView>(R.id.per100).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            // The whole balance is the share.
            calculatedpercentage = totalbalanceinDouble * 100 / 100
            val amount: Double = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                // keep the amount slightly below the full balance
                try {
                    // A formatted amount of 5 becomes 4.99. A result below zero keeps the
                    // formatted amount, and a parse failure leaves the amount field as it was.
                    val tr =
                        (formatedpercentttz!!.toDouble() - 0.01).toString()
                    if (tr.toDouble() < 0) {
                        mview!!.findViewById<EditText>(R.id.amount_edit)
                            .setText(formatedpercentttz!!.toString())
                    } else {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(tr)
                    }
                } catch (ignored: Exception) {
                }

                var total: String?
                var total_: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                    total_ = total
                    // String compareTo orders by characters, not numeric value. The 0.01 is taken
                    // off only when total_Balance sorts before the formatted total.
                    if (total_Balance!!.compareTo(total!!) < 0) {
                        total_ =
                            (total.toDouble() - 0.01).toString()
                    }
                    mview!!.findViewById<EditText>(R.id.total_edit)
                        .setText(commonclass!!.changeFiatFormat(total_!!.toDouble()))
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                    total_ = total
                    // Crypto totals step down by 0.00000001 instead, and the result is shown
                    // through changeCryptoFormat rather than the precision pattern.
                    if (total_Balance!!.compareTo(total!!) < 0) {
                        total_ =
                            (total.toDouble() - 0.00000001).toString()
                    }
                    mview!!.findViewById<EditText>(R.id.total_edit)
                        .setText(commonclass!!.changeCryptoFormat(total_!!.toDouble()))
                }
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz =
                        Math.round(totalbalanceinDouble).toString()
                } else {
                    formatedpercenzz =
                        amount_totalprecision!!.format(totalbalanceinDouble)
                }
                // This uses the same character-order comparison. The adjusted value stays in
                // formatedpercenzz and is not what the amount field shows.
                if (total_Balance!!.compareTo(formatedpercenzz!!) < 0) {
                    formatedpercenzz =
                        (formatedpercenzz!!.toDouble() - 0.00000001).toString()
                }
                // The amount field gets the raw totalBalance text, so the sell total is balance
                // times price with no rounding or reduction.
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(totalBalance.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
    }
}
