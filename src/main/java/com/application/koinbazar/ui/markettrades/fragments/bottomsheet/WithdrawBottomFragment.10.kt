package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale

// Bottom sheet for withdrawals: works out the withdrawal fee, the amount left after fees
// and TDS, and writes those figures into the sheet.
class WithdrawBottomFragment() : BottomSheetDialogFragment() {


    private lateinit var mview: View
    private lateinit var commonclass: Commonclass

    private var mType: String? = null
    private var amount: String? = null

    private var tds_fee: String? = null
    private var tds_status: String? = null
    /**
     * Defaults to "on", so TDS applies until the checkbox state is set otherwise. tds_status must
     * also be "on" for TDS to apply.
     */
    private var tds_checkbox_status: String? = "on"
    /**
     * Holds the TDS from the last call that applied it; it is not cleared when a later call skips
     * TDS.
     */
    private var tds_amount: Double? = null

    /**
     * These limits and fees are held as text and parsed on every call. A null value hits a !! and
     * aborts the calculation.
     */
    private var maxwithdraw: String? = null
    private var minwithdraw: String? = null
    private var withdrawfee: String? = null
    private var address_status: String? = null
    private var withdrawfeestype: String? = null
    private var withdraw_fixed_fees: String? = null


    public fun withdrawCalculation() {
        try {
            if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().isNotEmpty()) {

                // Only the exact strings "false" and "1" lead to a calculation. A null or any
                // other address_status leaves the fee and final amount as they were;
                // String?.equals returns false for null.
                if (address_status.equals("false")) {
                    // The limits are exclusive: an amount equal to minwithdraw or maxwithdraw goes
                    // on to the fee calculation.
                    if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            .toDouble() < minwithdraw!!.toDouble()
                    ) {
                        val fee_value = commonclass.trimDecimals(
                            withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        // "Amount" means a flat fee held in withdrawfee. Any other
                        // withdrawfeestype, including null, is shown as a percentage.
                        if (withdrawfeestype.equals("Amount")) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                fee_value.toDoubleOrNull()?.let { digitsLength(it) }
                        } else {
                            // A positive fixed fee is shown after the percentage as "<fee>% +
                            // <fixed>"; otherwise the text is just "<fee>%".
                            if (withdraw_fixed_fees!!.toDouble() > 0) {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()
                                        ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }
                            } else {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                            }
                        }
                        // An out-of-range amount shows the configured fee but a zero final amount
                        // written with eight decimals; the TDS text is not touched.
                        mview.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                    } else if (mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            .toDouble() > maxwithdraw!!.toDouble()
                    ) {
                        val fee_value = commonclass.trimDecimals(
                            withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        if (withdrawfeestype.equals("Amount")) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                fee_value.toDoubleOrNull()?.let { digitsLength(it) }
                        } else {
                            if (withdraw_fixed_fees!!.toDouble() > 0) {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()
                                        ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                    ?.let { digitsLength(it) }
                            } else {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                            }
                        }
                        mview.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                    } else {
                        // Stored in the field, which the percentage paths read back with amount!!.
                        amount = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        // "basic" and "bep20" exclude each other, and the third block takes
                        // everything else, including a null mType. So exactly one of the three
                        // blocks runs per call.
                        if (mType == "basic") {
                            // withdrawfeestype!! throws on null here, unlike the null-safe equals
                            // used for the out-of-range display.
                            if (withdrawfeestype!! != "Amount") {
                                // Worked example for the percentage path. Take amount 100,
                                // withdrawfee 0.5 and withdraw_fixed_fees 2. The fee is 0.5,
                                // leaving 99.5 after rounding and 97.5 after the fixed fee. With
                                // tds_fee 1 the TDS is 0.975 and the final amount is 96.525.
                                val fee_amount =
                                    ((amount!!.toDouble() * withdrawfee!!.toDouble()) / 100.0)
                                val minus_value = commonclass.trimDecimals(
                                    fee_amount,
                                    8,
                                    Locale.ENGLISH
                                )
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00")
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue = finalvalue.minus(
                                    withdraw_fixed_fees!!
                                        .toDouble()
                                )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        // TDS is charged on the amount left after the withdrawal
                                        // fees, not on the entered amount, so reordering the fee
                                        // steps changes the TDS as well.
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue
                                        // tdsfee_txt is written only when TDS applies; in every
                                        // other case it keeps the figure from an earlier call.
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        // toPlainString keeps the shown final amount out of
                                        // exponent form.
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                            } else {
                                // In the flat-fee path only withdrawfee is subtracted, there is no
                                // two-decimal rounding, and the value is carried as a String
                                // between steps. Example: amount 100 and withdrawfee 0.001 leave
                                // about 99.999. With tds_fee 1 the TDS is about 0.99999, leaving
                                // about 98.99901.
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                                // In the flat path the fee text shows the fixed fee when it is
                                // positive and withdrawfee otherwise. It is set after the final
                                // amount.
                                if(withdraw_fixed_fees!!.toDouble() > 0){
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }

                                }else if(withdrawfee!!.length > 0){
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }

                                }


                            }
                        }

                        if (mType == "bep20") {
                            if (withdrawfeestype!! != "Amount") {
                                // Gives the same value as the basic path's fee with the division
                                // done first; the results can differ only in the last
                                // floating-point digits.
                                val fee_amount =
                                    amount!!.toDouble() * (withdrawfee!!.toDouble() / 100)
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00")
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue =
                                    finalvalue.minus(
                                        withdraw_fixed_fees!!
                                            .toDouble()
                                    )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount = tds_fee!!.toDouble() / 100 * finalvalue
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                            } else {
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else if (withdrawfee!!.length > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) }
                                }
                            }
                        }

                        // Also taken when mType is null.
                        if (mType != "basic" && mType != "bep20") {
                            if (withdrawfeestype!! != "Amount") {
                                val fee_amount =
                                    ((amount!!.toDouble() * withdrawfee!!.toDouble()) / 100.0)
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) } + "% + " + withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) } + "%"
                                }
                                var finalvalue = amount!!.toDouble().minus(
                                    fee_amount
                                )
                                val df = DecimalFormat("0.00")
                                finalvalue = df.format(finalvalue).toDouble()
                                finalvalue = finalvalue.minus(
                                    withdraw_fixed_fees!!
                                        .toDouble()
                                )
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            (finalvalue.minus(
                                                tds_amount!!
                                            ))
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                            } else {
                                var finalvalue = mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                                amount = finalvalue
                                finalvalue = (amount!!.toDouble()).minus(withdrawfee!!.toDouble())
                                    .toString()
                                val df = DecimalFormat("0.00000000")
                                if (tds_status!! == "on"
                                    && tds_checkbox_status == "on"
                                ) {
                                    if (tds_fee!!.toDouble() > 0.0
                                        && tds_fee!!.length > 0
                                    ) {
                                        tds_amount =
                                            tds_fee!!.toDouble() / 100 * finalvalue.toDouble()
                                        mview.findViewById<TextView>(R.id.tdsfee_txt)
                                            .setText(eightDigits( tds_amount!!))
                                        finalvalue =
                                            ((finalvalue.toDouble().minus(
                                                tds_amount!!
                                            ))).toString()
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    } else {
                                        mview.findViewById<TextView>(R.id.finalamount)
                                            .setText(
                                                BigDecimal(
                                                    digitsLength(
                                                        finalvalue.toDouble()
                                                    )
                                                ).toPlainString().toString()
                                            )
                                    }
                                } else {
                                    mview.findViewById<TextView>(R.id.finalamount).setText(
                                        BigDecimal(
                                            digitsLength(
                                                finalvalue.toDouble()
                                            )
                                        ).toPlainString().toString()
                                    )
                                }
                                if (withdraw_fixed_fees!!.toDouble() > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text = withdraw_fixed_fees?.toDoubleOrNull()
                                        ?.let { digitsLength(it) }
                                } else if (withdrawfee!!.length > 0) {
                                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        withdrawfee?.toDoubleOrNull()
                                            ?.let { digitsLength(it) }
                                }
                            }
                        }
                    }
                }
                // This is checked separately from "false", and the min/max limits are not applied
                // on this path. The fee text becomes "0 Fee" and only TDS, taken on the entered
                // amount, is considered.
                if (address_status.equals("1")) {
                    mview.findViewById<TextView>(R.id.withdrawfee).setText("0 Fee")
                    if(tds_status!! == "on" && tds_checkbox_status== "on") {
                        if (tds_fee!!.toDouble() > 0.0 && tds_fee!!.length > 0) {

                            // Reads through the fragment's view instead of mview; if that is null
                            // the !! throws and the catch ends the call.
                            val entered_amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble()
                            // Example: entered 50 and tds_fee 1 give a TDS of 0.5, leaving 49.5.
                            tds_amount = tds_fee!!.toDouble() / 100 * entered_amount
                            mview.findViewById<TextView>(R.id.tdsfee_txt).setText(eightDigits( tds_amount!!))
                            // Double.toString can give exponent form for very small or large
                            // values, and toPlainString writes them out as plain digits.
                            mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal((entered_amount.minus(tds_amount!!)).toString()).toPlainString().toString())
                        }else{
                            // A non-numeric entry becomes the text "null" here, which the
                            // BigDecimal constructor rejects with an exception.
                            mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString().toString())
                        }}else{
                        mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString().toString())

                    }
                    // the final amount always ends up as the entered amount
                    mview.findViewById<TextView>(R.id.finalamount).setText(BigDecimal(mview.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString().toString())
                }
            } else {
                // For an empty entry only the final amount is reset; the fee and TDS texts keep
                // their last values.
                mview.findViewById<TextView>(R.id.finalamount).setText("0.00000000")
            }
            // The address is checked after the amount figures on every call with a non-empty
            // address, but only when nothing above threw.
            if (mview.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()) {
                if (mview.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()) {
                    if (mview.findViewById<EditText>(R.id.addresstext).text.toString()
                            .isNotEmpty()
                    ) {
                        Address_Check_Api()
                    }
                }
            }
        } catch (e: Exception) {}
    }


}
