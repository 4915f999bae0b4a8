package com.application.koinbazar.ui.markettrades.fragments

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.ui.MarketTradeHomeFragment
import kotlinx.android.synthetic.main.fragment_trade.view.*
import java.math.BigDecimal
import java.util.Locale

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    var mView: View? = null
    var amount_length: String? = null
    var price_length: String? = null
    var commonclass: Commonclass? = null
    var amount: String? = null
    var pricevalue: Double? = null
    var total: Double? = null
    var finaltotal: Double = 0.0

    // Wires the text watchers of the amount, total, stop price and price inputs: they cap the
    // number of decimals, normalize a leading "." or "0<digit>", reset invalid values and keep
    // the amount and total in sync with the price.
        fun editText_Listeners() {
        // amount_length and price_length must be set before any of these fields change. Every
        // afterTextChanged below dereferences them with !! outside any try block.
        mView!!.amount_editz.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(aftertext: Editable?) {
                if (mView!!.amount_editz.text.toString().contains(".")) {
                    val baseamount_length =
                        mView!!.amount_editz.text.toString()
                            .substring(
                                mView!!.amount_editz.text.toString()
                                    .indexOf(".") + 1
                            )
                            .length
                    // Each pass removes one trailing character. setText runs this watcher again,
                    // so a longer paste is cut one digit at a time until the count fits. Example:
                    // with amount_length "4", "1.234567" ends as "1.2345".
                    if (baseamount_length.toDouble() > amount_length!!.toDouble()) {
                        mView!!.amount_editz.setText(
                            mView!!.amount_editz.text.toString().substring(
                                0, mView!!.amount_editz.text.toString().length - 1
                            )
                        )
                        mView!!.amount_editz.setSelection(mView!!.amount_editz.text.length)
                    }
                }
                // With amount_length "0" no fractional part is allowed, so every "." is stripped.
                // Example: "12." becomes "12".
                if (amount_length!! == "0") {
                    if (mView!!.amount_editz.text.toString().contains(".")) {
                        val afterText = aftertext.toString().replace(".", "")
                        mView!!.amount_editz.setText(afterText)
                        mView!!.amount_editz.setSelection(mView!!.amount_editz.text.length)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Only the field being typed in drives the other one. total_edit is rewritten
                    // here only while amount_editz has focus, and the total watcher rewrites
                    // amount_editz only while total_edit has focus. This keeps the setText calls
                    // from bouncing between the two watchers.
                    if (mView!!.amount_editz.hasFocus()) {
                        val value: String =
                            view!!.amount_editz.text.toString()
                        // A leading "." becomes "0.". A "0" followed by a digit 1 to 9 is replaced
                        // by that digit alone, so "05" becomes "5". Each setText here re-enters
                        // this watcher with the new text.
                        if (value.startsWith(".")) {
                            view!!.amount_editz.setText("0.")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("01")) {
                            view!!.amount_editz.setText("1")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("02")) {
                            view!!.amount_editz.setText("2")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("03")) {
                            view!!.amount_editz.setText("3")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("04")) {
                            view!!.amount_editz.setText("4")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("05")) {
                            view!!.amount_editz.setText("5")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("06")) {
                            view!!.amount_editz.setText("6")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("07")) {
                            view!!.amount_editz.setText("7")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("08")) {
                            view!!.amount_editz.setText("8")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        } else if (view!!.amount_editz.text.toString().startsWith("09")) {
                            view!!.amount_editz.setText("9")
                            view!!.amount_editz.setSelection(view!!.amount_editz.text.toString().length)
                        }
                        if (!mView!!.amount_editz.text.isEmpty()) {

                            amount = mView!!.amount_editz.text.toString()
                            pricevalue = mView!!.price_edit.text.toString().toDouble()
                            total = amount!!.toDouble() * pricevalue!!
                            val s1: String = commonclass!!.trimDecimals(
                                total!!,
                                MarketTradeHomeFragment.price_length!!.toInt(),
                                Locale.ENGLISH
                            )
                            // A result in exponent form such as "1.0E-5" is turned into "0.00001"
                            // by BigDecimal.toPlainString before it reaches the field.
                            if (s1.toString().contains("E") || s1.toString()
                                    .contains("e")
                            ) {
                                val stringValue =
                                    BigDecimal(s1.toString()).toPlainString()
                                        .toString()
                                mView!!.total_edit.setText(stringValue)
                            } else {
                                mView!!.total_edit.setText(s1.toString())
                            }
                        }
                        // finalamount keeps the last non-empty amount; an emptied field clears the
                        // total instead and leaves finalamount unchanged.
                        if (s != null && s.isNotEmpty()) {
                            finalamount = s.toString().toDouble()
                        }
                        if (s == null || s.isEmpty()) {
                            mView!!.total_edit.setText("")
                        }
                        try {
                            view!!.amount_editz.performHapticFeedback(4)
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    if (s == null) {
                        throw NullPointerException()
                    } else if (s.equals("Infinity") || s
                            .equals("NaN") || s.equals("-NaN") || s
                            .equals("∞")
                    ) {
                        mView!!.amount_editz.setText("0")
                    }
                } catch (e: java.lang.Exception) {
                }
                // Any change to the field resets all four percentage labels to the same colour, so
                // none of them stays highlighted.
                mView!!.per25.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per50.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per75.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per100.setTextColor(resources.getColor(R.color.colortransblack))
            }
        })

        mView!!.total_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(aftertext: Editable?) {
                // The total's fractional digits are capped at price_length. Example: with
                // price_length "2", "10.125" becomes "10.12".
                if (toPrice.equals("INR")) {
                    if (mView!!.total_edit.text.toString().contains(".")) {
                        val baseamount_length =
                            mView!!.total_edit.text.toString()
                                .substring(
                                    mView!!.total_edit.text.toString().indexOf(".") + 1
                                ).length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.total_edit.setText(
                                mView!!.total_edit.text.toString()
                                    .substring(
                                        0,
                                        mView!!.total_edit.text.toString().length - 1
                                    )
                            )
                            mView!!.total_edit.setSelection(mView!!.total_edit.text.toString().length)
                        }
                    }
                } else {
                    if (mView!!.total_edit.text.toString().contains(".")) {
                        val baseamount_length =
                            mView!!.total_edit.text.toString()
                                .substring(
                                    mView!!.total_edit.text.toString().indexOf(".") + 1
                                ).length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.total_edit.setText(
                                mView!!.total_edit.text.toString()
                                    .substring(
                                        0,
                                        mView!!.total_edit.text.toString().length - 1
                                    )
                            )
                            mView!!.total_edit.setSelection(mView!!.total_edit.text.toString().length)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                totalbeforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val value: String =
                        view!!.total_edit.text.toString()
                    // These are the same leading "." and leading-zero rules as the amount field,
                    // applied here whether or not total_edit has focus.
                    if (value.startsWith(".")) {
                        view!!.total_edit.setText("0.")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("01")) {
                        view!!.total_edit.setText("1")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("02")) {
                        view!!.total_edit.setText("2")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("03")) {
                        view!!.total_edit.setText("3")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("04")) {
                        view!!.total_edit.setText("4")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("05")) {
                        view!!.total_edit.setText("5")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("06")) {
                        view!!.total_edit.setText("6")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("07")) {
                        view!!.total_edit.setText("7")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("08")) {
                        view!!.total_edit.setText("8")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    } else if (view!!.total_edit.text.toString().startsWith("09")) {
                        view!!.total_edit.setText("9")
                        view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                    }

                    // This is the counterpart of the focus check in the amount watcher: when code
                    // changes total_edit, for example the amount or price watcher, amount_editz is
                    // left alone. Example: a total of 301 at a price of 150.5 gives an amount of
                    // 2, trimmed to amount_length decimals.
                    if (mView!!.total_edit.hasFocus()) {
                        if (s != null && s.isNotEmpty()) {
                            finaltotal = s.toString().toDouble()
                            val d = finaltotal / mView!!.price_edit.text.toString()
                                .toDouble()
                            val stringValue: String = commonclass!!.trimDecimals(
                                d,
                                amount_length!!.toInt(),
                                Locale.ENGLISH
                            )
                            // The trimmed text is passed through BigDecimal so that an exponent
                            // form reaches amount_editz as plain digits.
                            val string = BigDecimal(stringValue).toPlainString()
                                .toString()
                            mView!!.amount_editz.setText(string)
                        } else {
                            // Clearing the total while it has focus writes "0" back. That
                            // re-enters this watcher and sets the amount from 0 divided by the
                            // price.
                            mView!!.total_edit.setText("0")
                            view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                        }
                    }
                    // If amount_editz ever holds one of these non-number texts, it is put back to
                    // "0".
                    if (mView!!.amount_editz.text.toString() == "Infinity") {
                        mView!!.amount_editz.setText("0")
                    } else if (mView!!.amount_editz.text.toString() == "NaN") {
                        mView!!.amount_editz.setText("0")
                    } else if (mView!!.amount_editz.text.toString() == "-NaN") {
                        mView!!.amount_editz.setText("0")
                    } else if (mView!!.amount_editz.text.toString() == "∞") {
                        mView!!.amount_editz.setText("0")
                    }

                    view!!.total_edit.performHapticFeedback(4)
                } catch (e: java.lang.Exception) {
                }
                mView!!.per25.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per50.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per75.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per100.setTextColor(resources.getColor(R.color.colortransblack))
            }
        })

        // The stop price only caps and normalizes its own text and records finalstopprice. It
        // never changes amount_editz or total_edit.
        mView!!.stopprice_edit.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(aftertext: Editable?) {
                if (toPrice.equals("INR")) {
                    if (mView!!.stopprice_edit.text.toString()
                            .contains(".")
                    ) {
                        val baseamount_length =
                            mView!!.stopprice_edit.text.toString()
                                .substring(
                                    mView!!.stopprice_edit.text.toString()
                                        .indexOf(".") + 1
                                ).length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.stopprice_edit.setText(
                                mView!!.stopprice_edit.text.toString()
                                    .substring(
                                        0,
                                        mView!!.stopprice_edit.text.toString().length - 1
                                    )
                            )
                            mView!!.stopprice_edit.setSelection(mView!!.stopprice_edit.text.length)
                        }
                    }
                } else {
                    if (mView!!.stopprice_edit.text.toString()
                            .contains(".")
                    ) {
                        val baseamount_length =
                            mView!!.stopprice_edit.text.toString()
                                .substring(
                                    mView!!.stopprice_edit.text.toString()
                                        .indexOf(".") + 1
                                ).length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.stopprice_edit.setText(
                                mView!!.stopprice_edit.text.toString()
                                    .substring(
                                        0,
                                        mView!!.stopprice_edit.text.toString().length - 1
                                    )
                            )
                            mView!!.stopprice_edit.setSelection(mView!!.stopprice_edit.text.length)
                        }
                    }
                }
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {

                    var value: String =
                        view!!.stopprice_edit.text.toString()
                    if (value.startsWith(".")) {
                        view!!.stopprice_edit.setText("0.")
                    }
                    // The cursor moves to the end on every change, not only after a rewrite.
                    view!!.stopprice_edit.setSelection(view!!.stopprice_edit.text.toString().length)
                    // A doubled "." such as "1..5" is collapsed into "1.5". setText re-enters this
                    // watcher with the corrected text.
                    if (s.toString().contains("..")) {
                        value = s.toString().replace("..", ".")
                        view!!.stopprice_edit.setText(value)
                    }
                    if (s != null && !s.isEmpty()) {
                        finalstopprice = s.toString().toDouble()
                    }
                } catch (e: java.lang.Exception) {
                }
                mView!!.per25.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per50.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per75.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per100.setTextColor(resources.getColor(R.color.colortransblack))

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // Unlike the amount and total fields, a price change recomputes the total without any
        // focus check, so a price set by code also updates total_edit. Writing total_edit from
        // here does not change the amount, because the total watcher only does that while
        // total_edit has focus.
        mView!!.price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(aftertext: Editable?) {
                if (toPrice.equals("INR")) {
                    if (mView!!.price_edit.text.toString().contains(".")) {
                        val baseamount_length =
                            mView!!.price_edit.text.toString()
                                .substring(mView!!.price_edit.text.toString().indexOf(".") + 1)
                                .length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.price_edit.setText(
                                mView!!.price_edit.text.toString().substring(
                                    0, mView!!.price_edit.text.toString().length - 1
                                )
                            )
                            mView!!.price_edit.setSelection(mView!!.price_edit.text.length)
                        }
                    }
                } else {
                    if (mView!!.price_edit.text.toString().contains(".")) {
                        val baseamount_length =
                            mView!!.price_edit.text.toString()
                                .substring(mView!!.price_edit.text.toString().indexOf(".") + 1)
                                .length
                        if (baseamount_length.toDouble() > price_length!!.toDouble()) {
                            mView!!.price_edit.setText(
                                mView!!.price_edit.text.toString().substring(
                                    0, mView!!.price_edit.text.toString().length - 1
                                )
                            )
                            mView!!.price_edit.setSelection(mView!!.price_edit.text.length)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                pricebeforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val value: String =
                        view!!.price_edit.text.toString()
                    if (value.startsWith(".")) {
                        view!!.price_edit.setText("0.")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("01")) {
                        view!!.price_edit.setText("1")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("02")) {
                        view!!.price_edit.setText("2")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("03")) {
                        view!!.price_edit.setText("3")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("04")) {
                        view!!.price_edit.setText("4")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("05")) {
                        view!!.price_edit.setText("5")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("06")) {
                        view!!.price_edit.setText("6")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("07")) {
                        view!!.price_edit.setText("7")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("08")) {
                        view!!.price_edit.setText("8")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    } else if (view!!.price_edit.text.toString().startsWith("09")) {
                        view!!.price_edit.setText("9")
                        view!!.price_edit.setSelection(view!!.price_edit.text.toString().length)
                    }
                    // finalprice keeps the last non-empty parsed price. The total is recomputed
                    // only when an amount is present.
                    if (s != null && !s.isEmpty()) {
                        finalprice = s.toString().toDouble()
                        if (!mView!!.amount_editz.text
                                .isNullOrEmpty()
                        ) {
                            amount = mView!!.amount_editz.text.toString()
                            pricevalue = mView!!.price_edit.text.toString().toDouble()
                            total = pricevalue!! * amount!!.toDouble()
                            // INR totals go through cutDown2 and every other value of toPrice
                            // through cutDown8, whereas the amount watcher uses trimDecimals.
                            // Example: price 150.5 and amount 2 give 301.0 before cutting.
                            val s : String = if(toPrice.equals("INR"))
                                commonclass!!.cutDown2(total!!)
                            else
                                commonclass!!.cutDown8(total!!)
                            mView!!.total_edit.setText(s)
                        }
                    }
                    // An emptied price clears the total but leaves the amount as typed.
                    if (s == null || s.isEmpty()) {
                        mView!!.total_edit.setText("")
                    }
                    view!!.price_edit.performHapticFeedback(4)
                } catch (e: java.lang.Exception) {
                }
                mView!!.per25.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per50.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per75.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per100.setTextColor(resources.getColor(R.color.colortransblack))
            }
        })
    }

    companion object {
        /**
         * Reading instance before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment
    }
}
