/*
 * Recomputes a withdrawal's fee label, TDS figure and final receivable amount each time the amount
 * field of a WithdrawBottomFragment changes. It reads fee settings from the fragment's fields and
 * writes results back into the fragment's views and into its amount and tds_amount fields.
 * onTextChanged does the arithmetic: when address_status is "false" it checks the amount against
 * minwithdraw and maxwithdraw, then chooses a percentage or flat fee by withdrawfeestype and
 * applies TDS when both TDS flags are "on"; when address_status is "1" it shows no fee.
 * afterTextChanged then trims decimals beyond amount_length. Views are looked up again with
 * findViewById on every pass rather than cached.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.R
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Watches the withdrawal amount field. rootView supplies the amount and final-amount views, while
 * the fragment supplies the fee settings, its mview for the fee and TDS labels, and the fields
 * this watcher writes.
 */
class CalculateTotalWatcher(private val rootView: View,private val fragment: WithdrawBottomFragment) : TextWatcher {

    /**
     * Reads the field's current text rather than s, and enforces at most amount_length digits
     * after the point. A null amount_length counts as zero, so "1.5" becomes "1." while "1."
     * stays. Example: amount_length "4" and text "1.23456" give a decimalPart of length 5, which
     * is more than 4, so the text becomes "1.2345".
     */
    override fun afterTextChanged(s: Editable?) {

        // Limit the number of decimal places to amount_length
        val enteredText = rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
        if (enteredText.contains(".")) {
            val decimalPart = enteredText.substringAfter(".", "")
            if (decimalPart.length > fragment.amount_length?.toInt() ?:0) {
                // Only one character is removed per pass. If this watcher is attached to the same
                // field, setText below fires it again, so a pasted value with several extra digits
                // is cut down one pass at a time until it fits.
                val formattedText = enteredText.dropLast(1) // Remove the last character entered
                rootView.findViewById<EditText>(R.id.withdrawcryptoamount).setText(formattedText)
                // setText places the cursor at the start, so the cursor is moved back to the end
                // for further typing.
                rootView.findViewById<EditText>(R.id.withdrawcryptoamount).setSelection(rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.length) // Move the cursor to the end
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs on every edit and rebuilds the fee label, TDS label and final amount from the fee
     * settings held on the fragment. It ends by asking the fragment to recheck the address.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // An exception from any parse or !! below ends this pass without any message. Views
        // written before that point keep their new values, and the address check at the end is
        // skipped.
        try {

            // The listener is reset on every change. DigitsKeyListener with the sign and decimal
            // flags set accepts digits, a minus sign and a decimal point, parsed with English
            // conventions.
            rootView.findViewById<EditText>(R.id.withdrawcryptoamount).keyListener =
                DigitsKeyListener(
                    java.util.Locale.ENGLISH,
                    true,
                    true
                )
            // A leading point empties the field. The read below then sees empty text, and the else
            // branch at the end resets the final amount and TDS labels.
            if (rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.startsWith(".")) {
                rootView.findViewById<EditText>(R.id.withdrawcryptoamount).setText("")
            }

            // Empty input skips all fee work and falls to the reset branch at the end.
            if (rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().isNotEmpty()) {
                // address_status "false" runs the full fee calculation and "1" runs the no-fee
                // path below. Any other value writes nothing to the fee or amount views.
                if (fragment.address_status.equals("false")) {
                    // Below minwithdraw, only the fee label is refreshed; the final amount shows
                    // zero and the TDS label is cleared. Example: minwithdraw "0.01" and input
                    // 0.005 give finalamount "0.00000000".
                    if (rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() < fragment.minwithdraw!!.toDouble()) {
                        // The fee is trimmed to eight decimals with English formatting, and the
                        // result is used only for the flat ("Amount") label.
                        val amount = fragment.commonclass!!.trimDecimals(
                            fragment.withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        // The label takes one of three forms. A flat fee shows the fee alone. A
                        // percentage fee with a positive fixed part shows both, such as "2% +
                        // 0.5". Otherwise it shows the percentage alone, such as "2%".
                        if (fragment.withdrawfeestype.equals("Amount")) {
                            fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                amount.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                        } else {
                            if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "% + " +
                                            fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                            } else {
                                // BigDecimal.toPlainString keeps a small percentage from showing
                                // in exponent form such as 1.0E-5.
                                fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    BigDecimal(fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) }!!).toPlainString()+"%"
                            }

                        }

                        rootView.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                        fragment.mview?.findViewById<TextView>(R.id.tdsfee_txt)?.text = ""


                    } else if (rootView.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() > fragment.maxwithdraw!!.toDouble()) {
                        // Above maxwithdraw, the same label logic runs as for the below-minimum
                        // case, and the final amount is again zeroed.
                        val amount = fragment.commonclass!!.trimDecimals(
                            fragment.withdrawfee!!.toDouble(),
                            8,
                            Locale.ENGLISH
                        )
                        if (fragment.withdrawfeestype.equals("Amount")) {
                            fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                amount.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                        } else {
                            if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "% + " +
                                            fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                            } else {
                                fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    BigDecimal(fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) }!!).toPlainString()+"%"
                            }

                        }
                        // Zeroing the final amount here matches the below-minimum branch, so an
                        // out-of-range amount never shows a payable total.
                        rootView.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                        fragment.mview?.findViewById<TextView>(R.id.tdsfee_txt)?.text = ""


                    } else {

                        // The entered text is stored on the fragment so later fragment code can
                        // read the amount last typed. The branches below parse it again from that
                        // field.
                        fragment.amount = sequence.toString()
                        // Each mType branch with a percentage fee follows the same order:
                        // percentage fee, rounding to eight decimals, fixed fee, then TDS. The
                        // flat-fee paths subtract withdrawfee and then apply TDS.
                        if (fragment.mType.equals("basic")) {
                            // Percentage path. amountticker is the fee in coin units, the entered
                            // amount times withdrawfee over 100.
                            if (fragment.withdrawfeestype!! != "Amount") {
                                val amountticker = fragment.amount!!
                                    .toDouble() * fragment.withdrawfee!!.toDouble() / 100

                                fragment.commonclass!!.trimDecimals(
                                    amountticker,
                                    8,
                                    Locale.ENGLISH
                                )
                                // Only the label depends on the fixed fee here; the fixed amount
                                // is subtracted further down.
                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "% + " +
                                                fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "%"
                                }

                                val amount = fragment.amount!!.toDouble() - amountticker
                                var formatter = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                val ret = formatter.format(amount)

                                // The percentage fee is rounded to eight decimals before the fixed
                                // fee is taken off. Example: amount 10, withdrawfee 2 gives
                                // amountticker 0.2, ret "9.80000000", and with withdraw_fixed_fees 0.5
                                // finalwithdraw is 9.3.
                                val finalwithdraw = ret.toDouble() - fragment.withdraw_fixed_fees!!.toDouble()
                                // TDS applies only when both tds_status and tds_checkbox_status
                                // are "on" and tds_fee is positive.
                                if (fragment.tds_status!! == "on" && fragment.tds_checkbox_status == "on") {
                                    if(fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                                        // TDS is charged on the amount left after both fees.
                                        // Example: finalwithdraw 9.3 and tds_fee 1 give tds_amount
                                        // 0.093 and a final amount of 9.207.
                                        fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * finalwithdraw)
                                        // eightDigits formats the TDS figure for its label, while
                                        // the final amount goes through digitsLength.
                                        fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)

                                        val final_deduct_val = finalwithdraw - fragment.tds_amount!!
                                        val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                        // digitsLength sets the shown precision, and
                                        // BigDecimal.toPlainString prevents exponent notation in
                                        // the final amount.
                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()

                                    }else{
                                        // With TDS switched on but tds_fee zero, the amount after
                                        // fees is shown unchanged. tdsfee_txt is not written on
                                        // this path, so it keeps the text from an earlier pass.
                                        val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }

                                }else{
                                    val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                    rootView.findViewById<TextView>(R.id.finalamount).text = BigDecimal( trimmed_amount).toPlainString()

                                }

                            } else {
                                // Flat-fee path: withdrawfee is taken off as a fixed coin amount.
                                // Example: 10 entered, fee 0.5 gives 9.5; with tds_fee 1,
                                // tds_amount is 0.095 and the final amount is 9.405.
                                fragment.amount = sequence.toString()

                                val amount = fragment.amount!!.toDouble() - fragment.withdrawfee!!.toDouble()

                                var formatter = DecimalFormat("0.00000000")

                                // All TDS conditions are combined in one test here. Any failure
                                // falls to the plain amount with no TDS deducted.
                                if(fragment.tds_status!! == "on" && fragment.tds_checkbox_status!! == "on" && fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                                    fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * amount)
                                    fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)
                                    val final_deduct_val = amount - fragment.tds_amount!!
                                    val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                    rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()

                                }else{
                                    val trimmed_amount = fragment.digitsLength(amount)
                                    rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()

                                }

                                // The label is written after the amount. It shows the fixed fee
                                // when that is positive, otherwise withdrawfee when it is present.
                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else if (!fragment.withdrawfee!!.isEmpty()) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                }

                            }
                        }

                        // This is a separate if rather than an else-if, but mType cannot equal
                        // both "basic" and "bep20", so at most one of these two blocks runs.
                        if (fragment.mType.equals("bep20")) {
                            if (fragment.withdrawfeestype!! != "Amount") {
                                // The percentage is divided by 100 before multiplying. Example:
                                // amount 10 and withdrawfee 2 give 0.2, which is the same fee as
                                // the basic path.
                                val amount = fragment.amount!!.toDouble() * (fragment.withdrawfee!!.toDouble() / 100)


                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "% + " +
                                                fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "%"
                                }

                                val mainamount = fragment.amount!!.toDouble() - amount
                                var formatter = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                // As in the basic path, the net amount is rounded to eight
                                // decimals with English symbols before the fixed fee is
                                // subtracted.
                                val ret = formatter.format(mainamount)
                                val finalwithdraw = ret.toDouble() - fragment.withdraw_fixed_fees!!.toDouble()

                                // TDS is charged on finalwithdraw, which is the value after both
                                // the percentage and fixed fees.
                                if (fragment.tds_status!! == "on" && fragment.tds_checkbox_status!! == "on") {
                                    if(fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                                        fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * finalwithdraw)
                                        fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)

                                        val final_deduct_val = finalwithdraw - fragment.tds_amount!!
                                        val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }else{
                                        val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }

                                }else{
                                    val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                    rootView.findViewById<TextView>(R.id.finalamount).text = BigDecimal( trimmed_amount).toPlainString()

                                }

                            } else {

                                // The flat-fee arithmetic and label order here are the same as in
                                // the basic flat path.
                                fragment.amount = sequence.toString()
                                val amount = fragment.amount!!.toDouble() - fragment.withdrawfee!!.toDouble()

                                var formatter = DecimalFormat("0.00000000")

                                if(fragment.tds_status!! == "on" && fragment.tds_checkbox_status!! == "on" && fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                                    fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * amount)
                                    fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)
                                    val final_deduct_val = amount - fragment.tds_amount!!
                                    val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                    rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()

                                }else{
                                    val trimmed_amount = fragment.digitsLength(amount)
                                    rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()

                                }

                                // The fixed fee takes precedence in the label. withdrawfee is
                                // shown only when no positive fixed fee is set and it is
                                // non-empty.
                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else if (!fragment.withdrawfee!!.isEmpty()) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                }
                            }
                        }

                        // Catches every other mType. String?.equals returns false for null, so a
                        // null mType also lands here.
                        if (!fragment.mType.equals("basic") && !fragment.mType.equals("bep20")) {

                            if (fragment.withdrawfeestype!! != "Amount") {
                                // The fee works the same way as amountticker in the basic branch:
                                // amount times withdrawfee over 100.
                                val amountticker = fragment.amount!!.toDouble() * fragment.withdrawfee!!.toDouble() / 100

                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "% + " +
                                                fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) } + "%"
                                }

                                val amount = fragment.amount!!.toDouble() - amountticker

                                var formatter = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                                val ret = formatter.format(amount)
                                // Example: amount 50 and withdrawfee 1 give amountticker 0.5 and
                                // ret "49.50000000"; with a fixed fee of 0.1, finalwithdraw is
                                // 49.4.
                                val finalwithdraw = ret.toDouble() - fragment.withdraw_fixed_fees!!.toDouble()

                                if (fragment.tds_status!! == "on" && fragment.tds_checkbox_status!! == "on") {
                                    if(fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                                        fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * finalwithdraw)
                                        fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)

                                        val final_deduct_val = finalwithdraw - fragment.tds_amount!!
                                        val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }else{
                                        val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }

                                }else{
                                    val trimmed_amount = fragment.digitsLength(finalwithdraw)
                                    rootView.findViewById<TextView>(R.id.finalamount).text = BigDecimal( trimmed_amount).toPlainString()

                                }

                            } else {
                                // Flat fee for other mTypes. The TDS conditions are split into two
                                // levels here, but they select the same outcomes as the single
                                // test in the basic flat path.
                                fragment.amount = sequence.toString()
                                val amount = fragment.amount!!
                                    .toDouble() - fragment.withdrawfee!!.toDouble()

                                var formatter = DecimalFormat("0.00000000")

                                if(fragment.tds_status!! == "on" && fragment.tds_checkbox_status == "on"){
                                    if(fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()) {
                                        // Example: amount 9.5 and tds_fee 2 give tds_amount 0.19
                                        // and a final amount of 9.31.
                                        fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * amount)
                                        fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)
                                        val final_deduct_val = amount - fragment.tds_amount!!
                                        val trimmed_amount = fragment.digitsLength(final_deduct_val)

                                        rootView.findViewById<TextView>(R.id.finalamount).text = BigDecimal(trimmed_amount).toPlainString()
                                    }
                                    else{
                                        val trimmed_amount = fragment.digitsLength(amount)
                                        rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                    }

                                }else{
                                    val trimmed_amount = fragment.digitsLength(amount)
                                    rootView.findViewById<TextView>(R.id.finalamount).text =  BigDecimal(trimmed_amount).toPlainString()
                                }

                                // The label is refreshed after the amount with the same
                                // precedence: fixed fee first, then withdrawfee.
                                if (fragment.withdraw_fixed_fees!!.toDouble() > 0.0) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdraw_fixed_fees?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                } else if (!fragment.withdrawfee!!.isEmpty()) {
                                    fragment.mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                        fragment.withdrawfee?.toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                }

                            }
                        }

                    }

                }

                // address_status "1" charges no withdrawal fee. Only TDS, when it is enabled, is
                // taken from the entered amount.
                if (fragment.address_status.equals("1")) {

                    // The fee label is fixed text on this path, whatever the fee settings hold.
                    fragment.mview!!.findViewById<TextView>(R.id.withdrawfee).text = "0 Fee"

                    if(fragment.tds_status!! == "on" && fragment.tds_checkbox_status!! == "on") {
                        if (fragment.tds_fee!!.toDouble() > 0.0 && fragment.tds_fee!!.isNotEmpty()){
                            val final_deduct_val = fragment.view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble()
                            // The TDS figure goes to tdsfee_txt here. The final amount written
                            // after it is the entered amount less TDS, passed through digitsLength.
                            fragment.tds_amount = ((fragment.tds_fee!!.toDouble() / 100) * final_deduct_val)
                            fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = fragment.eightDigits(fragment.tds_amount!!)
                            // Example: 100 entered and tds_fee 1 give tds_amount 1.0, and
                            // finalamount ends as the digitsLength form of 99.0.
                            val amount_final = final_deduct_val - fragment.tds_amount!!

                            fragment.mview!!.findViewById<TextView>(R.id.finalamount).text =
                                BigDecimal(amount_final.toString()).toPlainString()

                            fragment.mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(
                                fragment.digitsLength(amount_final)
                                    .toString()).toPlainString()
                        }else{
                            // Without a positive TDS, the final amount is the entered amount in
                            // digitsLength form.
                            fragment.mview!!.findViewById<TextView>(R.id.finalamount).text =
                                fragment.mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { fragment.digitsLength(it) }

                            // This assignment replaces the one just above it, so the field ends in
                            // BigDecimal plain form with no exponent notation.
                            fragment.mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(
                                fragment.mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                    .toString()).toPlainString()
                        }
                    }else{

                        // With TDS switched off, the entered amount is shown as it is. The second
                        // write below decides the final text, again in plain BigDecimal form.
                        fragment.mview!!.findViewById<TextView>(R.id.finalamount).text =
                            fragment.mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { fragment.digitsLength(it) }

                        fragment.mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(
                            fragment.mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { fragment.digitsLength(it) }
                                .toString()).toPlainString()

                    }

                }


            } else {
                // An empty amount resets the final amount to zero and clears the TDS label,
                // whatever address_status is.
                fragment.mview!!.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
                fragment.mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = ""
            }

            // The address check runs after every amount change, but only when the address field
            // holds text.
            if (fragment.mview!!.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()){
                if (fragment.mview!!.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()){
                    if (fragment.mview!!.findViewById<EditText>(R.id.addresstext).text.toString().isNotEmpty()){
                        // This debug log marks that the amount field, not the address field,
                        // started the check.
                        Log.d("CHECK_ADDRESS","amount")
                        // Address_Check_Api is called on every keystroke while an address is
                        // present, after the amount views have been updated.
                        fragment.Address_Check_Api()
                    }
                }
            }

        }
        catch ( e : Exception){
        }
    }



}
