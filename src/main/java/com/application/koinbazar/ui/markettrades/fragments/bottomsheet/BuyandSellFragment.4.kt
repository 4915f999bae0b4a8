package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat

/*
 * Text watchers for the stop price, price and total inputs: each one trims extra
 * decimal digits, normalises leading dots or zeros, and keeps the total, amount
 * and alert views in step with each other.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {

    var amount: String? = null
    var commonclass: Commonclass? = null
    /**
     * Holds the last total typed into total_edit while it had focus.
     */
    var finaltotal = 0.0
    var mview: View? = null
    /**
     * Formats total and amount whenever toPrice is not "INR".
     */
    var precision: DecimalFormat? = null
    var price_length: String? = ""
    var pricevalue: Double? = null
    var total: Double? = null

    /**
     * Expects mview to be the inflated sheet layout containing stopprice_edit, price_edit,
     * amount_edit, total_edit, stopalert and pricealert. Each call adds another set of watchers on
     * top of any already attached.
     */
    fun showAlerts() {
        val stopPriceEditText = mview!!.findViewById<EditText>(R.id.stopprice_edit)

        stopPriceEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // requireView throws once the fragment has no view, and the surrounding catch
                    // absorbs it.
                    val editText = requireView().findViewById<EditText>(R.id.stopprice_edit)
                    var enteredText: String? = editText.getText().toString()
                    if (enteredText!!.startsWith(".")) {
                        // Every setText inside this watcher runs the watcher again before
                        // returning, so each rewrite must produce text it then leaves alone. "."
                        // becomes "0.", which no longer starts with a dot, so the nested pass
                        // stops.
                        requireView().findViewById<EditText>(R.id.stopprice_edit)
                            .setText("0.")
                    }

                    // Set the selection using the length of the edited text
                    requireView().findViewById<EditText>(R.id.stopprice_edit)
                        .setSelection(
                            requireView().findViewById<EditText>(R.id.stopprice_edit).getText()!!.toString().length
                        )

                    // Check if the entered text contains ".." and replace it
                    if (s.toString().contains("..")) {
                        // The nested pass started by this setText moves the cursor back to the
                        // end.
                        enteredText = s.toString().replace("..", ".")
                        requireView().findViewById<EditText>(R.id.stopprice_edit)
                            .setText(enteredText)
                    }

                    if (s == null || s.length == 0) {
                        mview!!.findViewById<TextView>(R.id.stopalert).visibility =
                            View.VISIBLE
                    } else {
                        val stopprice = s.toString()
                        val parsedStopPrice = stopprice.toDouble()
                        finalstopprice = parsedStopPrice
                        mview!!.findViewById<TextView>(R.id.stopalert).visibility =
                            View.GONE
                    }
                } catch (e: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {
                // INR and every other quote currency are held to the same price_length limit.
                if (toPrice == "INR") {
                    if (mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                            .toString()
                            .contains(".")
                    ) {
                        val cFiatPrecise: String =
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                                .toString().substring(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().indexOf(".") + 1
                                )
                        // Digits after the first dot are capped at price_length. Only the last
                        // character is cut, but setText re-enters this method until the limit
                        // holds. With price_length "2", pasting "12.3456" trims to "12.345" and
                        // then "12.34".
                        if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().substring(
                                            0,
                                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                                .getText()
                                                .toString().length - 1
                                        )
                                )
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setSelection(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()!!.length
                                )
                        }
                    }
                } else {
                    if (mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                            .toString()
                            .contains(".")
                    ) {
                        val cFiatPrecise: String =
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                                .toString().substring(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().indexOf(".") + 1
                                )
                        if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().substring(
                                            0,
                                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                                .getText()
                                                .toString().length - 1
                                        )
                                )
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setSelection(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()!!.length
                                )
                        }
                    }
                }
            }
        })


        mview!!.findViewById<EditText>(R.id.price_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Records the price text before each change, including changes made by
                    // setText.
                    pricebeforeText = s.toString()
                }

                override fun onTextChanged(
                    cs: CharSequence?,
                    arg1: Int,
                    arg2: Int,
                    arg3: Int
                ) {
                    try {
                        if (requireView().findViewById<EditText>(R.id.price_edit).getText()
                                .toString().startsWith("..")
                        ) {
                            requireView().findViewById<EditText>(R.id.price_edit)
                                .setText(
                                    requireView().findViewById<EditText>(R.id.price_edit)
                                        .getText().toString() + "."
                                )
                        }
                        if (cs == null || cs.length == 0) {
                            mview!!.findViewById<TextView>(R.id.pricealert).visibility =
                                View.VISIBLE
                        } else {
                            val nPrice = cs.toString()
                            // An unparseable price throws here, so finalprice, total_edit and
                            // pricealert keep their previous state.
                            val pPrice = nPrice.toDouble()
                            finalprice = pPrice
                            if (mview!!.findViewById<EditText>(R.id.amount_edit).getText().length != 0) {
                                amount =
                                    mview!!.findViewById<EditText>(R.id.amount_edit).getText()
                                        .toString()
                                pricevalue =
                                    mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                        .toString().toDouble()
                                // This is computed only when amount_edit is not empty. A price of
                                // 250 and an amount of 4 give 1000.0 before formatting.
                                total = pricevalue!!.toDouble() * amount!!.toDouble()
                                var str_total = ""
                                if (toPrice == "INR") {
                                    // INR totals are formatted by changeFiatFormat, and totals in
                                    // any other quote by precision.
                                    str_total = commonclass!!.changeFiatFormat(total!!)
                                } else {
                                    str_total = precision!!.format(total!!)
                                }
                                // Writing total_edit runs the total watcher, which recomputes
                                // amount only while total_edit has focus. That keeps this
                                // price-driven total from feeding back into amount.
                                mview!!.findViewById<EditText>(R.id.total_edit).setText(
                                    str_total
                                )
                            }

                            mview!!.findViewById<TextView>(R.id.pricealert).visibility =
                                View.GONE
                        }
                        if (cs == null || cs.length == 0) {
                            mview!!.findViewById<EditText>(R.id.total_edit)
                                .setText("")
                        }
                    } catch (nfe: Exception) {
                    }
                }

                override fun afterTextChanged(editable: Editable) {
                    if (toPrice == "INR") {
                        if (mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.price_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    } else {
                        if (mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.price_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    }
                }
            })


        mview!!.findViewById<EditText>(R.id.total_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Records the total text before each change, including changes made by
                    // setText.
                    totalbeforeText = s.toString()
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    try {
                        val totalEditText = requireView().findViewById<EditText>(R.id.total_edit)
                        if (totalEditText.getText().toString().startsWith(".")) {
                            // As with the stop price, the rewrite no longer starts with a dot, so
                            // the nested pass leaves it alone.
                            totalEditText.setText("0.")
                            totalEditText.setSelection(totalEditText.getText().toString().length)
                        }

                        // Drop a leading zero in front of another digit
                        for (digit in 1..9) {
                            // The whole text is replaced by that one digit, so "05" becomes "5".
                            // Anything after that digit is discarded as well.
                            if (totalEditText.getText().toString().startsWith("0$digit")) {
                                totalEditText.setText(digit.toString())
                                totalEditText.setSelection(totalEditText.getText().toString().length)
                            }
                        }

                        if (totalEditText.getText().toString().startsWith("..")) {
                            totalEditText.setText(totalEditText.getText().toString() + ".")
                            totalEditText.setSelection(totalEditText.getText().toString().length)
                        }

                        // Only a total typed by the user recalculates the amount
                        if (mview!!.findViewById<EditText>(R.id.total_edit).hasFocus()) {
                            // Clearing the total while it has focus writes "0". That re-enters
                            // this watcher and sets amount to 0 divided by price.
                            if (s == null || s.length == 0) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText("0")
                                totalEditText.setSelection(totalEditText.getText().toString().length)
                            } else {
                                finaltotal = s.toString().toDouble()
                                // Amount is total divided by price, so a total of 1000 at a price
                                // of 250 gives 4.0. An empty or unparseable price throws here, and
                                // the catch leaves amount as it was. A zero price gives Infinity,
                                // or NaN for 0/0, which is handled below.
                                val amountValue = finaltotal /
                                        mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                            .toString().toDouble()
                                var str_amount = ""
                                if (toPrice == "INR") {
                                    str_amount = commonclass!!.changeFiatFormat(amountValue)
                                } else {
                                    str_amount = precision!!.format(amountValue)
                                }
                                mview!!.findViewById<EditText>(R.id.amount_edit).setText(
                                    str_amount
                                )
                            }
                        }

                        // A zero price leaves no finite amount, so reset it
                        val amountText =
                            mview!!.findViewById<EditText>(R.id.amount_edit).getText().toString()
                        if (amountText == "Infinity" || amountText == "NaN" ||
                            amountText == "-NaN" || amountText == "\u221e"
                        ) {
                            mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun afterTextChanged(editable: Editable) {
                    if (toPrice == "INR") {
                        if (mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.total_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    } else {
                        if (mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.total_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    }

                    // A negative total is clamped to zero; empty or partial input is left alone
                    val totalValue = mview!!.findViewById<EditText>(R.id.total_edit).getText()
                        .toString().toDoubleOrNull()
                    // Writing "0" re-runs this method, which then finds nothing to trim or clamp.
                    if (totalValue != null && totalValue < 0.0) {
                        mview!!.findViewById<EditText>(R.id.total_edit).setText("0")
                    }
                }
            })
    }

}
