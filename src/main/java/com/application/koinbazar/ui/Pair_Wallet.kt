/*
 * Shows the signed-in user's balances for the two currencies of the current trading pair, taking
 * the pair's symbols, names, icons and decimal lengths from static fields of
 * MarketTradeHomeFragment. On each resume, load_data refreshes names and icons, the two symbols
 * are copied into fromPrice and toPrice, and a logged-in user gets a balance POST whose response
 * is scanned for entries matching those copies. pairWallet_Socket is a second path into the same
 * two TextViews: it opens a socket, emits giveUserBalance and applies each getUserBalance reply,
 * and onStop tears that socket down. The from side is trimmed to amount_length and the to side to
 * price_length, and long strings switch to a smaller text size. The RequestQueue is reused across
 * calls until onDestroy, and apiRetried allows one extra request per resume.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.bumptech.glide.Glide

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.math.BigDecimal
import java.net.URISyntaxException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Pair_Wallet : Fragment() {
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass : Commonclass? = null
    var from_Balance: String? = null
    var to_Balance: String? = null

    var from_bd: BigDecimal? = null
    var to_bd: BigDecimal? = null
    /**
     * Loop scratch for the API response: the symbol being checked and the matched from and to
     * balances, which are cleared before each scan.
     */
    var wallet_name = ""
    var fromBalance = ""
    var toBalance = ""
    /**
     * Currency symbols that balance entries are matched against; they are refreshed in
     * onCreateView and onResume.
     */
    var fromPrice=""
    var toPrice=""

    /**
     * Scratch for socket replies; unlike the API fields they are not cleared between events, so a
     * symbol missing from one reply keeps the value from an earlier one.
     */
    var wallet_name_io=""
    var fromBalance_io = ""
    var toBalance_io = ""

    var bSocket: Socket? = null
    /**
     * Payload sent with giveUserBalance: the socket pair name and the user id.
     */
    var balanceJson: JSONObject? = null
    private var apiQueue: RequestQueue? = null
    /**
     * Set once the error listener has re-sent the request, so a second failure does not send it
     * again; onResume clears it.
     */
    private var apiRetried = false

    companion object {
        /**
         * Holds the most recently created view's fragment; reading it before any onCreateView has
         * run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: Pair_Wallet
    }

    /**
     * Returns the companion field, not this, so any instance yields the latest created fragment.
     */
    fun getInstance(): Pair_Wallet {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.trade_wallet, container, false)
        sharedPref = SharedPreference(activity)
        commonclass= Commonclass()
        instance = this

        // These are copied when the view is created and again on every resume. Balance matching compares against these
        // copies, while load_data reads MarketTradeHomeFragment live.
        fromPrice = MarketTradeHomeFragment.fromPrice.toString()
        toPrice = MarketTradeHomeFragment.toPrice.toString()


        // The stored login status is compared as the string "true"; any other value shows the
        // login prompt instead of the wallet.
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            mView!!.findViewById<ConstraintLayout>(R.id.wal_cons).visibility = View.VISIBLE
            mView!!.findViewById<ConstraintLayout>(R.id.wal_login_cons).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.pair_asset).text = "Current pair assets"
        } else {
            mView!!.findViewById<ConstraintLayout>(R.id.wal_cons).visibility = View.GONE
            mView!!.findViewById<ConstraintLayout>(R.id.wal_login_cons).visibility = View.VISIBLE
        }

        PushDownAnim.setPushDownAnimTo(mView!!.findViewById<Button>(R.id.wal_login_btn))
            .setScale(1, 15f).setDurationPush(10).setDurationRelease(10)
            .setOnClickListener {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        return mView
    }

    /**
     * For each side, a non-empty string is parsed to BigDecimal and shown with toPlainString, so
     * "1E-8" appears as "0.00000001". A non-numeric string throws NumberFormatException, which
     * this method does not catch.
     */
    fun updateBalance(fromBalance: String, toBalance: String) {
        Log.d("userBalance","updateBalance: $fromBalance--$toBalance")
        if (fromBalance.isNotEmpty()) {
            mView!!.findViewById<TextView>(R.id.wal_from_bal).text = BigDecimal(fromBalance).toPlainString()
        }
        // The length test reads the raw argument, not the formatted text, and a shrunk size is
        // never reset here.
        if (fromBalance.length> 15) {
            mView!!.findViewById<TextView>(R.id.wal_from_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
        }
        if (toBalance.isNotEmpty()) {
            mView!!.findViewById<TextView>(R.id.wal_to_bal).text =BigDecimal(toBalance).toPlainString()
        }
        if (toBalance.length > 15) {
            mView!!.findViewById<TextView>(R.id.wal_to_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
        }
    }

    /*
        exe socket event
    */
    @Throws(URISyntaxException::class, JSONException::class)
    fun pairWallet_Socket() {
        // Reconnects up to 5 times and uses only the websocket transport.
        val options = IO.Options()
        options.reconnection = true
        options.reconnectionAttempts = 5
        options.transports = arrayOf("websocket")

        // Each call builds and connects a new socket and keeps it in bSocket, the reference onStop
        // uses.
        bSocket = IO.socket(Api.P2P_SOCKETURL, options)
        bSocket!!.connect()

        balanceJson = JSONObject()
        balanceJson!!.put("pair", MarketTradeHomeFragment.socket_pair)
        balanceJson!!.put("user_id", sharedPref!!.getID("loginId"))

        bSocket?.emit("giveUserBalance", balanceJson)

        // The listener fires off the main thread, so work moves to the UI thread, and only while
        // the fragment is still attached.
        bSocket?.on("getUserBalance", Emitter.Listener { args ->
            if (activity != null) {
                requireActivity().runOnUiThread(Runnable {
                    try {
                        if (args[0] != null) {
                            // A reply that is not a JSONArray, or an entry without
                            // currency_symbol, throws into the empty catch, leaving both views
                            // unchanged.
                            val jsonArray = args[0] as JSONArray
                            for (i in 0 until jsonArray.length()) {
                                val innerObject = jsonArray.getJSONObject(i)
                                wallet_name_io = innerObject.getString("currency_symbol")
                                // When several entries match a symbol, the last one wins; if both
                                // copies hold the same symbol, both sides get that entry.
                                if (wallet_name_io.equals(fromPrice)) {
                                    fromBalance_io = jsonArray.optJSONObject(i).optString("balance")
                                }
                                if (wallet_name_io.equals(toPrice)) {
                                    toBalance_io = jsonArray.optJSONObject(i).optString("balance")
                                }
                            }

                            // The to side is handled first, so an empty or non-numeric to balance
                            // throws here and the from side is skipped too.
                            toBalance_io = commonclass!!.trimDecimals(toBalance_io.toDouble(),MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)

                            mView!!.findViewById<TextView>(R.id.wal_to_bal).text =BigDecimal(toBalance_io).toPlainString()
                            // The to side shrinks above 12 characters on this path, while every
                            // other path uses 15.
                            if (toBalance_io.length> 12) {
                                mView!!.findViewById<TextView>(R.id.wal_to_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
                            }

                            fromBalance_io = commonclass!!.trimDecimals(fromBalance_io.toDouble(),MarketTradeHomeFragment.amount_length!!.toInt(),Locale.ENGLISH)
                            mView!!.findViewById<TextView>(R.id.wal_from_bal).text = BigDecimal(fromBalance_io).toPlainString()
                            if (fromBalance_io.length > 15) {
                                mView!!.findViewById<TextView>(R.id.wal_from_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
                            }
                        }
                    } catch (ex: Exception) {

                    }
                })
            }
        })
    }


    /*
        exe user balance api
    */
    fun pairWallet_Api() {
        // Body fields are user_id, token, pair and from set to "api"; the token is also sent as a
        // Bearer header.
        val json = JSONObject()
        json.put("user_id", sharedPref!!.getID("loginId"))
        json.put("token", sharedPref!!.getToken("token"))
        json.put("pair", MarketTradeHomeFragment.pairs)
        json.put("from", "api")

        val requestBody = json.toString()
        try {
            val url = Api.USER_BALANCE_SINGLE_PAIR

            val stringRequest: StringRequest =
                object : StringRequest(Method.POST, url,
                    Response.Listener { response: String? ->

                        try {
                            val objres = JSONObject(response)
                            // Any message other than "Invalid User" is processed; a missing data
                            // array makes the !! throw into the empty catch.
                            if (!objres.optString("message").equals("Invalid User")) {
                                val data_array: JSONArray = objres.optJSONArray("data")!!
                                // Cleared so a symbol absent from this response leaves its view
                                // untouched instead of reusing an old balance.
                                fromBalance = ""
                                toBalance = ""

                                for (i in 0 until data_array.length()) {
                                    wallet_name = data_array.optJSONObject(i).optString("currency_symbol")

                                    if (wallet_name.equals(fromPrice)) {
                                        fromBalance = data_array.optJSONObject(i).optString("balance")
                                    }
                                    if (wallet_name.equals(toPrice)) {
                                        toBalance =data_array.optJSONObject(i).optString("balance")
                                    }
                                }

                                if (fromBalance.isNotEmpty()) {
                                fromBalance = commonclass!!.trimDecimals(fromBalance.toDouble(),MarketTradeHomeFragment.amount_length!!.toInt(),Locale.ENGLISH)
                                mView!!.findViewById<TextView>(R.id.wal_from_bal).text = BigDecimal(fromBalance).toPlainString()
                                if (fromBalance.length> 15) {
                                    mView!!.findViewById<TextView>(R.id.wal_from_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
                                }
                                }

                                if (toBalance.isNotEmpty()) {
                                toBalance = commonclass!!.trimDecimals(toBalance.toDouble(),MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
                                mView!!.findViewById<TextView>(R.id.wal_to_bal).text =BigDecimal(toBalance).toPlainString()
                                if (toBalance.length > 15) {
                                    mView!!.findViewById<TextView>(R.id.wal_to_bal).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._9ssp))
                                }
                                }
                            }

                        } catch (e: java.lang.Exception) {

                        }

                    },

                    Response.ErrorListener { error: VolleyError? ->
                        try {
                            if (error != null) {
                                // The first error response after a resume sends the same request
                                // again through a fresh call to pairWallet_Api.
                                if (!apiRetried) {
                                    apiRetried = true
                                    pairWallet_Api()
                                }
                            }
                        } catch (e: java.lang.Exception) {

                        }
                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers  =HashMap<String, String>()
                        headers["Authorization"] = "Bearer "+sharedPref!!.getToken("token")
                    return headers
                    }

                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }

                    // Kotlin's toByteArray encodes in UTF-8, matching the declared content type.
                    override fun getBody(): ByteArray {
                        return requestBody.toByteArray()
                    }

                }
            // Initial timeout of 0 ms, one retry by Volley itself and a backoff multiplier of 1.
            stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
            // A RequestQueue is created on the first call and reused afterwards.
            val requestQueue : RequestQueue = apiQueue ?: Volley.newRequestQueue(requireActivity()).also { apiQueue = it }
            requestQueue.add(stringRequest)
        } catch (e: Exception) {

        }
    }

    /*
        from and to coin data
    */
    fun load_data() {

        // Reads MarketTradeHomeFragment live rather than the fromPrice and toPrice copies, so
        // labels follow the pair current at the time of the call.
        mView!!.findViewById<TextView>(R.id.wal_from_name).text = MarketTradeHomeFragment.fromPrice
        mView!!.findViewById<TextView>(R.id.wal_from_bal_name).text = MarketTradeHomeFragment.fromPrice
        mView!!.findViewById<TextView>(R.id.wal_from_fullname).text = MarketTradeHomeFragment.pairfullname
        // requireActivity throws if the fragment is detached when this runs.
        Glide.with(requireActivity()).load(MarketTradeHomeFragment.coinImagestring).circleCrop().into(mView!!.findViewById<ImageView>(R.id.wal_from_imj))

        mView!!.findViewById<TextView>(R.id.wal_to_name).text = MarketTradeHomeFragment.toPrice
        mView!!.findViewById<TextView>(R.id.wal_to_bal_name).text = MarketTradeHomeFragment.toPrice
        mView!!.findViewById<TextView>(R.id.wal_to_fullname).text = MarketTradeHomeFragment.to_fullname

        Glide.with(requireActivity()).load(MarketTradeHomeFragment.to_light_icon).circleCrop().into(mView!!.findViewById<ImageView>(R.id.wal_to_imj))
    }



    override fun onDestroy() {
        super.onDestroy()
        // Stopping halts the queue's dispatchers; clearing the field lets a later pairWallet_Api
        // create a fresh queue.
        apiQueue?.stop()
        apiQueue = null
    }

    override fun onResume() {
        super.onResume()
        // The symbols are copied before pairWallet_Api so its response is matched against the pair
        // shown now.
        load_data()
        fromPrice = MarketTradeHomeFragment.fromPrice.toString()
        toPrice = MarketTradeHomeFragment.toPrice.toString()


        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            // Cleared so the request sent on this resume may be retried once on error.
            apiRetried = false
            pairWallet_Api()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // In the normal path the socket is disconnected and stripped of all listeners,
            // connected or not. In the failure path listeners are removed first, then it
            // disconnects if still connected.
            if(bSocket!=null){
                bSocket!!.disconnect()
                bSocket!!.off()
            }
        }
        catch (e:Exception){
            if(bSocket!=null) {
                bSocket!!.off()
                if (bSocket!!.connected()) {
                    bSocket!!.disconnect()
                }
            }
        }
    }
}
