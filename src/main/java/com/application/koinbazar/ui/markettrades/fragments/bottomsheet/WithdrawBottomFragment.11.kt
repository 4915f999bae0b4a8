package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.ui.MarketFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

class WithdrawBottomFragment : BottomSheetDialogFragment() {
    private var commonclass: Commonclass? = null
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    private var clone_market_model_item: ArrayList<MarketModelItem>? = null
    var amount_length: String? = null
    // Disable the withdraw input controls
    fun disableLayouts() {
        // Requires mview to be set, or every line here throws.
        mview!!.findViewById<EditText>(R.id.addresstext).isEnabled = false
        mview!!.findViewById<ImageView>(R.id.qrcode).isEnabled = false
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).isEnabled = false
        mview!!.findViewById<TextView>(R.id.withdrawall).isEnabled = false
        mview!!.findViewById<RelativeLayout>(R.id.w_fee).isEnabled = false
        mview!!.findViewById<RelativeLayout>(R.id.w_f_amount).isEnabled = false
        mview!!.findViewById<EditText>(R.id.edtag).isEnabled = false
        mview!!.findViewById<CheckBox>(R.id.tds_check).isEnabled = false
        mview!!.findViewById<EditText>(R.id.otp).isEnabled = false
        mview!!.findViewById<TextView>(R.id.withdraw_otp).isEnabled = false
        mview!!.findViewById<ImageView>(R.id.tfa_paste).isEnabled = false
        mview!!.findViewById<EditText>(R.id.remarks).isEnabled = false

        // Clear all of the withdraw input fields
        mview!!.findViewById<EditText>(R.id.addresstext).text.clear()
        // Cleared so that an earlier address, amount, tag or OTP is not carried into the next
        // entry once the controls are enabled again.
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).text.clear()
        mview!!.findViewById<EditText>(R.id.edtag).text.clear()
        mview!!.findViewById<EditText>(R.id.otp).text.clear()
        mview!!.findViewById<EditText>(R.id.remarks).text.clear()

        // Clear the limit and fee labels below the amount field
        mview!!.findViewById<TextView>(R.id.minim).text = ""
        mview!!.findViewById<TextView>(R.id.maxim).text = ""
        mview!!.findViewById<TextView>(R.id.withdrawfee).text = ""
        mview!!.findViewById<TextView>(R.id.finalamount).text = ""
    }

    // Re-enable all of the withdraw input controls
    fun enableLayouts() {
        mview!!.findViewById<EditText>(R.id.addresstext).isEnabled = true
        mview!!.findViewById<ImageView>(R.id.qrcode).isEnabled = true
        mview!!.findViewById<EditText>(R.id.withdrawcryptoamount).isEnabled = true
        mview!!.findViewById<TextView>(R.id.withdrawall).isEnabled = true
        mview!!.findViewById<RelativeLayout>(R.id.w_fee).isEnabled = true
        mview!!.findViewById<RelativeLayout>(R.id.w_f_amount).isEnabled = true
        mview!!.findViewById<CheckBox>(R.id.tds_check).isEnabled = true
        mview!!.findViewById<EditText>(R.id.edtag).isEnabled = true
        mview!!.findViewById<EditText>(R.id.otp).isEnabled = true
        mview!!.findViewById<TextView>(R.id.withdraw_otp).isEnabled = true
        mview!!.findViewById<ImageView>(R.id.tfa_paste).isEnabled = true
        mview!!.findViewById<EditText>(R.id.remarks).isEnabled = true
        // withdrawcrypto is enabled here, but disableLayouts never disables it.
        mview!!.findViewById<TextView>(R.id.withdrawcrypto).isEnabled = true
    }

    // Trim the trailing decimals from an amount value
    fun digitsLength(number: Double): String {
        // Throws unless getAmountLength has set amount_length to an integer string; Locale.ENGLISH
        // keeps the decimal separator as '.' whatever the device locale.
        return commonclass!!.trimDecimals(
            number,
            amount_length!!.toInt(),
            Locale.ENGLISH
        )
    }

    private var mview: View? = null
    var name: String? = null

    // Trim a value to the currency's amount length
    fun eightDigits(number: Double): String {
        return commonclass!!.trimDecimals(
            number,
            amount_length!!.toInt(),
            Locale.ENGLISH
        )
    }

    // Read the currency's allowed decimal length from the market list
    private fun getAmountLength() {
        // Throws if the list was never assigned; the shared market list is copied in only when the
        // local one is empty.
        if (clone_market_model_item!!.isEmpty()) {
            clone_market_model_item =
                MarketFragment.getInstance().getInstance().market_model_item!!
        }
        if (clone_market_model_item!!.isNotEmpty() && clone_market_model_item != null) {
            // The first market group is skipped; every later group is searched, and a later match
            // overwrites an earlier one, so the last group listing this symbol decides the length.
            clone_market_model_item!!.drop(1).forEach { model ->
                model.data.firstOrNull {
                    it.from_symbol == name
                }?.let {
                    // amount_length stays unchanged when no group lists this symbol, so the trim
                    // calls then use the previous value or throw.
                    amount_length = it.amount_length
                }
            }
        }
    }


}
