package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

class BuyandSellFragment : BottomSheetDialogFragment() {

    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null

    private var totalBalance: String? = null
    private var total_Balance: String? = null
    private var formatedbalance: String? = null

    var mview: View? = null
    var pricevalueparams: String? = null
    var stoppricevalueparams: String? = null
    var toPrice: String? = null
    var fromPrice: String? = null
    private var settag: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Back is consumed on key-up and dismisses the sheet directly, so it still closes after
        // setCancelable(false) in the show listener.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (MarketTradeHomeFragment.pro_trade == "1") {
                        dialog.dismiss()
                    } else {
                        dialog.dismiss()
                    }
                    return@OnKeyListener true
                }
            }

            false
        })
        dialog.setOnShowListener { dialog1: DialogInterface? ->
            val setupRatio = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            // The sheet container is made transparent so only the inflated layout's own background
            // shows.
            setupRatio.setBackgroundResource(android.R.color.transparent)

            val dialogs =
                BottomSheetBehavior.from(setupRatio)
            // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully expanded.
            dialogs.state = 3

            this.dialog!!.setCancelable(false)
        }
        return dialog
    }

    fun showWalletdata(coinname: String, tradetype: Boolean) {
        val jsonObject = JSONObject()
        // The request carries the stored login id and token plus the pair currently selected in
        // MarketTradeHomeFragment.
        jsonObject.put("user_id", sharedPref!!.getID("loginId"))
        jsonObject.put("token", sharedPref!!.getToken("token"))
        jsonObject.put("pair", MarketTradeHomeFragment.pairs)
        jsonObject.put("from", "api")
        val requestBody = jsonObject.toString()
        try {
            val stringReq: StringRequest = object : StringRequest(
                Method.POST, Api.USER_BALANCE_SINGLE_PAIR,
                Response.Listener<String?> { response ->
                    try {
                        val Jobject = JSONObject(response)
                        val msg = Jobject.optString("message")

                        // Both messages end the session the same way: the sheet is dismissed, then
                        // LoginActivity is started.
                        if (msg == "Invalid User") {
                            if (MarketTradeHomeFragment.pro_trade == "1") {
                                this@BuyandSellFragment.dismiss()
                                this@BuyandSellFragment.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                            } else {
                                this@BuyandSellFragment.dismiss()
                                this@BuyandSellFragment.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                            }
                        } else if (msg == "Sorry, Please Try again!") {
                            if (MarketTradeHomeFragment.pro_trade == "1") {
                                this@BuyandSellFragment.dismiss()
                                this@BuyandSellFragment.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                            } else {
                                this@BuyandSellFragment.dismiss()
                                this@BuyandSellFragment.startActivity(Intent(requireActivity(), LoginActivity::class.java))
                            }
                        } else {
                            val data = Jobject.optJSONArray("data")
                            for (i in 0 until data.length()) {
                                val coin_type =
                                    data.getJSONObject(i).getString("currency_symbol")
                                val totalbalance = data.getJSONObject(i).getString("balance")
                                // Only the entry whose currency_symbol equals coinname updates the
                                // balances and the label; if no entry matches, they keep their
                                // earlier values.
                                if (coinname == coin_type) {
                                    if (coin_type == "INR") {
                                        // INR uses cutDown2 and every other coin cutDown8, in line
                                        // with the "0.00" and "0.00000000" zero checks below.
                                        total_Balance = commonclass!!.cutDown2(totalbalance.toDouble())
                                        totalBalance = commonclass!!.cutDown2(totalbalance.toDouble())
                                    } else {
                                        total_Balance = commonclass!!.cutDown8(totalbalance.toDouble())
                                        totalBalance = commonclass!!.cutDown8(totalbalance.toDouble())
                                    }
                                        // settag 0 formats by toPrice and settag 1 by fromPrice;
                                        // any other value, or null, leaves formatedbalance as it
                                        // was before this response.
                                        if (settag != null && settag == 0) {
                                            if (toPrice == "INR") {
                                                formatedbalance =
                                                    commonclass!!.cutDown2(totalBalance!!.toDouble())
                                            } else {
                                                formatedbalance =
                                                    commonclass!!.cutDown8(totalBalance!!.toDouble())
                                            }
                                        }
                                        if (settag != null && settag == 1) {
                                            if (fromPrice == "INR") {
                                                formatedbalance =
                                                    commonclass!!.cutDown2(totalBalance!!.toDouble())
                                            } else {
                                                formatedbalance =
                                                    commonclass!!.cutDown8(totalBalance!!.toDouble())
                                            }
                                        }
                                        val balancePrice =
                                            mview!!.findViewById<TextView>(R.id.balance)
                                        balancePrice.text = formatedbalance
                                        mview!!.findViewById<View>(R.id.per25).isEnabled = true
                                        mview!!.findViewById<View>(R.id.per50).isEnabled = true
                                        mview!!.findViewById<View>(R.id.per75).isEnabled = true
                                        mview!!.findViewById<View>(R.id.per100).isEnabled = true
                                }
                            }
                            // The zero check compares against the exact zero string for the scale
                            // in use: two decimals for INR, eight otherwise. calculatePercentage
                            // runs whether or not the balance is zero.
                            if (toPrice == "INR") {
                                if (formatedbalance!! != "0.00") {
                                    mview!!.findViewById<View>(R.id.per25).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per50).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per75).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per100).isEnabled = true
                                    calculatePercentage(tradetype)
                                } else {
                                    calculatePercentage(tradetype)
                                }
                            } else {
                                if (formatedbalance!! != "0.00000000") {
                                    mview!!.findViewById<View>(R.id.per25).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per50).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per75).isEnabled = true
                                    mview!!.findViewById<View>(R.id.per100).isEnabled = true
                                    calculatePercentage(tradetype)
                                } else {
                                    calculatePercentage(tradetype)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                    }
                }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()

                    // kb-type is sent on every request; kb-token is added only when an_jt_status
                    // is "1".
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
                            // With an_ex_t missing or empty, getJToken gets 50000; otherwise it
                            // gets the stored an_ex_t parsed as an Int.
                            if (sharedPref!!.getPreferenz("an_ex_t") == null || sharedPref!!.getPreferenz(
                                    "an_ex_t"
                                )!!.length == 0
                            ) {
                                headers["kb-token"] = commonclass!!.getJToken(50000)
                                headers["kb-type"] = "android"
                            } else {
                                headers["kb-token"] =
                                    commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!.toInt())
                                headers["kb-type"] = "android"
                            }
                        } else {
                            headers["kb-type"] = "android"
                        }
                    } else {
                        headers["kb-type"] = "android"
                    }

                    return headers
                }

                // The body is the JSON built before the request, encoded as UTF-8 to match the
                // declared content type.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            // Initial timeout 0 ms, at most one retry, backoff multiplier 1, so a retry keeps the
            // same timeout.
            stringReq.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
            Volley.newRequestQueue(activity).add(stringReq)
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the stop price and price fields into the params; an empty field becomes an empty
     * string.
     */
    fun passingParams() {
        if (mview!!.findViewById<EditText>(R.id.stopprice_edit).getText().toString().isNullOrEmpty()) {
            stoppricevalueparams = ""
        } else {
            stoppricevalueparams = mview!!.findViewById<EditText>(R.id.stopprice_edit)
                .getText().toString()
        }
        if (mview!!.findViewById<EditText>(R.id.price_edit).getText().toString().isNullOrEmpty()) {
            pricevalueparams = ""
        } else {
            pricevalueparams = mview!!.findViewById<EditText>(R.id.price_edit)
                .getText().toString()
        }
    }
}
