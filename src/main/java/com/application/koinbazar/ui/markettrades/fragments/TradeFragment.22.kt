package com.application.koinbazar.ui.markettrades.fragments

import android.annotation.SuppressLint
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.Pair_Wallet
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Locale
import org.json.JSONArray

class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {
    private var mView: View? = null
    private var handler1 = Handler()
    private var runnable1: Runnable? = null
    private var types: String = "1"

    private var selltag = 0
    private var buytag = 1

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: TradeFragment
    }

    var fromPrice: String? = null
    var toPrice: String? = null
    var price_length: String? = null
    var amount_length: String? = null
    private var commonclass: Commonclass? = null

    private var bd: BigDecimal? = null

    // Raises the entered price by one unit of its last decimal place.
    fun manualPriceAdd() {

        try {

            mView!!.findViewById<EditText>(R.id.price_edit).requestFocus()

            if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().length == 0) {
                bd = BigDecimal(addZeroesAfterDecimal(0.0, price_length!!.toInt()))
                // Adds one unit in the last place at the same scale, so 1.25 (scale 2, unscaled
                // 125) becomes 1.26.
                bd = BigDecimal(bd!!.unscaledValue().add(BigInteger.ONE), bd!!.scale())
                // BigDecimal.toString switches to exponent form for small values, such as 1E-7 for
                // 0.0000001 at scale 7, so those are shown through toPlainString instead.
                if (!bd.toString().contains("E") && !bd.toString().contains("e")) {
                    mView!!.findViewById<EditText>(R.id.price_edit).setText(bd.toString())
                } else {
                    val plain = BigDecimal(bd.toString()).toPlainString()
                    mView!!.findViewById<EditText>(R.id.price_edit).setText(plain)
                }
            } else {
                bd = BigDecimal(
                    addZeroesAfterDecimal(
                        mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble(),
                        price_length!!.toInt()
                    )
                )
                bd = BigDecimal(bd!!.unscaledValue().add(BigInteger.ONE), bd!!.scale())
                if (!bd.toString().contains("E") && !bd.toString().contains("e")) {
                    Log.d("textlog", "2 " + bd)
                    mView!!.findViewById<EditText>(R.id.price_edit).setText(bd.toString())
                } else {
                    val plain = BigDecimal(bd.toString()).toPlainString()
                    Log.d("textlog", "1 " + plain)
                    mView!!.findViewById<EditText>(R.id.price_edit).setText(plain)
                }

            }
            // setText leaves the cursor at the start, so it is moved to the end of the new price.
            mView!!.findViewById<EditText>(R.id.price_edit)
                .setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)

        } catch (e: Exception) {
            Toast(requireContext()).showCustomToast(
                "Please enter the valid number", requireActivity()
            )
        }
    }

    private var fromBalance_io: String = ""
    private var toBalance_io: String = ""
    private var wallet_name_io: String = ""


    fun userBalance(responz: JSONArray) {
        Log.d("userBalanceSocket", "userBalance: $responz")
        // Disabled first, so any failure below leaves the scale disabled.
        disableScale()
        try {
            var i = 0
            while (i < responz.length()) {
                // Each row's symbol is checked against both fromPrice and toPrice, so one row can
                // fill both balances when they are equal.
                if (responz.getJSONObject(i).getString("currency_symbol")
                        .also { wallet_name_io = it }.equals(fromPrice)
                ) {
                    // The from-balance is trimmed to amount_length decimals and the to-balance to
                    // price_length.
                    fromBalance_io = responz.optJSONObject(i).optString("balance")
                    fromBalance_io = commonclass!!.trimDecimals(
                        fromBalance_io.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                    )
                }
                if (wallet_name_io.equals(toPrice)) {
                    toBalance_io = responz.optJSONObject(i).optString("balance")
                    toBalance_io = commonclass!!.trimDecimals(
                        toBalance_io.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                    )
                }
                // The balances are fields, so a currency missing from this response keeps its
                // earlier value. An empty value makes BigDecimal throw and skips the rest.
                i++
            }
            // The buy side shows the toPrice balance and the sell side the fromPrice balance.
            if (buytag == 1) {
                mView!!.findViewById<TextView>(R.id.balance_txt).text =
                    BigDecimal(toBalance_io).toPlainString().toString()
                // Balances longer than 20 characters get the smaller text size.
                if (BigDecimal(toBalance_io).toPlainString().toString().length > 20) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp)
                    )
                } else {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp)
                    )
                }
                calculatePercentage(true)
            }
            if (selltag == 1) {
                mView!!.findViewById<TextView>(R.id.balance_txt).text =
                    BigDecimal(fromBalance_io).toPlainString().toString()
                if (BigDecimal(fromBalance_io).toPlainString().toString().length > 20) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp)
                    )
                } else {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp)
                    )

                }
                calculatePercentage(false)
            }
            Pair_Wallet.instance.updateBalance(fromBalance_io, toBalance_io)
            // The scale is enabled only for a displayed balance above zero.
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0.0) {
                enableScale()

            } else {
                disableScale()

            }
        } catch (e: Exception) {
        }
    }

    private var runnable: Runnable? = null


    // Refreshes the order book after one second, then every 20 seconds.
    fun liqAPICall() {
        try {
            var runnable: Runnable? = null
            runnable = Runnable {
                try {
                    Log.d("liqAPICall", "liq: " + MarketTradeHomeFragment.liq)
                    // Any other liq value fetches nothing but keeps rescheduling.
                    if (MarketTradeHomeFragment.liq == "1") {
                        setBuyPriceData(types)
                    }
                    if (MarketTradeHomeFragment.liq == "2") {
                        liq2OrderBook(types)
                    }
                } catch (e: Exception) {
                }
                // This is outside the inner try, so the 20-second loop continues after a failed
                // refresh.
                this.handler1.postDelayed(runnable1!!, 20000)
            }
            // removeHandler1 cancels only this stored runnable, and every repost uses it.
            this.runnable1 = runnable
            this.handler1.postDelayed(runnable, 1000)
        } catch (e: Exception) {
        }
    }

    fun removeHandler1() {
        try {
            if (runnable1 != null) {
                handler1.removeCallbacks(runnable1!!)
            }
        } catch (e: Exception) {
        }
    }
}
