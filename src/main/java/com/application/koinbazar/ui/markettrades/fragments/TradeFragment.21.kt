package com.application.koinbazar.ui.markettrades.fragments

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.Pair_Wallet
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.transports.WebSocket
import java.math.BigDecimal
import java.util.Locale
import org.json.JSONObject

// This file shows part of the class TradeFragment: its socket event handling,
// resume handling, number formatting, last-price and wallet balance updates,
// and enabling or disabling the percentage buttons. Members used here but declared
// elsewhere in the class:
//   fun getSharedPref(): SharedPreference?
//   fun getCommonclass(): Commonclass?
//   fun calculatePercentage(tradetype: Boolean)
//   fun liq2OrderBook(type: String)
//   fun setBuyPriceData(type: String)
//   fun p2p_orderbook_api()
//   fun orderbookSocket()
//   fun liqAPICall()
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    /**
     * Reading this before any TradeFragment has assigned it throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: TradeFragment
    }

    private var mView: View? = null
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null
    private var mSocket: Socket? = null
    private var amount_length:String? = null
    private var price_length:String? = null
    private var liq:String? = null

    fun handleSocketConnection(){
        try {
            if (mSocket!=null){
                // These listeners are registered but do nothing.
                mSocket!!.on("connecting", Emitter.Listener {
                })
            }
            if (mSocket!=null){
                mSocket!!.on("connect", Emitter.Listener {
                })
            }
            if (mSocket!=null){

                // Each failure-type event drops the socket and all its listeners, including this
                // one. For liq "0", orderbookSocket() then builds a new connection.
                mSocket!!.on("reconnect", Emitter.Listener {
                    if (mSocket != null){
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        if (liq.equals("0")) {
                            orderbookSocket()
                        }
                        if (liq.equals("1")) {
                        }
                        if (liq.equals("2")) {
                        }
                    }
                })
            }
            if (mSocket!=null){
                mSocket!!.on("reconnecting", Emitter.Listener {
                    if (mSocket != null) {
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        if (liq.equals("0")) {
                            orderbookSocket()
                        }
                        if (liq.equals("1")) {
                        }
                        if (liq.equals("2")) {
                        }
                    }
                })
            }
            if (mSocket!=null){
                mSocket!!.on("connect_failed", Emitter.Listener {
                    if (mSocket != null) {
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        if (liq.equals("0")) {
                            orderbookSocket()
                        }
                        if (liq.equals("1")) {
                        }
                        if (liq.equals("2")) {
                        }
                    }
                })
            }
            if (mSocket!=null){
                // Only this handler also refreshes REST data for liq "1" and "2", passing "0" as
                // the type.
                mSocket!!.on("reconnect_failed", Emitter.Listener {
                    if (mSocket != null) {
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        if (liq.equals("0")) {
                            orderbookSocket()
                        }
                        if(liq.equals("1"))
                        {
                            setBuyPriceData("0")
                        }
                        if(liq.equals("2"))
                        {
                            liq2OrderBook("0")
                        }
                    }
                })
            }
            if (mSocket!=null) {

                mSocket!!.on("disconnect", Emitter.Listener {
                })
            }
        }catch (e:Exception){
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            // Balances are fetched only for a logged-in user; the percentage buttons stay as they
            // were otherwise.
            if(sharedPref!!.getloginstatus("loginstatus").equals("true"))
            {
                tradeWallet_Api()
            }
            val options = IO.Options()
            options.reconnection = true
            // Only the WebSocket transport is allowed, so there is no HTTP long-polling fallback.
            options.transports = arrayOf(WebSocket.NAME)
            // With liq "0" the order book comes from the L2 socket plus p2p_orderbook_api(). With
            // "1" or "2" it is loaded over REST with the current types value, and no new socket is
            // created here.
            if(MarketTradeHomeFragment.liq.equals("0")) {
                mSocket = IO.socket(Api.L2UPDATE_SOCKET, options)
                p2p_orderbook_api()
            }
            else
            {
                if(MarketTradeHomeFragment.liq.equals("1"))
                {
                    setBuyPriceData(types)
                }
                if(MarketTradeHomeFragment.liq.equals("2"))
                {
                    liq2OrderBook(types)
                }
                liqAPICall()

            }
            // off() removes every listener, so the old socket is cleared before orderbookSocket()
            // registers a fresh set and handlers do not stack.
            if (mSocket!!.connected()){
                mSocket!!.disconnect()
                mSocket!!.off()
            }
            // This checks the fragment's own liq field, not MarketTradeHomeFragment.liq used
            // above.
            if (liq.equals("0")) {

                orderbookSocket()
            }
            if (liq.equals("1")) {
            }
            if (liq.equals("2")) {
            }
        }catch (e:java.lang.Exception)
        {

        }

    }

    /**
     * Pads or rounds to a fixed number of decimals: (1.5, 3) gives "1.500" and (2.0, 0) gives "2".
     * Locale.ENGLISH keeps '.' as the separator.
     */
    fun addZeroesAfterDecimal(number: Double, decimalPlaces: Int): String {
        val stringFormat = "%." + decimalPlaces + "f"
        return String.format(Locale.ENGLISH, stringFormat, number)
    }

    /**
     * price must parse as a Double; it is shown with MarketTradeHomeFragment.price_length
     * decimals.
     */
    fun trade_lastPriceUpdate(price:String) {
        mView!!.findViewById<TextView>(R.id.color_price).text = commonclass!!.trimDecimals(
            price.toDouble(),
            MarketTradeHomeFragment.price_length!!.toInt(),
            Locale.ENGLISH
        )
    }
    private var fromPrice: String? = null
    private var toPrice: String? = null
    private var types = "1"
    private var buytag = 1
    private var selltag = 0
    private var wallet_name = ""
    private var fromBalance = ""
    private var toBalance = ""
    fun tradeWallet_Api() {
        // The percentage buttons stay off until a response shows a positive balance.
        disableScale()

        val jsonObject = JSONObject()
        jsonObject.put("user_id",sharedPref!!.getID("loginId"))
        jsonObject.put("token",sharedPref!!.getToken("token"))
        jsonObject.put("pair",MarketTradeHomeFragment.pairs)
        jsonObject.put("from", "api")
        val requestBody = jsonObject.toString()
        try {
            val url = Api.USER_BALANCE_SINGLE_PAIR
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, url,
                com.android.volley.Response.Listener { response ->
                    try {
                        // The buy and sell tabs become clickable again once any response is
                        // parsed, error messages included.
                        mView!!.findViewById<TextView>(R.id.buytext).isClickable=true
                        mView!!.findViewById<TextView>(R.id.sellTittle).isClickable=true
                        val `object` = JSONObject(response)

                        val message = `object`.optString("message")

                        // On either error message the user is sent to LoginActivity and the
                        // balances are left unchanged.
                        if (message.equals("Invalid User")) {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    LoginActivity::class.java
                                )
                            )
                        } else if (message.equals("Sorry, Please Try again!")) {
                            val intent =
                                Intent(requireContext(), LoginActivity::class.java)
                            startActivity(intent)
                        } else {
                            val jsonArray = `object`.optJSONArray("data")
                            for (i in 0 until jsonArray!!.length()) {
                                val obj = jsonArray.optJSONObject(i)
                                wallet_name = (obj.optString("currency_symbol"))
                                // fromBalance is trimmed to amount_length decimals and toBalance
                                // to price_length decimals. If no entry matches a currency, that
                                // balance keeps its previous value.
                                if (wallet_name.equals(fromPrice)) {
                                    fromBalance = obj.optString("balance")
                                    fromBalance =
                                        commonclass!!.trimDecimals(fromBalance.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                }

                                if (wallet_name.equals(toPrice)) {
                                    toBalance = obj.optString("balance")
                                    toBalance =
                                        commonclass!!.trimDecimals(toBalance.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                }
                            }
                            // The buy side shows toBalance and the sell side shows fromBalance.
                            // With the defaults (buytag 1, selltag 0) buy is shown; if both were
                            // 1, sell would overwrite it.
                            if (buytag == 1) {
                                // toPlainString() avoids scientific notation, for example 1E-8 is
                                // shown as "0.00000001".
                                mView!!.findViewById<TextView>(R.id.balance_txt).text =
                                    BigDecimal(toBalance).toPlainString().toString()
                                // Text longer than 20 characters, such as "12345.678901234567891"
                                // (21), is shrunk from _10ssp to _8ssp.
                                if (BigDecimal(toBalance).toPlainString().toString().length > 20){
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
                                }
                                else{
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp))
                                }
                                calculatePercentage(true)
                            }
                            if (selltag == 1) {
                                mView!!.findViewById<TextView>(R.id.balance_txt).text = BigDecimal(fromBalance).toPlainString().toString()
                                if (BigDecimal(fromBalance).toPlainString().toString().length > 20){
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
                                }
                                else{
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp))
                                }
                                calculatePercentage(false)
                            }
                            // Pair_Wallet receives both balances whichever side is shown.
                            Pair_Wallet.instance.updateBalance(fromBalance, toBalance)
                        }

                        // This also runs after the login-redirect branches and uses whatever
                        // balance text is on screen.
                        if(mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0){
                            enableScale()
                        }else{
                            disableScale()

                        }
                    } catch (e: java.lang.Exception) {

                    }
                },
                com.android.volley.Response.ErrorListener { }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    // Every request carries kb-type "android"; kb-token is added only when
                    // an_jt_status is exactly "1". If an_ex_t is missing or empty, getJToken gets
                    // 50000, otherwise the stored value as an Int.
                    if((getSharedPref()?.getPreferenz("an_jt_status")?.length !!)>0) {
                        if (getSharedPref()?.getPreferenz("an_jt_status")?.equals("1")!!) {
                            headers["kb-type"] = "android"
                            if (getSharedPref()?.getPreferenz("an_ex_t") == null || getSharedPref()?.getPreferenz(
                                    "an_ex_t"
                                )?.isEmpty() == true
                            ) {
                                headers["kb-token"] =
                                    getCommonclass()!!.getJToken(50000)
                            } else {
                                headers["kb-token"] =
                                    getCommonclass()!!.getJToken(
                                        getSharedPref()?.getPreferenz("an_ex_t")!!.toInt()
                                    )
                            }

                        }
                        else
                            headers["kb-type"] = "android"
                    }
                    else
                        headers["kb-type"] = "android"
                    return headers
                }

                override fun getBody(): ByteArray {
                    // Encode the JSON object as a byte array
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    // Specify the content type as application/json
                    return "application/json; charset=utf-8"
                }

            }
            // Timeout 0 ms, one retry and a backoff multiplier of 1.0, so the retry's timeout does
            // not grow.
            stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)

            // Create a new request queue
            val requestQueue = Volley.newRequestQueue(requireContext())

            // Add the request to the request queue
            requestQueue.add(stringRequest)
        } catch (e: java.lang.Exception) {
        }
    }
    /**
     * The 25/50/75/100 percent buttons are always switched together.
     */
    fun enableScale() {
        mView!!.findViewById<TextView>(R.id.per25).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per50).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per75).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per100).isEnabled = true
    }

    fun disableScale() {
        mView!!.findViewById<TextView>(R.id.per25).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per50).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per75).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per100).isEnabled = false
    }
}
