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

/**
 * Bottom sheet that shows the withdraw fee and the final amount for the amount typed into
 * withdrawcryptoamount.
 */
class WithdrawBottomFragment() : BottomSheetDialogFragment() {

    var mview : View? = null
    /**
     * The limits and fees are held as text and parsed on every call. Those read with !! must be
     * set before address_calculation runs.
     */
    private var maxwithdraw: String? = null
    private var minwithdraw: String? = null
    private var amount: String? = null
    private var withdrawfee: String? = null
    private var withdraw_fixed_fees: String? = null
    private var withdrawfeestype: String? = null
    private var tds_status: String? = null
    private var tds_fee: String? = null
    private var tds_amount: Double? = null
    private var address_status: String? = null
    /**
     * Starts as "on", so TDS applies until this is changed.
     */
    private var tds_checkbox_status: String? = "on"
    private var commonclass: Commonclass? = null
    private var mType:String?=null

    /**
     * Recomputes the fee label, TDS text and final amount from the current input. It writes only
     * to views and to amount and tds_amount.
     */
    fun address_calculation() {
        // address_status is compared as text. Only "false" runs the fee logic and only "true" runs
        // the zero-fee logic. Any other value, null included, leaves the views untouched.
        if(address_status.equals("false")){

            // The entered amount must parse as a number. It is read again on each comparison
            // rather than cached.
            if(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() < minwithdraw!!.toDouble()){
                var withfee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)

                // Any fee type other than "Amount" is treated as a percentage, and its label shows
                // the percent plus any fixed fee.
                if(!withdrawfeestype.equals("Amount"))
                {
                    if(withdraw_fixed_fees!!.toDouble()>0.00){
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                    }else{
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                    }
                }
                else
                {
                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withfee.toDoubleOrNull()?.let { digitsLength(it) }
                }
                // Outside the min/max range only the fee label is refreshed and the payable amount
                // is forced to zero.
                mview!!.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
            }else if(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDouble() > maxwithdraw!!.toDouble()){
                var withfee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)
                // Percentage fee: the fee label is built from the percent and any fixed fee.
                if(!withdrawfeestype.equals("Amount")) // percentage fee
                {
                    // A fixed fee above zero is appended to the percent in the label.
                    if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                    }
                    else{
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                    }
                }
                else
                {
                    mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withfee.toDoubleOrNull()?.let { digitsLength(it) }
                }
                mview!!.findViewById<TextView>(R.id.finalamount).text = "0.00000000"
            }else{
                // Kept in the field so the last in-range amount stays available after this call.
                amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()




                // The three mType blocks are mutually exclusive: "basic", "bep20", and every other
                // value, handled by the check further down.
                if(mType.equals("basic"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        val amountpercentage = amount!!.toDouble()*withdrawfee!!.toDouble()/100.0
                        commonclass!!.trimDecimals(amountpercentage,8, Locale.ENGLISH)

                        // The fixed fee is listed only when it is above zero. At zero the label
                        // shows the percent alone.
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        var calculatedamount = amount!!.toDouble() - amountpercentage
                        var decimalFormat = DecimalFormat("0.00")
                        // Rounds to two decimals before the fixed fee is taken off, so the fixed
                        // fee acts on the rounded value. Example: amount 100, fee 0.5% gives 0.5,
                        // then 99.5, formatted "99.50", minus fixed fee 1 gives 98.5.
                        val calculatedamounttwodecimalminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()


                        // TDS is deducted only when tds_status and tds_checkbox_status are both
                        // "on" and tds_fee is above zero. Otherwise the post-fee amount is shown
                        // and tdsfee_txt keeps its previous text.
                        if(!tds_status!!.equals("on")){
                            val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                            // toPlainString keeps small results out of scientific notation, so
                            // 1E-8 is shown as 0.00000001.
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        // TDS is a percentage of the amount left after the
                                        // withdraw fees, not of the entered amount. Example: 98.5
                                        // after fees with tds_fee 1 gives 0.985 TDS and 97.515
                                        // final.
                                        tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamounttwodecimalminfee
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = calculatedamounttwodecimalminfee - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                }

                            }
                        }

                    }
                    else
                    {
                        // With fee type "Amount", withdrawfee is a flat sum subtracted from the
                        // entered amount. Example: 100 minus 2 gives 98. The fixed fee is not
                        // subtracted in this branch.
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        if(!tds_status!!.equals("on")){
                            val rtdsamount =   digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }
                         else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * result
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = result - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                }
                            }
                        }
                        // When a fixed fee is set, the label shows the fixed fee in place of
                        // withdrawfee, even though withdrawfee is what was subtracted.
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            if(withdrawfee!!.length > 0)
                            {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                    }
                }

                if(mType.equals("bep20"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        // Same formula as the basic branch. Dividing the fee by 100 first changes
                        // only floating-point rounding.
                        val amountpercentage = amount!!.toDouble()*(withdrawfee!!.toDouble()/100.0)


                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        val calculatedamount = amount!!.toDouble() - amountpercentage
                        val decimalFormat = DecimalFormat("0.00")
                        val calculatedamounttwodecimalminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()


                        if(!tds_status!!.equals("on")) {
                            val rtdsamount = digitsLength(calculatedamounttwodecimalminfee)
                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamounttwodecimalminfee
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = calculatedamounttwodecimalminfee - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                }

                            }
                        }

                    }
                    else
                    {
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        // Flat fee for bep20, with the same subtraction as the basic branch.
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        if(!tds_status!!.equals("on")) {
                            val rtdsamount = digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text =
                                java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }
                        else{
                            if(!tds_checkbox_status!!.equals("on")){
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }
                            else{
                                if(tds_fee!!.toDouble() > 0.00){
                                    if(tds_fee!!.length > 0){
                                        tds_amount = (tds_fee!!.toDouble() / 100) * result
                                        mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                        val result = result - tds_amount!!
                                        val rtdsamount = digitsLength(result)
                                        mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                    }
                                }
                                else{
                                    val rtdsamount =   digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                }

                            }
                        }
                        // The label rule matches the basic branch: the fixed fee is shown when it
                        // is set.
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                    }
                }


                if(!mType.equals("basic") && !mType.equals("bep20"))
                {
                    if(!withdrawfeestype!!.equals("Amount"))
                    {

                        // Percentage of the entered amount. It is subtracted before two-decimal
                        // rounding, then the fixed fee is subtracted.
                        val amountpercentage = amount!!.toDouble()*withdrawfee!!.toDouble()/100.0

                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"% + "+ withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }+"%"
                        }

                        val calculatedamount = amount!!.toDouble() - amountpercentage
                        val decimalFormat = DecimalFormat("0.00")
                        val calculatedamounttwodecimalminfee =
                            decimalFormat.format(calculatedamount).toDouble() - withdraw_fixed_fees!!.toDouble()


                        // Here both TDS switches are checked in one condition. tds_checkbox_status
                        // is not forced non-null, so null counts as off.
                        if(tds_status!!.equals("on") && tds_checkbox_status.equals("on")){
                            if(tds_fee!!.toDouble() > 0.00){
                                if(tds_fee!!.length > 0){
                                    tds_amount = (tds_fee!!.toDouble() / 100) * calculatedamounttwodecimalminfee
                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                    val result = calculatedamounttwodecimalminfee - tds_amount!!
                                    val rtdsamount = digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                                }
                            }
                            else{
                                val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }

                        }
                        else{
                            val rtdsamount =   digitsLength(calculatedamounttwodecimalminfee)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }

                    }
                    else
                    {
                        val txn_amount = mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                        amount = txn_amount
                        // Flat withdrawfee subtracted directly from the entered amount before any
                        // TDS.
                        val result = txn_amount.toDouble() - withdrawfee!!.toDouble()

                        var decimalFormat = DecimalFormat("0.00000000")

                        // The flat-fee result gets the same TDS rule as the percentage case: a
                        // percentage of the amount after the flat fee.
                        if(tds_status!!.equals("on") && tds_checkbox_status.equals("on")){
                            if(tds_fee!!.toDouble() > 0.00){
                                if(tds_fee!!.length > 0){
                                    tds_amount = (tds_fee!!.toDouble() / 100) * result
                                    mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                                    val result = result - tds_amount!!
                                    val rtdsamount = digitsLength(result)
                                    mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()

                                }
                            }
                            else{
                                val rtdsamount =   digitsLength(result)
                                mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                            }

                        }
                        else{
                            val rtdsamount =   digitsLength(result)
                            mview!!.findViewById<TextView>(R.id.finalamount).text = java.math.BigDecimal(rtdsamount).toPlainString().toString()
                        }
                        // When no fixed fee is set, withdrawfee is shown only if its text is not
                        // empty.
                        if(withdraw_fixed_fees!!.toDouble()>0.00){// checking whether a fixed fee is set
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text=withdraw_fixed_fees?.toDoubleOrNull()?.let { digitsLength(it) }
                        }
                        else
                        {
                            if(withdrawfee!!.length > 0)
                            {
                                mview?.findViewById<TextView>(R.id.withdrawfee)?.text= withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }
                            }
                        }
                    }
                }
            }
        }

        // With address_status "true" no withdraw fee is charged, and TDS is taken from the raw
        // entered amount. Example: 100 with tds_fee 1 gives 1 TDS and 99 final.
        if(address_status.equals("true")){
            // The label is fixed text, with no fee values used.
            mview!!.findViewById<TextView>(R.id.withdrawfee).text = "0 Fee"

            if(tds_status!!.equals("on")){
                if(tds_checkbox_status!!.equals("on")){
                    if(tds_fee!!.toDouble() > 0.00){
                        if(tds_fee!!.length > 0){
                            val txn_amount = view!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString()
                            // The percentage here is taken from the entered amount, since no fee
                            // has been deducted.
                            tds_amount = (tds_fee!!.toDouble() / 100) * txn_amount.toDouble()
                            mview!!.findViewById<TextView>(R.id.tdsfee_txt).text = eightDigits(tds_amount!!)
                            val result = txn_amount.toDouble() - tds_amount!!
                            // This result is not passed through digitsLength, so every digit of
                            // the double is shown.
                            mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(result.toString()).toPlainString().toString()
                        }
                        // Returning here keeps the generic final amount below from overwriting the
                        // TDS result.
                        return
                    }
                }
            }
            // Reached when TDS does not apply, so the final amount is the entered amount unchanged
            // apart from digitsLength.
            mview!!.findViewById<TextView>(R.id.finalamount).text = BigDecimal(mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.toString().toDoubleOrNull()?.let { digitsLength(it) }.toString()).toPlainString().toString()
        }
    }

}
