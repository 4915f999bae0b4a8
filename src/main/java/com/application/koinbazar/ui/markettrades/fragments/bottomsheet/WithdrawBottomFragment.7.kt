package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.FundsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale
import org.json.JSONObject

class WithdrawBottomFragment : BottomSheetDialogFragment() {

    var mview: View? = null
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null
    private var minwithdraw: String? = null
    private var maxwithdraw: String? = null
    private var withdrawfee: String? = null
    private var withdrawfeestype: String? = null
    private var withdraw_fixed_fees: String? = null
    private var mType: String? = null


    /**
     * Each call adds another set of watchers to the same views, so it should run once per inflated
     * view.
     */
    fun calculateTotal(view: View) {
        val withdrawcryptoamount: TextView = view.findViewById(R.id.withdrawcryptoamount)
        withdrawcryptoamount.addTextChangedListener(calculateTotalCryptoWatcher(view, this))
        val personal_address: TextView = view.findViewById(R.id.addresstext)

        personal_address.addTextChangedListener(calculateTotalAddressWatcher(view, this))

        val domain_name: TextView = view.findViewById(R.id.domain_name)
        domain_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // A new domain name invalidates any address already entered
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A null mview throws here and is ignored, so the address is left as it is.
                try {
                    mview!!.findViewById<EditText>(R.id.addresstext).setText("")
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    private fun mGetInfo_Api() {
        val jsonParams = JSONObject()
        // The request is keyed by the stored login id, token and the symbol currently held in
        // FundsAdapter.
        jsonParams.put("user_id", sharedPref!!.getID("loginId"))
        jsonParams.put("token", sharedPref!!.getToken("token"))
        jsonParams.put("currency_symbol", FundsAdapter.symbol)
        val rr = jsonParams.toString()
        val jsonObj = registerRequest(rr, this, { response ->
            System.out.print(response)
            if (response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    val data = jsonObject.getJSONObject("data")
                    // A null or any non-"basic" type falls to the bep20 fields, so the "bep20"
                    // block below assigns the same values again.
                    if (mType.equals("basic",false)) {
                        minwithdraw = data.optString("min_withdraw_limit")
                        maxwithdraw = data.optString("max_withdraw_limit")
                        withdrawfee = data.optString("withdraw_fees")
                        withdrawfeestype = data.optString("withdraw_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_fees")
                    } else {
                        minwithdraw = data.optString("min_withdraw_bep20_limit")
                        maxwithdraw = data.optString("max_withdraw_bep20_limit")
                        withdrawfee = data.optString("withdraw_bep20_fees")
                        withdrawfeestype = data.optString("withdraw_bep20_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_bep_fees")
                    }
                    if (mType.equals("bep20", false)) {
                        minwithdraw = data.optString("min_withdraw_bep20_limit")
                        maxwithdraw = data.optString("max_withdraw_bep20_limit")
                        withdrawfee = data.optString("withdraw_bep20_fees")
                        withdrawfeestype = data.optString("withdraw_bep20_fees_type")
                        withdraw_fixed_fees = data.optString("withdraw_fixed_bep_fees")
                    }
                    val content = data.optString("withdraw_content")
                    view!!.findViewById<TextView>(R.id.with_note).text = Html.fromHtml(content)
                    // int_fee is taken from the raw fee before the next line overwrites
                    // withdrawfee with the cutDown2 value, so the "Amount" display uses the
                    // untruncated figure trimmed to 8 decimals.
                    val int_fee = commonclass!!.trimDecimals(withdrawfee!!.toDouble(),8, Locale.ENGLISH)
                    withdrawfee = commonclass!!.cutDown2(withdrawfee!!.toDouble())
                    // Percentage fees are shown with "%", plus the fixed part when there is one
                    if (!withdrawfeestype.equals("Amount",false)) {
                        if (withdraw_fixed_fees!!.toDouble() > 0) {
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    "${withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }}% + $withdraw_fixed_fees"
                        }
                        else{
                            mview?.findViewById<TextView>(R.id.withdrawfee)?.text =
                                    "${withdrawfee?.toDoubleOrNull()?.let { digitsLength(it) }}%"
                        }
                    } else {
                        mview?.findViewById<TextView>(R.id.withdrawfee)?.text = int_fee.toDoubleOrNull()?.let { digitsLength(it) }
                    }
                } catch (e: Exception) {
                }
            }
        }, {})
        // One retry, and a backoff multiplier of 1.0 keeps the timeout from growing between
        // attempts.
        jsonObj.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // A new request queue is created on every call.
        Volley.newRequestQueue(activity).add(jsonObj)

    }

}
