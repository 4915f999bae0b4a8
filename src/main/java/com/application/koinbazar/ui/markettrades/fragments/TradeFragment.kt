/*
 * Runs a buy/sell order form and a live order book for the pair held in MarketTradeHomeFragment's
 * static fields, which getIntentData copies into this fragment. Text watchers keep price, amount
 * and total consistent, trade_validation checks the form for the spinner's order type, and
 * placeOrderAPI submits it through Retrofit. buytag and selltag hold the active side, and
 * switching sides reloads the balance through tradeWallet_Api, which feeds calculatePercentage and
 * the percent labels. onResume picks the book source from MarketTradeHomeFragment.liq: "0" uses a
 * REST load plus the "l2orderbook" socket, while "1" and "2" use REST loads repeated by the
 * handler1 poll. onStop closes the poll and the sockets.
 */
package com.application.koinbazar.ui.markettrades.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cafe.adriel.kbus.KBus
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Appclass
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.Adapter.Trade_Viewpager_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.LastTradePrice
import com.application.koinbazar.model.OrderPrice
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.OpenOrdersFragment
import com.application.koinbazar.ui.Pair_Wallet
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.transports.WebSocket
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.math.BigInteger
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_trade.view.*
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Order-book state is kept in plain fields behind get/set pairs. Setters store the reference they
 * are given, so a caller that later changes a list or JSON object changes what this fragment sees.
 *
 * Buy/sell order form. It receives picked order-book prices both through
 * TradeOrdersFragment.adapter_price and through LastTradePrice events.
 *
 * Fragment that drives the trade form's buy/sell toggle, stop-price steppers, hold-to-repeat price
 * and amount steppers and the total steppers. It also receives order-book row callbacks from both
 * adapters.
 *
 * Order entry screen: trade_validation checks the inputs for the selected order type, then
 * placeOrder and placeOrderAPI submit the order.
 *
 * Shows the order book for MarketTradeHomeFragment.pairs, with buy and sell sides in separate
 * lists.
 *
 * The fragment passes itself to both order-book adapters as their getPosition callback.
 *
 * The fragment is handed to both adapters as their getPosition callback target (the context
 * argument).
 *
 * Fragment showing the live order book for MarketTradeHomeFragment.socket_pair, fed by the
 * "l2orderbook" event. "snapshot" messages rebuild both sides, and "l2update" messages patch them.
 * It is passed to both adapters as their getPosition callback.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition, OrderBook_Sell_Adapter.getPosition {

    /**
     * Holds the shared instance pointer and two private percentage helpers. Both helpers take the
     * fragment explicitly and write straight into its fields and views, so they act on whichever
     * fragment is passed rather than on a captured one.
     */
    companion object {
        /**
         * Assigned in onCreateView every time a view is inflated, so it points at the
         * TradeFragment whose onCreateView ran last. Because it is lateinit, reading it before any
         * onCreateView has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TradeFragment

        // Callers use TradeFragment.getInstance() as well as TradeFragment.instance.
        @JvmName("instanceOf") fun getInstance(): TradeFragment = instance

        // Fills amount and total with 50% of the balance d; z is true for a buy order.
        private fun onPer50Click(
            fragment: TradeFragment,
            d: Double,
            tradeType: Ref.BooleanRef,
            z: Boolean,
            view: View
        ) {
            // Chooses the unit price. A Market order uses lastprice and any other type uses the
            // price box. An empty box is first filled with lastprice and the cursor moved to its
            // end, so the division below has a value and the user can see which price was assumed.
            if (fragment.selectedposition!!.equals("Market")) {
                fragment.price = fragment.lastprice
            } else {

                if (fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString().isEmpty()) {
                    fragment.price = fragment.lastprice
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setText(fragment.price)
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }
            }

            // Half of d. For example, d = 200 gives 100.
            fragment.calculatedpercentage = ((d * 50) / 100)

            // Turns the share into a coin count at the chosen price: 100 / 25 = 4.0. A price of
            // "0" yields Infinity, and text that is not a number throws NumberFormatException,
            // which this helper does not catch.
            fragment.calculatedamount =
                fragment.calculatedpercentage!! / (fragment.price!!.toDouble())

            // Reports the active side to the caller through the Ref holder. selltag 0 means the
            // buy side is current, so element becomes true.
            if (fragment.selltag.equals(0)) {
                tradeType.element = true
            } else {
                tradeType.element = false
            }

            // With z true, the amount box gets calculatedamount trimmed to amount_length decimals,
            // and the total box gets the share itself. With d = 200 and price 25, the amount shows
            // 4 and the total 100.
            if (z) {
                fragment.formatedpercentttz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedamount!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)
                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercentttz)



                // The total goes through changeFiatFormat for an INR quote and through cutDown8
                // for any other quote.
                if (fragment.toPrice.equals("INR")) {
                    fragment.formatedpercen =
                        fragment.commonclass!!.changeFiatFormat(fragment.calculatedpercentage!!)
                } else {
                    fragment.formatedpercen =
                        fragment.commonclass!!.cutDown8(fragment.calculatedpercentage!!)
                }
                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.formatedpercen.toString())
            } else {
                // With z false the share is already a coin quantity. It goes into the amount box
                // trimmed to amount_length, and the total is then recomputed as amount × price.
                fragment.formatedpercenzz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedpercentage!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)

                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercenzz.toString())
                // The total is derived from the text just written, not from the untrimmed share,
                // so it matches the amount the user sees. With d = 2 and price 25 the amount is 1
                // and the total 25.
                val amounts: String = fragment.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                if (fragment.selectedposition!!.equals("Market")) {
                    fragment.price = fragment.lastprice
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }


                // cutDown2 formats the total for an INR quote and cutDown8 formats it for any
                // other quote; the result replaces the total box text.
                val amount = amounts.toDouble() * fragment.price!!.toDouble()
                if (fragment.toPrice.equals("INR")) {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown2(amount)

                } else {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown8(amount)

                }

                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.selltotalformatedpercen.toString())
            }


            // Highlights the 50% label in colorPrimary and dims the other three, so only the last
            // chosen share looks selected.
            fragment.mView!!.findViewById<TextView>(R.id.per50).setTextColor(fragment.resources.getColor(R.color.colorPrimary))
            fragment.mView!!.findViewById<TextView>(R.id.per25).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per75).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per100).setTextColor(fragment.resources.getColor(R.color.colortransblack))
        }

        // Fills amount and total with 25% of the balance d; z is true for a buy order.
        private fun onPer25Click(
            fragment: TradeFragment,
            d: Double,
            tradeType: Ref.BooleanRef,
            z: Boolean,
            view: View
        ) {
            // Follows the same flow as onPer50Click with a quarter share. Here the buy-side INR
            // total goes through cutDown2 rather than changeFiatFormat and is stored in
            // totalformatedpercen.
            if (fragment.selectedposition!!.equals("Market")) {
                fragment.price = fragment.lastprice
            } else {

                if (fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString().isEmpty()) {
                    fragment.price = fragment.lastprice
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setText(fragment.price)
                    fragment.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }
            }

            // A quarter of d: d = 200 gives 50, and at price 25 the coin amount is 2.0.
            fragment.calculatedpercentage = ((d * 25) / 100)

            fragment.calculatedamount =
                fragment.calculatedpercentage!! / (fragment.price!!.toDouble())

            if (fragment.selltag.equals(0)) {
                tradeType.element = true
            } else {
                tradeType.element = false
            }

            if (z) {
                fragment.formatedpercentttz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedamount!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)
                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercentttz)

                // totalformatedpercen holds the buy-side total here; the 50% helper uses
                // formatedpercen for the same value.
                if (fragment.toPrice.equals("INR")) {
                    fragment.totalformatedpercen =
                        fragment.commonclass!!.cutDown2(fragment.calculatedpercentage!!)
                } else {
                    fragment.totalformatedpercen =
                        fragment.commonclass!!.cutDown8(fragment.calculatedpercentage!!)
                }
                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.totalformatedpercen.toString())
            } else {
                // Sell side: 25% of a coin balance of 8 is 2 coins, and at price 25 the total
                // written below is 50.
                fragment.formatedpercenzz =
                    fragment.commonclass!!.trimDecimals(fragment.calculatedpercentage!!, fragment.amount_length!!.toInt(), Locale.ENGLISH)

                fragment.mView!!.findViewById<EditText>(R.id.amount_editz).setText(fragment.formatedpercenzz.toString())
                val amounts: String = fragment.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                if (fragment.selectedposition!!.equals("Market")) {
                    fragment.price = fragment.lastprice
                } else {
                    fragment.price = fragment.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
                }


                val amount = amounts.toDouble() * fragment.price!!.toDouble()
                if (fragment.toPrice.equals("INR")) {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown2(amount)

                } else {

                    fragment.selltotalformatedpercen =
                        fragment.commonclass!!.cutDown8(amount)

                }

                fragment.mView!!.findViewById<EditText>(R.id.total_edit).setText(fragment.selltotalformatedpercen.toString())
            }

            // Highlights the 25% label and dims the other three.
            fragment.mView!!.findViewById<TextView>(R.id.per25).setTextColor(fragment.resources.getColor(R.color.colorPrimary))
            fragment.mView!!.findViewById<TextView>(R.id.per50).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per75).setTextColor(fragment.resources.getColor(R.color.colortransblack))
            fragment.mView!!.findViewById<TextView>(R.id.per100).setTextColor(fragment.resources.getColor(R.color.colortransblack))


        }
    }

    /**
     * Index of the last tapped buy row, set by getCliqBuyPosition; it counts into
     * tradeorderBuylist, the list that callback reads.
     */
    var listPosition: Int? = null

    lateinit var buy_model: TradeorderBuyModel

    /**
     * Sell side of the book as loaded over REST or from a socket. In the p2p flow it holds every
     * level and pro_Selllist holds the shown ones. getPosition1 and getCliqSellPosition read rows
     * from it by index.
     */
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    lateinit var sell_model: TradeorderSellModel
    var sharedPref: SharedPreference? = null
    /**
     * Last total computed by the amount and price watchers as amount × price, before formatting.
     */
    var total: Double? = null
    /**
     * Values gathered from the shown sell rows; their maximum becomes maxsell, which each new
     * OrderBook_Sell_Adapter receives.
     */
    var sellamplitudes: ArrayList<Double>? = null
    /**
     * Raw "totalamount" argument. getIntentData trims it to amount_length decimals into
     * formatedtotal before writing it into the amount box.
     */
    var choosenpriceamount: String? = null
    var totalformatedpercen: String? = null
    var selltotalformatedpercen: String? = null
    var formatedpercen: String? = null
    var formatedtotal: String? = null
    var totalbeforeText:String? = null
    /**
     * Stop price as last typed or stepped. The stop-price watcher refreshes it on every non-empty
     * numeric edit, and the stop steppers add to or subtract from it.
     */
    var finalstopprice: Double? = null
    var fromPrice: String? = null
    var toPrice: String? = null
    /**
     * Total last typed while the total box had focus; the total watcher divides it by the price to
     * fill the amount.
     */
    var finaltotal: Double = 0.0
    var finalamount: Double? = null
    /**
     * Starts as lastprice in getIntentData and then follows every non-empty numeric edit of the
     * price box.
     */
    var finalprice: Double? = null;
    var grand_total: Double= 0.0;
    /**
     * Working value shared by both hold-to-repeat steppers and manualPriceAdd. Each run overwrites
     * it before writing it back as text.
     */
    var bd: BigDecimal? = null
    /**
     * Unit price picked by the percent helpers: lastprice for Market orders, otherwise the price
     * box text.
     */
    var price : String?=null
    var priz_totalprecision : DecimalFormat? = null
    var amount_totalprecision : DecimalFormat? = null
    /**
     * Number of decimals, as text, copied from MarketTradeHomeFragment. It caps the decimals of
     * the price, total and stop-price boxes and sets the decimals of the first column of
     * order-book rows.
     */
    var price_length : String?=null
    var prizadd : Double? = null
    var prizminus : Double? = null
    var pairs : String?=null;
    /**
     * Order types shown by the spinner. When MarketTradeHomeFragment.choose_market_list has
     * entries, this field refers to that same list rather than a copy; otherwise it holds only
     * "Limit".
     */
    var tradetypeslist = ArrayList<String>();
    /**
     * Bundle flag read in getIntentData: true opens the prefilled form on the sell side, false on
     * the buy side.
     */
    var changeTradetype : Boolean? = null
    var list_Position: Int? = null
    var calculatedamount : Double? = null
    var calculatedpercentage : Double? = null
    var totalindecimal : String?=null;
    var lastPriceindecimal : String? = null;
    var checkvalue : Boolean? = null
    /**
     * Loader flag passed to the REST order-book loaders. "1" makes the next load show the loading
     * images and then sets this to "0", so the repeating polls refresh without them.
     */
    var types: String = "1"
    /**
     * Balance text read from balance_txt by calculatePercentage. total_Balance holds the same text
     * and is the value calculatePercentage100 compares against.
     */
    var totalBalance: String? = null
    var totalSellBalance: String? = null
    /**
     * Drives the 20-second order-book poll in liqAPICall; removeHandler1 cancels it.
     */
    var handler1 = Handler()
    var total_Balance : String? = null
    var buysellprice : String? = null
    /**
     * Last traded price copied from MarketTradeHomeFragment. Market orders are sent with it, and
     * the percent helpers fall back to it when the price box is empty.
     */
    var lastprice : String? = null
    var amount : String?=null
    var beforeText: String? = null
    var pricebeforeText: String? = null
    /**
     * Step used by the amount add button, always 1.00 when that button runs.
     */
    var amountadd : Double?=null
    /**
     * Copy of the change percentage. The colour choices in getIntentData and setLastPrice read
     * MarketTradeHomeFragment.changeper directly.
     */
    var changePercentage: Double? = null

    var formatedbalance: String? = null
    var formatedSellbalance: String? = null
    var formatedpercentttz : String? = null;
    var formatedpercenzz : String?= null;
    var makerFee: String?=null
    var takerFee: String?=null
    var pricevalue: Double?=null
    /**
     * The repeating poll runnable created by liqAPICall, kept so the tick can reschedule it and
     * removeHandler1 can cancel it. It is null until the first poll is set up.
     */
    var runnable1: Runnable? = null

    // Runnable to handle amount increment and decrement
    private val addOrMinusAmountValues = object : Runnable {
        // Each run moves the amount by one unit of its last decimal place and schedules itself
        // again, so holding the button keeps stepping until the touch listener removes the
        // callback.
        override fun run() {
            try {
                mView!!.findViewById<EditText>(R.id.amount_editz).requestFocus()
                // An empty box counts as 0.0. Text that is not a number throws here and ends in
                // the catch, which shows a toast and does not schedule another run, so stepping
                // stops.
                val currentValue =
                    mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().let { if (it.isEmpty()) 0.0 else it.toDouble() }
                // Pads or rounds to amount_length decimals so the BigDecimal scale equals the
                // allowed precision; a null amount_length steps whole units. With amount_length 3,
                // "1.2" becomes "1.200".
                val formattedValue = addZeroesAfterDecimal(currentValue, amount_length?.toInt() ?: 0)
                // BigDecimal(String) keeps the scale of the padded text, and
                // BigDecimal(BigInteger.ONE, scale) is one unit in that place, so "1.200" steps to
                // 1.201 when adding and to 1.199 when subtracting. setScale with the same scale
                // leaves the value unchanged.
                bd = BigDecimal(formattedValue).let {
                    if (isAddingAmount) {
                        it.setScale(it.scale(), BigDecimal.ROUND_DOWN).add(BigDecimal(BigInteger.ONE, it.scale()))
                    } else {
                        val updatedValue = it.setScale(it.scale(), BigDecimal.ROUND_DOWN)
                            .subtract(BigDecimal(BigInteger.ONE, it.scale()))
                        // A result below zero is dropped and the old value kept, so "0.000" stays
                        // "0.000" on minus.
                        updatedValue.takeIf { it >= BigDecimal.ZERO } ?: it
                    }
                }
                // Writing the text runs the amount watcher, which recomputes the total only while
                // the amount box has focus; this is why focus is requested at the start of each
                // run.
                mView!!.findViewById<EditText>(R.id.amount_editz).apply {
                    setText(bd!!.toPlainString())
                    setSelection(text.length)
                }
                // At 100 ms per run, holding for one second moves the amount by about ten units of
                // the last decimal place.
                mHandler.postDelayed(this, 100) // Repeat after 100ms
            } catch (e: Exception) {
                showCustomToast(
                    Toast(requireContext()),
                    "Please enter a valid number",
                    requireActivity()
                )
            }
        }

    }

    // Runnable to handle price increment and decrement
    private val addOrMinusPriceValues = object : Runnable {
        // Applies the same stepping to the price box with price_length decimals. isAddingPrice,
        // set by the touch listeners, picks the direction.
        override fun run() {
            try {
                mView!!.findViewById<EditText>(R.id.price_edit).requestFocus()
                val currentValue =
                    mView!!.findViewById<EditText>(R.id.price_edit).text.toString().let { if (it.isEmpty()) 0.0 else it.toDouble() }
                // With price_length 2, "12.3" pads to "12.30" and steps to 12.31 or 12.29.
                val formattedValue = addZeroesAfterDecimal(currentValue, price_length?.toInt() ?: 0)
                bd = BigDecimal(formattedValue).let {
                    if (isAddingPrice) {
                        it.setScale(it.scale(), BigDecimal.ROUND_DOWN).add(BigDecimal(BigInteger.ONE, it.scale()))
                    } else {
                        val updatedValue = it.setScale(it.scale(), BigDecimal.ROUND_DOWN)
                            .subtract(BigDecimal(BigInteger.ONE, it.scale()))
                        // Stepping below zero keeps the old value, so this button cannot make the
                        // price negative.
                        updatedValue.takeIf { it >= BigDecimal.ZERO } ?: it
                    }
                }
                // Writing the price runs the price watcher, which recomputes the total from the
                // amount box on every step.
                mView!!.findViewById<EditText>(R.id.price_edit).apply {
                    setText(bd!!.toPlainString())
                    setSelection(text.length)
                }
                // Holding for one second moves the price by about ten units of its last decimal
                // place.
                mHandler.postDelayed(this, 100) // Repeat after 100ms
            } catch (e: Exception) {
                showCustomToast(
                    Toast(requireContext()),
                    "Please enter a valid number",
                    requireActivity()
                )
            }
        }
    }

    private var gson: Gson? = null
    /**
     * Handler used by inithandler to delay the sell-list scroll; removeHandler cancels the pending
     * runnable.
     */
    private var handler: Handler? = Handler()
    private var user_price: String? = null
    /**
     * Socket for the current order-book feed. Each socket method replaces it with a new instance,
     * handleSocketConnection attaches lifecycle listeners to it, and onStop disconnects it and
     * sets it to null.
     */
    private var mSocket: Socket? = null
    /**
     * Second socket handle, settable through setBSocket; onStop disconnects it and removes its
     * listeners but keeps the reference.
     */
    private var bSocket: Socket? = null
    /**
     * Join payload sent by orderbookSocket, holding the pair as pairName with '_' replaced by '-'.
     */
    private var p2pjsonBody: JSONObject? = null

    /**
     * Base-currency balance from tradeWallet_Api, trimmed to amount_length, shown in balance_txt
     * while the sell side is active. It starts as empty text.
     */
    private var fromBalance: String = ""
    /**
     * Base-currency balance from userBalance's socket data; the REST and socket paths each write
     * their own field.
     */
    private var fromBalance_io: String = ""
    private var toBalance: String = ""
    private var toBalance_io: String = ""

    private var wallet_name: String = ""
    private var wallet_name_io: String = ""
    /**
     * An OpenOrdersFragment created with this fragment and exposed through its getter and setter.
     */
    private var openordersfragment: OpenOrdersFragment = OpenOrdersFragment()
    private var buyprice: String? = null
    private var buyvolume: String? = null

    /**
     * Largest shown buy value as text. maxOrNull() on an empty list gives null, and toString() on
     * that null gives the text "null".
     */
    private var maxbuy: String? = null
    private var maxsell: String? = null

    private var sellprice: String? = null
    private var sellvolume: String? = null
    /**
     * Number of ask levels read from asksArr in the current pass; the socket paths cap it at 7.
     */
    private var ask_size: Int? = null
    private var bid_size: Int? = null

    private var liq: String? = null
    private var randomString: String? = null
    /**
     * Raw asks array from the latest REST response or socket message. Each entry is a two-element
     * array read at index 0 and index 1.
     */
    private var asksArr: JSONArray? = null
    private var bidsArr: JSONArray? = null

    /**
     * Match flag for the l2update merge. It is set when a change's level already exists in the
     * list, and cleared before each change and after each insertion.
     */
    private var found: Boolean = false
    private var convertedvolume: String? = null
    private var convertedvolumesell: String? = null
    private var convertedprice: String = ""
    private var convertedpricesell: String = ""

    /**
     * Loading flag exposed through isWalletLoading and setWalletLoading; this class only stores
     * it.
     */
    private var isWalletLoading: Boolean = false
    /**
     * Direction for the price stepper, written by the touch listeners before each event is
     * handled; true adds one unit.
     */
    private var isAddingPrice: Boolean = false
    private var isAddingAmount: Boolean = false
    private var jsonBody: JSONObject? = null
    /**
     * Set to "1" whenever an "l2orderbook" message arrives.
     */
    private var counter: String = "0"
    private var runnable: Runnable? = null

    /**
     * Sell rows shown in the p2p flow: the first seven of tradeorderSelllist, rebuilt after each
     * l2update batch.
     */
    private var pro_Selllist: ArrayList<TradeorderSellModel>? = null
    /**
     * Spare sell list created empty in onCreateView and exposed through its getter and setter.
     */
    private var temporary_tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    /**
     * Built from MarketTradeHomeFragment.user_order_pricelist in getOpenOrdersdata to drop
     * repeated entries, as judged by OrderPrice's equals and hashCode, while keeping first-seen
     * order. Because it is lateinit, reading it before the first non-empty open-orders response
     * throws.
     */
    lateinit var priceSet: LinkedHashSet<OrderPrice>
    private var user_order_pricelist: ArrayList<OrderPrice>? = null
    private var balanceJson: JSONObject? = null

    fun setPro_Selllist(pro_Selllist: ArrayList<TradeorderSellModel>?) {
        this.pro_Selllist = pro_Selllist
    }

    fun getTemporary_tradeorderSelllist(): ArrayList<TradeorderSellModel>? {
        return temporary_tradeorderSelllist
    }

    fun setTemporary_tradeorderSelllist(temporary_tradeorderSelllist: ArrayList<TradeorderSellModel>?) {
        this.temporary_tradeorderSelllist = temporary_tradeorderSelllist
    }

    fun getLiq(): String? {
        return liq
    }

    fun setLiq(liq: String?) {
        this.liq = liq
    }

    fun getMaxbuy(): String? {
        return maxbuy
    }

    fun setMaxbuy(maxbuy: String?) {
        this.maxbuy = maxbuy
    }

    fun getMaxsell(): String? {
        return maxsell
    }

    fun setMaxsell(maxsell: String?) {
        this.maxsell = maxsell
    }

    fun getFound(): Boolean {
        return found
    }

    fun setFound(found: Boolean) {
        this.found = found
    }

    fun getCounter(): String {
        return counter
    }

    fun setCounter(counter: String) {
        this.counter = counter
    }

    fun getRandomString(): String? {
        return randomString
    }

    fun setRandomString(randomString: String?) {
        this.randomString = randomString
    }

    fun getP2pjsonBody(): JSONObject? {
        return p2pjsonBody
    }

    fun setP2pjsonBody(p2pjsonBody: JSONObject?) {
        this.p2pjsonBody = p2pjsonBody
    }

    /**
     * Returns the socket currently in use. It changes whenever a socket method runs and is null
     * after onStop.
     */
    fun getMSocket(): Socket? {
        return mSocket
    }

    fun setMSocket(mSocket: Socket?) {
        this.mSocket = mSocket
    }

    fun getBSocket(): Socket? {
        return bSocket
    }

    fun setBSocket(bSocket: Socket?) {
        this.bSocket = bSocket
    }

    /**
     * Returns the bids array from the latest load or message, the same JSONArray object that was
     * parsed.
     */
    fun getBidsArr(): JSONArray? {
        return bidsArr
    }

    fun setBidsArr(bidsArr: JSONArray?) {
        this.bidsArr = bidsArr
    }

    fun getAsksArr(): JSONArray? {
        return asksArr
    }

    fun setAsksArr(asksArr: JSONArray?) {
        this.asksArr = asksArr
    }

    fun getBid_size(): Int? {
        return bid_size
    }

    fun setBid_size(bid_size: Int?) {
        this.bid_size = bid_size
    }

    fun getAsk_size(): Int? {
        return ask_size
    }

    fun setAsk_size(ask_size: Int?) {
        this.ask_size = ask_size
    }

    fun getBuyvolume(): String? {
        return buyvolume
    }

    fun setBuyvolume(buyvolume: String?) {
        this.buyvolume = buyvolume
    }

    fun getBuyprice(): String? {
        return buyprice
    }

    fun setBuyprice(buyprice: String?) {
        this.buyprice = buyprice
    }

    fun getSellprice(): String? {
        return sellprice
    }

    fun setSellprice(sellprice: String?) {
        this.sellprice = sellprice
    }

    fun getSellvolume(): String? {
        return sellvolume
    }

    fun setSellvolume(sellvolume: String?) {
        this.sellvolume = sellvolume
    }

    fun getConvertedvolume(): String? {
        return convertedvolume
    }

    fun setConvertedvolume(convertedvolume: String?) {
        this.convertedvolume = convertedvolume
    }

    fun getConvertedvolumesell(): String? {
        return convertedvolumesell
    }

    fun setConvertedvolumesell(convertedvolumesell: String?) {
        this.convertedvolumesell = convertedvolumesell
    }

    fun getConvertedprice(): String {
        return convertedprice
    }

    fun setConvertedprice(convertedprice: String) {
        this.convertedprice = convertedprice
    }

    fun getConvertedpricesell(): String {
        return convertedpricesell
    }

    fun setConvertedpricesell(convertedpricesell: String) {
        this.convertedpricesell = convertedpricesell
    }

    fun getJsonBody(): JSONObject? {
        return jsonBody
    }

    fun setJsonBody(jsonBody: JSONObject?) {
        this.jsonBody = jsonBody
    }

    /**
     * Returns the pending scroll runnable from inithandler, which removeHandler cancels.
     */
    fun getRunnable(): Runnable? {
        return runnable
    }

    fun setRunnable(runnable: Runnable?) {
        this.runnable = runnable
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun getOpenordersfragment(): OpenOrdersFragment {
        return openordersfragment
    }

    fun setOpenordersfragment(openordersfragment: OpenOrdersFragment) {
        this.openordersfragment = openordersfragment
    }

    fun getUser_order_pricelist(): ArrayList<OrderPrice>? {
        return user_order_pricelist
    }

    fun setUser_order_pricelist(user_order_pricelist: ArrayList<OrderPrice>?) {
        this.user_order_pricelist = user_order_pricelist
    }

    fun getUser_price(): String? {
        return user_price
    }

    fun setUser_price(user_price: String?) {
        this.user_price = user_price
    }

    fun getGson(): Gson? {
        return gson
    }

    fun setGson(gson: Gson?) {
        this.gson = gson
    }

    fun getBalanceJson(): JSONObject? {
        return balanceJson
    }

    fun setBalanceJson(balanceJson: JSONObject?) {
        this.balanceJson = balanceJson
    }

    fun isWalletLoading(): Boolean {
        return isWalletLoading
    }

    fun setWalletLoading(walletLoading: Boolean) {
        isWalletLoading = walletLoading
    }

    fun getWallet_name(): String {
        return wallet_name
    }

    fun setWallet_name(wallet_name: String) {
        this.wallet_name = wallet_name
    }

    fun getWallet_name_io(): String {
        return wallet_name_io
    }

    fun setWallet_name_io(wallet_name_io: String) {
        this.wallet_name_io = wallet_name_io
    }

    fun getFromBalance(): String {
        return fromBalance
    }

    fun setFromBalance(fromBalance: String) {
        this.fromBalance = fromBalance
    }

    fun getFromBalance_io(): String {
        return fromBalance_io
    }

    fun setFromBalance_io(fromBalance_io: String) {
        this.fromBalance_io = fromBalance_io
    }

    fun getToBalance(): String {
        return toBalance
    }

    fun setToBalance(toBalance: String) {
        this.toBalance = toBalance
    }

    fun getToBalance_io(): String {
        return toBalance_io
    }

    fun setToBalance_io(toBalance_io: String) {
        this.toBalance_io = toBalance_io
    }

    fun isAddingAmount(): Boolean {
        return isAddingAmount
    }

    fun setAddingAmount(addingAmount: Boolean) {
        isAddingAmount = addingAmount
    }

    fun isAddingPrice(): Boolean {
        return isAddingPrice
    }

    fun setAddingPrice(addingPrice: Boolean) {
        isAddingPrice = addingPrice
    }

    /**
     * Instance method that returns the companion's instance: the fragment whose view was created
     * last, not necessarily this object.
     */
    fun getInstance(): TradeFragment {
        return instance
    }

    /**
     * Despite its name, this writes the given price into the price box, which runs the price
     * watcher and recomputes the total.
     */
    fun getPrice(price: String) {
        mView!!.findViewById<EditText>(R.id.price_edit).setText(price)
    }

    /**
     * Runs after onCreateView, so mView, the tags and the watchers already exist. It builds the
     * tabs, applies a price picked in TradeOrdersFragment, and subscribes to LastTradePrice
     * events.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadTabViewpager()
        // adapter_price "0" means no pending pick. The value is written into the price box once
        // and then reset to "0", so recreating the view does not apply it again; a null value
        // throws on the !!.
        if (TradeOrdersFragment.adapter_price!! != "0") {
            mView!!.findViewById<EditText>(R.id.price_edit).setText(TradeOrdersFragment.adapter_price!!)
            TradeOrdersFragment.adapter_price = "0"
            // Picking a sell order from the book switches to the buy side
            if (TradeOrdersFragment.adapter_type.equals("sell", false)) {
                disableScale()
                // The switch runs only when buytag is 0, that is, when the sell side is current.
                if (buytag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                    settag = 0
                    buyLayoutdata(true)
                }
            }
            // Picking a buy order from the book switches to the sell side
            if (TradeOrdersFragment.adapter_type.equals("buy", false)) {
                disableScale()
                // Switches to sell only when selltag is 0, that is, when the buy side is current.
                if (selltag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                    settag = 1
                    sellLayoutData(false)
                }
            }
        }
        // Each LastTradePrice event writes its price into the box and clears adapter_price. Unlike
        // the pick above, the tag is forced to 0 first, so the side switch and balance reload run
        // even when that side is already active. The subscription is keyed on this object and
        // removed in onDestroy.
        KBus.subscribe<LastTradePrice>(this) { lastPrice ->
            mView!!.findViewById<EditText>(R.id.price_edit).setText(lastPrice.tradeprice)
            TradeOrdersFragment.adapter_price = "0"
            if (lastPrice.type.equals("sell")) {
                disableScale()
                // Forcing buytag to 0 makes the check that follows pass every time.
                buytag = 0
                if (buytag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                    settag = 0
                    buyLayoutdata(true)
                }
            }
            if (lastPrice.type.equals("buy")) {
                disableScale()
                // Same forcing for the sell switch; the log records selltag after it is set to 0.
                selltag = 0
                Log.d("Bal_Check", selltag.toString())
                if (selltag == 0) {
                    mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                    mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                    mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                    mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                    mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                    settag = 1
                    sellLayoutData(false)
                }
            }
        }
    }

    /**
     * Order matters here: the helpers, the instance and every list must exist before
     * getIntentData, the loaders or the socket callbacks touch them, and getIntentData needs mView
     * and commonclass to fill the form.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mView = inflater.inflate(R.layout.buy_sell_trade_fragment, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())
        instance = this
        gson = Gson()
        // settag 0 marks the buy side, matching the initial buytag 1 and selltag 0.
        settag = Integer.valueOf(0)
        this.user_order_pricelist = ArrayList<OrderPrice>()
        this.tradeorderBuylist = ArrayList<TradeorderBuyModel>()
        this.tradeorderSelllist = ArrayList<TradeorderSellModel>()
        this.pro_Buylist = ArrayList<TradeorderBuyModel>()
        this.pro_Selllist = ArrayList<TradeorderSellModel>()
        this.temporary_tradeorderSelllist = ArrayList<TradeorderSellModel>()
        this.buyamplitudes = ArrayList<Double>()
        this.sellamplitudes = ArrayList<Double>()
        // A null or empty list from the home screen leaves "Limit" as the only order type;
        // loadSpinner reads this list.
        if (MarketTradeHomeFragment.choose_market_list.isNullOrEmpty()) {
            tradetypeslist.add("Limit")
        } else {
            this.tradetypeslist = MarketTradeHomeFragment.choose_market_list
        }
        // The stored login status is compared as the text "true". Logged-out users see a Login
        // button, which clickEvents sends to LoginActivity instead of validating.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true", false)) {
            mView!!.findViewById<Button>(R.id.buy).setText("BUY")
            mView!!.findViewById<Button>(R.id.buy).setBackgroundTintList(requireContext().getResources().getColorStateList(R.color.app_green))
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().getResources().getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).setBackgroundTintList(requireContext().getResources().getColorStateList(R.color.home_sel_txt_col))
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().getResources().getColorStateList(R.color.sameblack))
        }
        // getIntentData also calls clickEvents, so the button listeners are wired inside it.
        getIntentData()
        loadSpinner()
        editText_Listeners()
        // Tapping the current price copies it into the price field
        mView!!.findViewById<TextView>(R.id.color_price).setOnClickListener(View.OnClickListener {
            // Ignores taps while the label is empty. The tap sets
            // MarketTradeHomeFragment.is_price_changed, and copying the label runs the price
            // watcher, which recomputes the total.
            if (mView!!.findViewById<TextView>(R.id.color_price).getText().length > 0) {
                MarketTradeHomeFragment.is_price_changed = true
                mView!!.findViewById<TextView>(R.id.color_price).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down))
                mView!!.findViewById<EditText>(R.id.price_edit).setText(mView!!.findViewById<TextView>(R.id.color_price).getText())
                mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).length())
            }
        })
        // The returned view is the one mView holds; every later lookup goes through it.
        return this.mView
    }

    /**
     * requireView() throws IllegalStateException when the view is not created or is already
     * destroyed. Setting the text runs the amount watcher.
     */
    fun updateAmount(amount: String) {
        requireView().findViewById<EditText>(R.id.amount_editz).setText(amount)
    }

    /**
     * Reads the balance shown in balance_txt and wires the four percent labels to fill the amount
     * box with a share of it. Each call replaces the earlier click listeners. The balance is
     * captured at call time, while the price is read at click time.
     */
    fun calculatePercentage(tradetype: Boolean) {
        var currentTradetype = tradetype
        // Both balance fields take the same text; the companion and 75%/100% helpers read them
        // later.
        totalBalance = mView!!.findViewById<TextView>(R.id.balance_txt).getText().toString()
        total_Balance = mView!!.findViewById<TextView>(R.id.balance_txt).getText().toString()
        // An empty or non-numeric balance throws NumberFormatException here, before any listener
        // is set. tradeWallet_Api and userBalance call this inside their try blocks.
        val d =  totalBalance!!.toDouble();
        // On the buy side d is the quote balance, so its share is divided by the order's price
        // into a coin amount.
        fun share(part: Double): Double {
            // Market orders divide by lastprice; other types use the price box and fall back to
            // lastprice when it is empty. Example: balance 1000, price 250, 25% gives 1000 × 0.25
            // / 250 = 1.0 coin on the buy side, while on the sell side a balance of 2 at 50% gives
            // 1.0 directly.
            val unitPrice = if (selectedposition == "Market") lastprice!! else mView!!.findViewById<EditText>(R.id.price_edit).text.toString().ifEmpty { lastprice!! }
            return if (currentTradetype) d * part / unitPrice.toDouble() else d * part
        }
        mView!!.findViewById<TextView>(R.id.per25).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = share(0.25)
            val str = ""
            // The raw Double is written through string concatenation, for example "1.0", and
            // Double's text form uses exponent notation for small values such as "1.0E-4".
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            // The seek bar moves only on the sell side, where amount / (d / 100) is the
            // percentage: 1.0 of a balance of 2 gives 50.
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            // The chosen label is coloured per100col and the others textcolorblack, a different
            // pair of colours from the companion helpers.
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })

        mView!!.findViewById<TextView>(R.id.per50).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = share(0.50)
            val str = ""
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })
        mView!!.findViewById<TextView>(R.id.per75).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = share(0.75)
            val str = ""
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText(str + amount)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.per100col))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.textcolorblack))
        })
        // The whole balance: the amount equals the balance on the sell side, or balance / price on
        // the buy side.
        mView!!.findViewById<TextView>(R.id.per100).setOnClickListener(View.OnClickListener {
            val amount: Double
            amount = share(1.0)
            getView()?.findViewById<EditText>(R.id.amount_editz)?.setText("" + amount.toString())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.seek_thumb_221ee)
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setThumb(drawable)
            }
            if (!currentTradetype) {
                mView!!.findViewById<SeekBar>(R.id.balance_seekbar).setProgress((amount / (d / 100.0)).toInt())
            }
            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.textcolorblack))
            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.per100col))
        })
    }

    private val WRITTEN_PERMISSION_REQUEST_CODE: Int = 1023

    /**
     * Spinner choice. trade_validation and placeOrderAPI compare it with the exact texts "Limit",
     * "Market" and "Stop Limit", so an item spelled any other way matches no branch and sends no
     * order.
     */
    var selectedposition: String? = "Limit"

    private var firsttime = true

    private val tag = 0

    /**
     * Read once when the fragment object is constructed, so a later change to Commonclass.baseUrl
     * does not reach this field.
     */
    private val URL = Commonclass.baseUrl.toString()

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    // Fills amount and total from 75% of the given balance and highlights the 75% button.
    private  fun calculatePercentage75(firstPair: TradeFragment, dou75: Double, buySellCheck: Ref.BooleanRef, isBuy: Boolean, isLimit: View){

        // Uses the same price choice as the companion helpers: Market uses lastprice, otherwise
        // the price box, filled with lastprice when empty.
        if (firstPair.selectedposition!!.equals("Market")) {
            firstPair.price = firstPair.lastprice
        } else {
            val amount_str = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            if (amount_str.isEmpty()){
                firstPair.price  = firstPair.lastprice
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setText(firstPair.price)
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            }else
                firstPair.price  = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
        }
        // 75% of dou75: with 400 and price 20, calculatedpercentage is 300 and calculatedamount is
        // 15.
        firstPair.calculatedpercentage = 75 * dou75 / 100
        firstPair.calculatedamount = firstPair.calculatedpercentage!!.toDouble() / firstPair.price!!.toDouble()
        if (firstPair.selltag == 0) {
            buySellCheck.element = true
        } else {
            buySellCheck.element = false
        }

        // isBuy picks the branch, while buySellCheck only reports selltag back to the caller.
        if (isBuy) {

            firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(firstPair.formatedpercentttz)

            if (firstPair.toPrice.equals("INR")) {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown2(firstPair.calculatedpercentage!!)
            } else {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown8(firstPair.calculatedpercentage!!)
            }

            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.formatedpercen.toString())

        } else {
            // Sell side: 75% of a coin balance of 4 is 3 coins, and the total is then 3 × the
            // price from the box or lastprice.
            firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedpercentage!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(firstPair.formatedpercenzz.toString())
            val amt_entered = firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()

            if (firstPair.selectedposition!!.equals("Market")) {
                firstPair.price = firstPair.lastprice
            } else {
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }
            val total = amt_entered.toDouble() * firstPair.price!!.toDouble()

            if (firstPair.toPrice.equals("INR")) {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown2(total)
            } else {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown8(total)
            }
            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.selltotalformatedpercen.toString())
        }

        // Highlights the 75% label and dims the rest.
        firstPair.mView!!.findViewById<TextView>(R.id.per75).setTextColor(firstPair.resources.getColor(R.color.colorPrimary))
        firstPair.mView!!.findViewById<TextView>(R.id.per50).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per25).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per100).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
    }

    // Fills amount and total from the whole given balance and highlights the 100% button.
    private  fun calculatePercentage100(firstPair: TradeFragment, dou100: Double, buySellCheck: Ref.BooleanRef, isLimit: View){

        if (firstPair.selectedposition!!.equals("Market")) {
            firstPair.price = firstPair.lastprice
        } else {
            val amount_str = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            if (amount_str.isEmpty()){
                firstPair.price  = firstPair.lastprice
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setText(firstPair.price)
                firstPair.mView!!.findViewById<EditText>(R.id.price_edit).setSelection(firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            }else
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
        }
        // The whole balance: calculatedpercentage equals dou100, and calculatedamount is dou100
        // divided by the price.
        firstPair.calculatedpercentage = 100 * dou100 / 100
        firstPair.calculatedamount = firstPair.calculatedpercentage!!.toDouble() / firstPair.price!!.toDouble()
        if (firstPair.selltag == 0) {
            buySellCheck.element = true
        } else {
            buySellCheck.element = false
        }
        // Unlike the 75% helper, this picks the branch from selltag itself; selltag 0 takes the
        // buy branch.
        if (buySellCheck.element) {
            if (firstPair.amount_length.equals("0")) {

                firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)

            } else {

                firstPair.formatedpercentttz = firstPair.commonclass!!.trimDecimals(firstPair.calculatedamount!!.toDouble(), firstPair.amount_length!!.toInt(), Locale.ENGLISH)

            }

            // BigDecimal(...).toPlainString() keeps the amount out of exponent form. It throws if
            // the trimmed text is not a decimal number.
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(BigDecimal(firstPair.formatedpercentttz!!).toPlainString())

            if (firstPair.toPrice.equals("INR")) {
                firstPair.formatedpercen = firstPair.commonclass!!.changeFiatFormat(firstPair.calculatedpercentage!!)
                // Lower the total by one step when it compares above the balance
                if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercen!!) < 0) {
                    firstPair.formatedpercen = (firstPair.formatedpercen!!.toDouble() - 0.01).toString()
                }
                // formatedpercen may now be a Double's text after the subtraction, and
                // changeFiatFormat formats it again for the box.
                firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.commonclass!!.changeFiatFormat(firstPair.formatedpercen!!.toDouble()))

            } else {
                firstPair.formatedpercen = firstPair.commonclass!!.cutDown8(firstPair.calculatedpercentage!!)
                // String.compareTo compares the two texts character by character, not as numbers.
                // A balance "0.5" against a total "0.50000001" is negative, because the shorter
                // text is a prefix, so 0.00000001 is taken off and the total becomes about 0.5.
                if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercen!!) < 0) {
                    firstPair.formatedpercen = (firstPair.formatedpercen!!.toDouble() - 0.00000001).toString()
                }
                // changeCryptoFormat formats the adjusted total for a non-INR quote.
                firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.commonclass!!.changeCryptoFormat(firstPair.formatedpercen!!.toDouble()))
            }

        } else {
            // Sell side: the amount box receives the balance text, and the total is that amount
            // times the price.
            if (firstPair.amount_length.equals("0")) {

                firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(dou100, firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            } else {
                firstPair.formatedpercenzz = firstPair.commonclass!!.trimDecimals(dou100, firstPair.amount_length!!.toInt(), Locale.ENGLISH)
            }

            if (firstPair.total_Balance!!.compareTo(firstPair.formatedpercenzz!!) < 0) {
                firstPair.formatedpercenzz = (firstPair.formatedpercenzz!!.toDouble() - 0.00000001).toString()
            }
            // totalBalance is the text read from balance_txt; toPlainString keeps it out of
            // exponent form.
            firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).setText(BigDecimal(firstPair.totalBalance!!).toPlainString())
            val amt_entered = firstPair.mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
            if (firstPair.selectedposition!!.equals("Market")) {
                firstPair.price = firstPair.lastprice
            } else {
                firstPair.price = firstPair.mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }
            // Total = whole coin balance × price: 0.5 at 40000 gives 20000.
            val total = amt_entered.toDouble() * firstPair.price!!.toDouble()
            if (firstPair.toPrice.equals("INR")) {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown2(total)
            } else {
                firstPair.selltotalformatedpercen = firstPair.commonclass!!.cutDown8(total)
            }
            firstPair.mView!!.findViewById<EditText>(R.id.total_edit).setText(firstPair.selltotalformatedpercen.toString())
        }

        // Highlights the 100% label and dims the rest.
        firstPair.mView!!.findViewById<TextView>(R.id.per100).setTextColor(firstPair.resources.getColor(R.color.colorPrimary))
        firstPair.mView!!.findViewById<TextView>(R.id.per50).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per75).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
        firstPair.mView!!.findViewById<TextView>(R.id.per25).setTextColor(firstPair.resources.getColor(R.color.colortransblack))
    }

    /**
     * 1 while the buy side is active, set by buyLayoutdata and cleared by sellLayoutData.
     * onViewCreated, the KBus handler and the row callbacks test it to decide whether to switch.
     */
    var buytag = 1

    /**
     * Copies the pair's settings from MarketTradeHomeFragment's static fields, fills the form and
     * wires the buttons. Everything runs in one try with an empty catch, so a null or malformed
     * static skips all remaining steps without notice, including clickEvents and the hints.
     */
    fun getIntentData() {
        try {
            // liq decides the socket and reload behaviour in handleSocketConnection, onResume and
            // getCliqSellPosition.
            liq = MarketTradeHomeFragment.liq
            lastprice = MarketTradeHomeFragment.last_Price
            fromPrice = MarketTradeHomeFragment.fromPrice
            toPrice = MarketTradeHomeFragment.toPrice
            changePercentage = MarketTradeHomeFragment.changeper
            pairs = MarketTradeHomeFragment.pairs
            makerFee = MarketTradeHomeFragment.makerFee
            takerFee = MarketTradeHomeFragment.takerFee
            amount_length = MarketTradeHomeFragment.amount_length
            price_length = MarketTradeHomeFragment.price_length

            // A null or non-numeric last_Price throws here, which ends the method through the
            // catch before the form is filled.
            finalprice = lastprice!!.toDouble()

            if (toPrice.equals("INR")) {
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            } else {
                if (price_length.equals("0")) {
                    lastPriceindecimal = commonclass!!.trimDecimals(lastprice!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                } else {
                    lastPriceindecimal = MarketTradeHomeFragment.last_Price
                }
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            }

            // Bundle keys: "lastprice" and "totalamount" prefill price and amount, "boolean" turns
            // the prefill on, and "changeTradetype" chooses the side.
            val arguments = arguments
            if (arguments != null) {
                buysellprice = arguments.getString("lastprice")
                choosenpriceamount = arguments.getString("totalamount")
                // A missing or non-numeric "totalamount" throws during trimming, and the catch
                // ends the method.
                formatedtotal = commonclass!!.trimDecimals(choosenpriceamount!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                checkvalue = arguments.getBoolean("boolean")
                changeTradetype = arguments.getBoolean("changeTradetype")

                if (checkvalue!!) {
                    setLimitData(buysellprice!!, formatedtotal!!)
                    // setLimitData writes the boxes before its editText_Listeners call attaches
                    // any watcher on this first pass, so the total is computed here by hand:
                    // amount 2 × price 50 = 100, formatted by cutDown2 for INR or cutDown8
                    // otherwise.
                    val d: Double = (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble()) * (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble())

                    if (toPrice.equals("INR")) {
                        totalindecimal = commonclass!!.cutDown2(d)
                    } else {
                        totalindecimal = commonclass!!.cutDown8(d)
                    }
                    mView!!.findViewById<EditText>(R.id.total_edit).setText(totalindecimal.toString())
                    // true opens the sell side and false the buy side; both calls load the balance
                    // when the user is logged in.
                    if (changeTradetype!!) {
                        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                        }
                        sellLayoutData(false)
                    } else {
                        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                        }
                        buyLayoutdata(true)
                    }
                }
            } else {
                // With no arguments, the balance label shows the quote symbol, the currency a buy
                // spends, and the price box starts at the last price with an empty amount.
                mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(toPrice)
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                }
                setLimitData(lastPriceindecimal!!, "")
            }

            // A change of zero or more colours the current price green, and a negative change
            // colours it app_red. The text is the static lastPrice trimmed to price_length.
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                val view = mView!!.findViewById<TextView>(R.id.color_price)
                view!!.setText(commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
                mView!!.findViewById<TextView>(R.id.color_price)!!.setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol).setText(MarketTradeHomeFragment.toPrice)
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!.setTextColor(resources.getColor(R.color.green))
            } else {
                val view = mView!!.findViewById<TextView>(R.id.color_price)
                view!!.setText(commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(), Locale.ENGLISH))
                mView!!.findViewById<TextView>(R.id.color_price)!!.setTextColor(resources.getColor(R.color.app_red))
                mView!!.findViewById<TextView>(R.id.color_price_symbol).setText(MarketTradeHomeFragment.toPrice)
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!.setTextColor(resources.getColor(R.color.app_red))
            }

            // Wires the buttons only after the form is filled, so an exception earlier in this
            // method leaves them without listeners.
            clickEvents()
            // Hints name the quote currency for price, total and stop price, and the base currency
            // for amount.
            mView!!.findViewById<EditText>(R.id.price_edit).setHint("Price (" + toPrice + ")")
            mView!!.findViewById<EditText>(R.id.amount_editz).setHint("Amount (" + fromPrice + ")")
            mView!!.findViewById<EditText>(R.id.total_edit).setHint("Total (" + toPrice + ")")
            mView!!.findViewById<EditText>(R.id.stopprice_edit).setHint("Stop Price (" + toPrice + ")")
            mView!!.findViewById<TextView>(R.id.orderbook_price_txt).setText("Price \n(" + toPrice + ")")
            mView!!.findViewById<TextView>(R.id.orderbook_amount_txt).setText("Amount \n(" + fromPrice + ")")

        } catch (e: Exception) {

        }
    }

    /**
     * Switches the form to the buy side: buytag 1 and selltag 0, the button labelled and tinted
     * for buying when logged in, the balance label set to the quote currency, the percent labels
     * dimmed, and the balance fetched.
     */
    fun buyLayoutdata(tradetype: Boolean) {
        buytag = 1
        selltag = 0
        Log.d("buyLayoutdataxyz","Tagbuy"+buytag)
        Log.d("buyLayoutdataxyz","SellTag"+selltag)
        // Logged-out users keep a Login label, which the click listener routes to LoginActivity.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<Button>(R.id.buy).setText(getString(R.string.buy))
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = requireContext().resources.getColorStateList(R.color.app_green)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = requireContext().resources.getColorStateList(R.color.home_sel_txt_col)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.sameblack))
        }

        Log.d("buyLayoutdataxyz", "coin_balance")
        // Buying spends the quote currency, so its symbol labels the balance that tradeWallet_Api
        // writes.
        mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(toPrice)
        mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))

        // Logged-out users skip the balance request, so balance_txt keeps whatever the caller left
        // in it.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            tradeWallet_Api()
        }
    }

    /**
     * Mirror of buyLayoutdata for the sell side: selltag 1, buytag 0, a red Sell button, and the
     * balance labelled with the base currency. context!! throws if the fragment is detached.
     */
    fun sellLayoutData(tradetype: Boolean) {
        selltag = 1
        buytag = 0
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<Button>(R.id.buy).setText(getString(R.string.sell))
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = context!!.resources.getColorStateList(R.color.app_red)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.samewhite))
        } else {
            mView!!.findViewById<Button>(R.id.buy).setText("Login")
            mView!!.findViewById<Button>(R.id.buy).backgroundTintList = context!!.resources.getColorStateList(R.color.home_sel_txt_col)
            mView!!.findViewById<Button>(R.id.buy).setTextColor(requireContext().resources.getColorStateList(R.color.sameblack))
        }
        mView!!.findViewById<TextView>(R.id.coin_balance_name).setText(fromPrice)

        // The balance request is sent before the percent labels are dimmed; its response arrives
        // later on the main thread and may enable them.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            tradeWallet_Api()
        }
        mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
    }

    /**
     * Hides the keyboard using the given view's window token; it does nothing when no input method
     * is shown for that window.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    /**
     * Handler created with the fragment and bound to the looper of the creating thread. The
     * steppers post their repeating runnables on it.
     */
    private val mHandler: Handler = Handler()

    /**
     * 1 while the sell side is active; set by sellLayoutData and cleared by buyLayoutdata.
     */
    var selltag: Int = 0

    /**
     * Wires the form's controls. getIntentData calls this after copying the pair data, and every
     * listener looks up mView when its event fires.
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun clickEvents() {
        // Taps on the pager, the layouts and the tabs hide the keyboard.
        mView!!.findViewById<ViewPager>(R.id.trade_viewpager).setOnClickListener {
            hideSoftKeyboard(
                requireActivity(), mView!!
            )
        }
        mView!!.findViewById<ConstraintLayout>(R.id.new_cons).setOnClickListener {
            hideSoftKeyboard(
                requireActivity(), mView!!
            )
        }
        mView!!.findViewById<ConstraintLayout>(R.id.trade_bottom_lay).setOnClickListener {
            hideSoftKeyboard(
                requireActivity(), mView!!
            )
        }

        mView!!.findViewById<TabLayout>(R.id.trade_tab).setOnClickListener {
            hideSoftKeyboard(
                requireActivity(), mView!!
            )
        }

        // The Buy/Sell button shrinks on press. Its click validates and places the order for
        // logged-in users and opens LoginActivity for everyone else.
        PushDownAnim.setPushDownAnimTo(mView!!.findViewById<Button>(R.id.buy)).setScale(1, 15.0f)
            .setDurationPush(50).setDurationRelease(125).setOnClickListener {
                // Login is checked at click time, so logging in elsewhere takes effect without
                // rebuilding the view.
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                    trade_validation()
                } else {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
            }

        // Switches to sell only from the buy side. balance_txt is cleared until tradeWallet_Api
        // writes the new side's balance.
        mView!!.findViewById<TextView>(R.id.sellTittle).setOnClickListener {
            disableScale()
            if (selltag == 0) {
                if (sharedPref!!.getloginstatus("loginstatus").equals("true") && mView!!.findViewById<TextView>(
                        R.id.sellTittle
                    ).isClickable
                ) {
                    Log.d("Tradefundsresponzz", "selltrue true")
                }
                mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setBackgroundColor(requireContext().resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setTextColor(requireContext().resources.getColor(R.color.notverify))
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setBackgroundResource(R.drawable.sell_curve_binance)
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setTextColor(requireContext().resources.getColor(R.color.samewhite))

                // settag follows the side before sellLayoutData resets the tags and reloads the
                // balance.
                settag = 1
                sellLayoutData(false)

            }
        }
        mView!!.findViewById<TextView>(R.id.buytext).setOnClickListener {
            disableScale()
            if (buytag == 0) {
                if (sharedPref!!.getloginstatus("loginstatus").equals("true") && mView!!.findViewById<TextView>(
                        R.id.buytext
                    ).isClickable
                ) {
                    Log.d("Tradefundsresponzz", "buytrue true")
                }
                mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setBackgroundResource(R.drawable.buy_curve_binance)
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setTextColor(requireContext().resources.getColor(R.color.samewhite))
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setBackgroundColor(requireContext().resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setTextColor(requireContext().resources.getColor(R.color.notverify))

                settag = 0
                buyLayoutdata(true)
            }
        }

        mView!!.findViewById<ConstraintLayout>(R.id.stopriceminus)
            .setOnClickListener {
                // The stop steppers refuse to move when formatedbalance is exactly "0.00" or
                // "0.00000000"; any other text, including null, lets them run.
                if (formatedbalance.equals("0.00")) {
                    Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()
                } else if (formatedbalance.equals("0.00000000")) {
                    Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()
                } else {
                    // An empty stop-price box is seeded with a zero of the quote's precision
                    // instead of being stepped.
                    if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().length != 0) {
                        if (toPrice.equals("INR")) {
                            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
                                    .toDouble() > 0
                            ) {
                                // Steps from finalstopprice, which the stop-price watcher keeps
                                // equal to the box; a value of 0 or below is left alone. Example:
                                // 10.00 becomes 9.99.
                                finalstopprice = finalstopprice!! - 0.01
                                mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                    .setText(commonclass!!.changeFiatFormat(finalstopprice!!))
                            }
                        } else {
                            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
                                    .toDouble() > 0
                            ) {
                                // Non-INR quotes step by 0.00000001 and show eight decimals, so
                                // 0.00000150 becomes 0.00000149.
                                finalstopprice = finalstopprice!! - 0.00000001
                                val formate = DecimalFormat("0.00000000")
                                mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                    .setText(formate.format(finalstopprice!!))
                            }
                        }

                    } else {
                        if (toPrice.equals("INR")) {
                            view!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText("0.00")
                        } else {
                            view!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText("0.00000000")
                        }
                    }
                }
            }

        // Add mirrors minus without the zero check. An empty box starts at one step, "0.01" or
        // "0.00000001".
        mView!!.findViewById<ConstraintLayout>(R.id.stopriceadd)
            .setOnClickListener {
                if (formatedbalance.equals("0.00")) {
                    Toast.makeText(requireContext(), R.string.insufficientbalance, Toast.LENGTH_SHORT)
                        .show()
                } else if (formatedbalance.equals("0.00000000")) {
                    Toast.makeText(requireContext(), R.string.insufficientbalance, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().length != 0) {
                        if (toPrice.equals("INR")) {
                            // Writing the formatted value runs the stop-price watcher, which
                            // stores it back into finalstopprice.
                            finalstopprice = finalstopprice!! + 0.01
                            mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(commonclass!!.changeFiatFormat(finalstopprice!!))
                        } else {
                            finalstopprice = finalstopprice!! + 0.00000001
                            val formate = DecimalFormat("0.00000000")
                            mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(formate.format(finalstopprice!!))

                        }
                    } else {
                        if (toPrice.equals("INR")) {
                            view!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText("0.01")
                        } else {
                            view!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText("0.00000001")
                        }
                    }
                }
            }

        // Holding a stepper keeps posting the repeating runnable until the touch ends
        mView!!.findViewById<ConstraintLayout>(R.id.priceadd)
            .setOnTouchListener { v, event ->
                isAddingPrice = true
                // ACTION_DOWN starts the repeating stepper at once, and ACTION_UP or ACTION_CANCEL
                // removes it. Returning true consumes the touch, so no click listener on this view
                // fires.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mHandler.post(addOrMinusPriceValues)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mHandler.removeCallbacks(
                        addOrMinusPriceValues
                    )
                }
                true
            }

        // priceminus shares the same runnable with isAddingPrice false. Each touch sets the flag
        // before acting, so the button touched last decides the direction.
        mView!!.findViewById<ConstraintLayout>(R.id.priceminus)
            .setOnTouchListener { v, event ->
                isAddingPrice = false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mHandler.post(addOrMinusPriceValues)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mHandler.removeCallbacks(
                        addOrMinusPriceValues
                    )
                }
                true
            }
        // Amount steppers work the same way through addOrMinusAmountValues and isAddingAmount.
        mView!!.findViewById<ConstraintLayout>(R.id.amountminus)
            .setOnTouchListener { v, event ->
                isAddingAmount = false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mHandler.post(addOrMinusAmountValues)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mHandler.removeCallbacks(
                        addOrMinusAmountValues
                    )
                }
                true
            }

        mView!!.findViewById<ConstraintLayout>(R.id.amountadd)
            .setOnTouchListener { v, event ->
                isAddingAmount = true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mHandler.post(addOrMinusAmountValues)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mHandler.removeCallbacks(
                        addOrMinusAmountValues
                    )
                }
                true
            }
        // Despite the view id, this steps the amount box by one whole unit, so "2.5" becomes
        // "3.5". The text comes from Double's text form, and focus is requested first so the
        // amount watcher recomputes the total.
        mView!!.findViewById<ConstraintLayout>(R.id.totaladd).setOnClickListener {
            try {
                mView!!.findViewById<EditText>(R.id.amount_editz).requestFocus()
                if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().length != 0) {
                    finalamount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                        .toDouble()
                    amountadd = 1.00
                    finalamount = finalamount?.plus(amountadd!!)
                    mView!!.findViewById<EditText>(R.id.amount_editz)
                        .setText(finalamount.toString())
                    mView!!.findViewById<EditText>(R.id.amount_editz)
                        .setSelection(mView!!.findViewById<EditText>(R.id.amount_editz).text.length)
                } else {
                    // An empty amount starts at one: "1" when the pair allows no amount decimals,
                    // otherwise "1.0".
                    amountadd = 1.00

                    if (amount_length.equals("0")) {
                        mView!!.findViewById<EditText>(R.id.amount_editz)
                            .setText("1")
                    } else {
                        mView!!.findViewById<EditText>(R.id.amount_editz)
                            .setText("" + amountadd)
                    }
                    mView!!.findViewById<EditText>(R.id.amount_editz)
                        .setSelection(mView!!.findViewById<EditText>(R.id.amount_editz).text.length)
                }
            } catch (E: Exception) {
                Toast(requireContext()).showCustomToast(
                    "Please enter the valid number", requireActivity()
                )
            }
        }

        mView!!.findViewById<ConstraintLayout>(R.id.totalminus)
            .setOnClickListener {
                try {
                    mView!!.findViewById<EditText>(R.id.amount_editz).requestFocus()

                    // Only a positive amount is stepped down; "0" and negative text are left as
                    // they are.
                    if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().length != 0) {
                        finalamount =
                            mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble()

                        if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble() > 0
                        ) {
                            finalamount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble()
                            // Minus subtracts one whole unit, not going below zero, and formats to 8 decimals
                            // whatever the quote. For example, 2.5 shows as "1.50000000".
                            finalamount = maxOf(finalamount!! - 1, 0.0)
                            val formate = DecimalFormat("0.00000000", DecimalFormatSymbols(Locale.ENGLISH))
                            mView!!.findViewById<EditText>(R.id.amount_editz)
                                .setText(formate.format(finalamount!!))
                        }
                    } else {
                        // An empty box shows a zero in the quote's precision instead of being
                        // stepped.
                        if (toPrice.equals("INR")) {
                            view!!.findViewById<EditText>(R.id.amount_editz)
                                .setText("0.00")
                        } else {
                            view!!.findViewById<EditText>(R.id.amount_editz)
                                .setText("0.00000000")
                        }
                    }
                } catch (E: Exception) {
                    Toast(requireContext()).showCustomToast(
                        "Please enter the valid number", requireActivity()
                    )
                }
            }

    }

    /**
     * Side marker kept with the tags: 0 when the buy side is selected, 1 for sell.
     */
    var settag:Int?=null

    /**
     * Selects the buy side from outside without checking the current side, so it always clears the
     * balance text and reloads it.
     */
    fun selectBuy(){
        disableScale()
        mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
        mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
        mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))

        mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))

        settag=0
        buyLayoutdata(true)
    }

    /**
     * Selects the sell side the same way, always clearing and reloading the balance.
     */
    fun selectSell(){
        disableScale()
        mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
        mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))

        mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
        mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))

        settag=1
        sellLayoutData(false)
    }

    /**
     * Fills price and amount, then attaches the text watchers. On the first call the writes happen
     * before any watcher exists, so no total is computed from them.
     */
    fun setLimitData(lastprice: String, amount: String) {
        mView!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
        mView!!.findViewById<EditText>(R.id.amount_editz).setText(amount)
        editText_Listeners()
    }

    // Wires the text watchers of the amount, total, stop price and price inputs: they cap the
    // number of decimals, normalize a leading "." or "0<digit>", reset invalid values and keep
    // the amount and total in sync with the price.
        fun editText_Listeners() {
        // Keeps the amount within amount_length decimals. Each extra digit is cut one at a time,
        // and the setText call runs this watcher again until the text fits, so with amount_length
        // 4, "1.23456" ends as "1.2345".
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
                    if (baseamount_length.toDouble() > amount_length!!.toDouble()) {
                        mView!!.amount_editz.setText(
                            mView!!.amount_editz.text.toString().substring(
                                0, mView!!.amount_editz.text.toString().length - 1
                            )
                        )
                        mView!!.amount_editz.setSelection(mView!!.amount_editz.text.length)
                    }
                }
                // A pair with no amount decimals gets every "." removed, so "12." becomes "12".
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

            // Normalizes and recomputes only while the amount box has focus, so amounts written by
            // the total watcher do not write the total back. The percent labels are dimmed on
            // every change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    if (mView!!.amount_editz.hasFocus()) {
                        val value: String =
                            view!!.amount_editz.text.toString()
                        // A leading "." becomes "0.", and a leading zero before a digit keeps that
                        // digit alone and drops the rest of the text: "012" becomes "1" and "05.5"
                        // becomes "5".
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
                            // amount × price is trimmed to price_length decimals, for example 0.5
                            // × 40000 = 20000. An empty price box throws NumberFormatException
                            // here, and the catch leaves the total unchanged.
                            pricevalue = mView!!.price_edit.text.toString().toDouble()
                            total = amount!!.toDouble() * pricevalue!!
                            val s1: String = commonclass!!.trimDecimals(
                                total!!,
                                MarketTradeHomeFragment.price_length!!.toInt(),
                                Locale.ENGLISH
                            )
                            // Text in exponent form, such as "1.0E-5", is rewritten through
                            // BigDecimal.toPlainString as "0.000010".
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
                        // finalamount follows the typed text, and an empty box clears the total.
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
                // Any edit, including one made by a stepper or a percent label, dims the four
                // percent labels. A percent click recolours its own label after writing the
                // amount, so its highlight survives.
                mView!!.per25.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per50.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per75.setTextColor(resources.getColor(R.color.colortransblack))
                mView!!.per100.setTextColor(resources.getColor(R.color.colortransblack))
            }
        })

        // Caps the total's decimals to price_length by dropping the last character until the text
        // fits. The INR and non-INR branches apply the same rule.
        mView!!.total_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(aftertext: Editable?) {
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

            // Leading-zero normalization runs on every change, not only under focus. The amount is
            // derived only while the total box has focus.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val value: String =
                        view!!.total_edit.text.toString()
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

                    if (mView!!.total_edit.hasFocus()) {
                        if (s != null && s.isNotEmpty()) {
                            finaltotal = s.toString().toDouble()
                            // amount = total / price, trimmed to amount_length: a total of 100 at
                            // price 40 gives 2.5. An empty price throws and the catch leaves the
                            // amount as it was, while a zero price makes the quotient Infinity.
                            val d = finaltotal / mView!!.price_edit.text.toString()
                                .toDouble()
                            val stringValue: String = commonclass!!.trimDecimals(
                                d,
                                amount_length!!.toInt(),
                                Locale.ENGLISH
                            )
                            val string = BigDecimal(stringValue).toPlainString()
                                .toString()
                            mView!!.amount_editz.setText(string)
                        } else {
                            // Clearing the focused total writes "0", which runs this watcher again
                            // and recomputes the amount from a total of 0.
                            mView!!.total_edit.setText("0")
                            view!!.total_edit.setSelection(view!!.total_edit.text.toString().length)
                        }
                    }
                    // An amount box holding one of these non-numeric texts is reset to "0".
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

        // Stop-price watcher: caps decimals to price_length like the price box, normalizes a
        // leading "." and a doubled "..", and copies each numeric value into finalstopprice for
        // the steppers.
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
                    // A doubled "." collapses to one, so "1..5" becomes "1.5".
                    if (s.toString().contains("..")) {
                        value = s.toString().replace("..", ".")
                        view!!.stopprice_edit.setText(value)
                    }
                    // Text that is not a number throws here, and the catch leaves finalstopprice
                    // at its earlier value.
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
        // Price watcher: caps decimals to price_length, normalizes a leading "." and "0<digit>"
        // like the amount box, and recomputes the total on every change, whether the price was
        // typed, stepped or set by a book pick.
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
                    // finalprice tracks the text. With an amount present, the total becomes price
                    // × amount, for example 40.5 × 2 = 81.0, passed to cutDown2 for INR or
                    // cutDown8 otherwise.
                    if (s != null && !s.isEmpty()) {
                        finalprice = s.toString().toDouble()
                        if (!mView!!.amount_editz.text
                                .isNullOrEmpty()
                        ) {
                            amount = mView!!.amount_editz.text.toString()
                            pricevalue = mView!!.price_edit.text.toString().toDouble()
                            total = pricevalue!! * amount!!.toDouble()
                            val s : String = if(toPrice.equals("INR"))
                                commonclass!!.cutDown2(total!!)
                            else
                                commonclass!!.cutDown8(total!!)
                            mView!!.total_edit.setText(s)
                        }
                    }
                    // Clearing the price clears the total as well and leaves the amount.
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

    /**
     * Checks the form for the selected order type and calls placeOrder once every check passes;
     * the first failing check shows its toast. Only the Limit branch sits in a try, so a
     * non-numeric value in the Market or Stop Limit branch throws out of this method.
     */
    fun trade_validation() {
        if (selectedposition == "Limit") {
            try {
                // A null min_trade_amount throws on the !! and lands in the catch, which shows the
                // valid-number toast. An empty one becomes "0.0".
                if (MarketTradeHomeFragment.min_trade_amount!!.isNullOrEmpty()) {
                    MarketTradeHomeFragment.min_trade_amount="0.0"
                }
                // Order of checks: price present, amount present, price above 0, amount above 0,
                // then a non-empty positive balance in balance_txt.
                if (mView!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()) {

                    Toast(requireContext()).showCustomToast("Price should not be empty",requireActivity())

                } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                    Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
                } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.lastpriceminiumamount),requireActivity())
                } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
                } else if (mView!!.findViewById<TextView>(R.id.balance_txt).text.isEmpty()) {
                    Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
                } else if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() <= 0) {
                    Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
                }

                else {
                    // placeOrder chooses buy or sell from the button label.
                    placeOrder("limit")

                }
            } catch (e: Exception) {
                // Any parse failure in the Limit checks, such as a lone "." in a box, ends here.
                Toast(requireContext()).showCustomToast("Please enter the valid number",requireActivity())
            }

        }

        // Market orders need no price: only the amount is checked, and the balance test compares
        // formatedbalance with "0.00000000" instead of reading balance_txt.
        if (selectedposition == "Market") {

            if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
            }

            else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
            }
            else if (formatedbalance=="0.00000000") {
                Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
            }
            else {
                placeOrder("market")
            }
        }
        // Stop Limit checks the stop price, price and amount for presence first, then each for
        // being above zero, in that order.
        if (selectedposition == "Stop Limit") {

            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.isEmpty()) {
                Toast(requireContext()).showCustomToast(getString(R.string.stopamount_alert),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Price should not be empty",requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.isEmpty()) {
                Toast(requireContext()).showCustomToast("Amount should not be empty",requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.stopminiumamount),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.lastpriceminiumamount),requireActivity())
            } else if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().toDouble() <= 0) {
                Toast(requireContext()).showCustomToast(getString(R.string.miniumamount),requireActivity())
            }
            else if (formatedbalance=="0.00000000") {
                Toast(requireContext()).showCustomToast(getString(R.string.insufficientbalance),requireActivity())
            }
            else {
                placeOrder("stopprice")

            }
        }
    }

    /**
     * The side comes from the button text: exactly "BUY" sends a buy, and any other text, such as
     * the sell label, sends a sell. buyLayoutdata labels the button with R.string.buy, so a buy
     * goes out from there only if that string reads "BUY".
     */
    fun placeOrder(type: String) {
        if (mView!!.findViewById<Button>(R.id.buy).text.toString() == "BUY") {
            placeOrderAPI("buy")
        } else {
            placeOrderAPI("sell")
        }

    }

    /**
     * Sends the order through the Retrofit placeOrder call with the loader dialog shown. The
     * callbacks close the loader, re-enable the button and report the result.
     */
    fun placeOrderAPI(type: String) {

        try {
            commonclass!!.loaderViewdd(requireContext())

            var key:String? = null
            // Maps the spinner text to the API order type; "stop limit" loses its space below and
            // goes out as "stoplimit".
            if (selectedposition == "Limit") {
                key = "limit"
            }
            if (selectedposition == "Market") {
                key = "market"
            }
            if (selectedposition == "Stop Limit") {
                key = "stop limit"
            }

            // Market orders carry this.lastprice, since the local val shadows the field; other
            // types carry the price box text as typed.
            val lastprice = if(key.toString() == "market") {
                this.lastprice
            }else{
                mView!!.findViewById<EditText>(R.id.price_edit).text.toString()
            }

            // Token lifetime passed to getJToken, 50000 when nothing is stored
            val key1: Int
            // A stored "an_ex_t" value that is not an integer throws in toInt, and the outer catch
            // then drops the order.
            if(sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()){
                key1 = 50000
            }else{
                key1 = sharedPref!!.getPreferenz("an_ex_t")!!.toInt()
            }

            // The pair goes out with '/' replaced by '_', so "BTC/INR" is sent as "BTC_INR".
            // USER_ID, the token and liq are asserted non-null, and a null throws before the
            // request is queued.
            Commonclass().reactbase()!!.placeOrder(
                token = commonclass!!.getJToken(key1),
                brandname = "android",
                USER_ID = sharedPref!!.getID("loginId")!!,
                AUTH_TOKEN = sharedPref!!.getToken("token")!!,
                pairs = pairs!!.replace("/", "_"),
                type = type,
                ordertype = key.toString().replace(" ", ""),
                amount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString(),
                price =lastprice!!,
                apikey = "api",
                source = "android",
                liq = liq!!
            ).enqueue(object : Callback<ResponseBody> {
                // A 2xx body is read once with string(); other statuses close the loader.
                override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {

                            // string() consumes the body, so it is read only once. A null body
                            // fails the !!, and the catch closes the loader.
                            val responseData = response.body()?.string()
                            val resObj = JSONObject(responseData!!)

                            Log.d("placeOrder", resObj.toString())
                            mView!!.findViewById<Button>(R.id.buy).isEnabled = true
                            mView!!.findViewById<Button>(R.id.buy).isClickable = true
                            mView!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
                            mView!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
                            val status: String = resObj.getString("status")
                            val message: String = resObj.getString("message")
                            // status arrives as a string, and only "true" counts as success.
                            // Success clears amount and total; anything else shows the server's
                            // message.
                            if (status == "true") {
                                mView!!.findViewById<EditText>(R.id.total_edit).clearFocus()
                                mView!!.findViewById<EditText>(R.id.amount_editz).clearFocus()
                                mView!!.findViewById<EditText>(R.id.amount_editz).setText("")
                                mView!!.findViewById<EditText>(R.id.total_edit).setText("")
                                Toast(requireContext()).showCustomToast(getString(R.string.orderplaced),requireActivity())
                            } else {
                                Toast(requireContext()).showCustomToast(message,requireActivity())

                            }
                            commonclass!!.clossDialogue(requireContext())
                        } catch (e: Exception) {
                            commonclass!!.clossDialogue(requireContext())
                        }

                    } else {
                        // Non-2xx responses close the loader and show a generic retry message.
                        try {
                            mView!!.findViewById<Button>(R.id.buy).isEnabled = true
                            mView!!.findViewById<Button>(R.id.buy).isClickable = true
                            commonclass!!.clossDialogue(requireContext())
                            Toast(requireContext()).showCustomToast("Unable to place the order, please try again", requireActivity())
                        } catch (e: Exception) {
                        }
                    }
                }

                // Network failures only close the loader and re-enable the button; no message is
                // shown.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    try {

                        mView!!.findViewById<Button>(R.id.buy).isEnabled = true
                        mView!!.findViewById<Button>(R.id.buy).isClickable = true
                        commonclass!!.clossDialogue(requireContext())
                    } catch (e: Exception) {
                    }

                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Updates the first tab's label with the open-order count for logged-in users only. The tab
     * must already exist, which loadTabViewpager ensures.
     */
    fun updateOpenCount(count: Int) {
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            (mView!!.findViewById(R.id.trade_tab) as TabLayout).getTabAt(0)!!.text =
                "Open Orders ($count)"
        }
    }

    /**
     * Adds the Open Orders and Funds tabs and binds them to the pager both ways: a tab selection
     * moves the pager, and the page listener moves the tab selection.
     */
    fun loadTabViewpager() {
        /*For Switching Between the Tabs and Fragment*/
        mView!!.findViewById<TabLayout>(R.id.trade_tab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    mView!!.findViewById<ViewPager?>(R.id.trade_viewpager)!!.currentItem = tab!!.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        /* Add tabs on TabLayout (Open Orders, Funds)*/
        if (sharedPref!!.getloginstatus("loginstatus") == "true") {
            // Logged-in users see a count in the first tab's label, starting at 0, which
            // updateOpenCount replaces.
            this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
                .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Open Orders (0)"))
        } else {
            this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
                .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Open Orders"))
        }
        this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!
            .addTab(mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.newTab().setText("Funds"))
        this.mView!!.findViewById<TabLayout>(R.id.trade_tab)!!.tabGravity =
            TabLayout.GRAVITY_FILL
        // The adapter receives the tab count, two, and the child fragment manager, so its pages
        // belong to this fragment.
        var adapter = Trade_Viewpager_Adapter(requireContext(), childFragmentManager,
                this.mView?.findViewById<TabLayout>(R.id.trade_tab)!!.tabCount)
        this.mView!!.findViewById<ViewPager>(R.id.trade_viewpager).adapter = adapter
        //keep the selected tab in sync when swiping the pager
        this.mView!!.findViewById<ViewPager>(R.id.trade_viewpager)!!.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(this.mView!!.findViewById(R.id.trade_tab)))

    }

    /**
     * Refreshes the current price label from the static lastPrice and colours it green or Darkred
     * by the sign of changeper; getIntentData uses app_red for the negative case.
     */
    fun setLastPrice(){
        try {
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.green))
            } else {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
            }
            if (MarketTradeHomeFragment.changeper!! >= 0.0) {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.green))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.green))
            } else {
                mView!!.findViewById<TextView>(R.id.color_price)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
                mView!!.findViewById<TextView>(R.id.color_price_symbol)!!
                    .setTextColor(resources.getColor(R.color.Darkred))
            }
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
        }catch (e:Exception){
            // If formatting or colouring fails, the label text is set once more outside the try.
            mView!!.findViewById<TextView>(R.id.color_price)!!.text =
                commonclass!!.trimDecimals(MarketTradeHomeFragment.lastPrice!!.toDouble(), MarketTradeHomeFragment.price_length!!.toInt(),Locale.ENGLISH)
        }
    }

    /**
     * Binds tradetypeslist to the order-type spinner and shows the input rows that each type
     * needs.
     */
    fun loadSpinner() {
        try {
            val arrayadapter: ArrayAdapter<String> = ArrayAdapter(
                requireContext(),
                R.layout.trade_spinner_txt,
                R.id.trade_tv_spinner,
                tradetypeslist
            )
            // The item and drop-down layouts come from the app's own spinner layouts.
            arrayadapter.setDropDownViewResource(R.layout.trade_dropdown_spinner)
            mView!!.findViewById<Spinner>(R.id.tradetypespinner).adapter = arrayadapter
            mView!!.findViewById<Spinner>(R.id.tradetypespinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The spinner reports its initial item when first laid out, so the
                        // visibility below is also set for the default type. Limit shows the price
                        // row only, Stop Limit adds the stop row, and Market hides both.
                        selectedposition = parent.getItemAtPosition(position).toString()
                        if (selectedposition == "Limit") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.GONE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.VISIBLE
                        } else if (selectedposition == "Stop Limit") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.VISIBLE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.VISIBLE
                        } else if (selectedposition == "Market") {
                            mView!!.findViewById<ConstraintLayout>(R.id.stopricedata).visibility = View.GONE
                            mView!!.findViewById<ConstraintLayout>(R.id.pricedata).visibility = View.GONE
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
        } catch (e: Exception) {
        }
    }
    /**
     * Clears both order-book lists, stops the poll, and drops the KBus subscription made in
     * onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d("MTR", "onDestroy TRADE")
        // The lists are created in onCreateView; the !! asserts that view creation ran for this
        // fragment.
        tradeorderBuylist!!.clear()
        tradeorderSelllist!!.clear()
        removeHandler1()
        KBus.unsubscribe(this)
    }
    override fun onStart() {
        super.onStart()
    }
    /**
     * Buy-adapter callback: copies the row's quantity and price into the limit and stop-limit
     * fields of both forms. Lookups for ids missing from this layout return null and are skipped
     * by ?., and the total fields receive the price text.
     */
    override fun getPosition(pos: Int, fiat: String) {
         mView?.findViewById<TextView>(R.id.limit_quantity_edt)?.setText(tradeorderBuylist!!.get(pos).p_single_quantity)
        mView?.findViewById<TextView>(R.id.limit_price_edt)?.setText(tradeorderBuylist!!.get(pos).buyorder_price)
        mView?.findViewById<TextView>(R.id.limit_total_edt)?.setText(tradeorderBuylist!!.get(pos).buyorder_price)
        mView?.findViewById<TextView>(R.id.stopquantity_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_quantity_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.limit_price_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_total_edtsell)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimit_quantity_edt)?.setText(
            tradeorderBuylist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edt)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edt)?.setText(
            tradeorderBuylist!!.get(pos).buyorder_price
        )
    }
    /**
     * Sell-adapter callback: copies the sell row into the stop-limit and limit fields. An index
     * beyond tradeorderSelllist throws IndexOutOfBoundsException.
     */
    override fun getPosition1(pos: Int, fiat: String) {
        mView?.findViewById<TextView>(R.id.stopquantity_edt)?.setText(
            tradeorderSelllist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.stoplimit_price_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
        mView?.findViewById<TextView>(R.id.stoplimittotal_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
        mView?.findViewById<TextView>(R.id.limit_quantity_edt)?.setText(
            tradeorderSelllist!!.get(pos).p_single_quantity
        )
        mView?.findViewById<TextView>(R.id.limit_price_edt)?.setText(
            tradeorderSelllist!!.get(pos).sellorder_price
        )
    }
    /**
     * Shows a short toast with the custom layout, centred and 40 pixels down.
     */
    public fun Toast.showCustomToast(
        message: String,
        activity: Activity
    ) {
        val inflater = activity.layoutInflater
        // The layout is inflated with the activity's toast_container as root when that view exists
        // in the activity.
        val layout: View = inflater.inflate(
            R.layout.custom_toast_layout,
            activity.findViewById(R.id.toast_container)
        )
        val text = layout.findViewById<TextView>(R.id.toast_text)
        text.text = message
        setGravity(Gravity.CENTER, 0, 40)
        duration = Toast.LENGTH_SHORT
        view = layout
        show()
    }
    // The step runnables call it with the toast as first argument.
    @JvmName("showCustomToastOf") fun showCustomToast(toast: Toast, message: String, activity: Activity) = toast.showCustomToast(message, activity)
    // The request headers read these Java-style; the properties stay public for other classes.
    @JvmName("sharedPrefOf") fun getSharedPref(): SharedPreference? = sharedPref
    @JvmName("commonclassOf") fun getCommonclass(): Commonclass? = commonclass
    /**
     * Shows a non-cancellable alert whose title and content come from stored user info. OK stores
     * "0" under "local_tds_status" and dismisses it.
     */
    fun trade_alert_popup(){
        try {
            val dialog = Dialog(requireContext())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.trade_alert)
            val window: Window? = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            val window1: Window = dialog.window!!
            window1.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            dialog.show()
            val trade_alert_title = dialog.findViewById<TextView>(R.id.trade_alert_title)
            val trade_alert_content = dialog.findViewById<TextView>(R.id.trade_alert_content)
            val trade_alert_okbtn = dialog.findViewById<TextView>(R.id.trade_alert_okbtn)
            trade_alert_title.text = sharedPref!!.getuserinfo("u_trade_notification_title")
            trade_alert_content.text = sharedPref!!.getuserinfo("u_trade_notification_content")
            trade_alert_okbtn.setOnClickListener {
                sharedPref!!.setuserinfo("local_tds_status", "0")
                dialog.dismiss()
            }
        }catch (e:Exception){

        }
    }
    /**
     * Refreshes both book adapters; a null adapter throws, and the error is only logged.
     */
    fun notifyAdapters(){
        try {
            marketTradeAdapterbuy!!.notifyDataSetChanged()
            marketTradeAdaptersell!!.notifyDataSetChanged()
        }catch (e:Exception){
            Log.d("notifyAdapterszxzxz",e.toString())
        }
    }

    // Requests the order book and fills the buy and sell lists and adapters.
    fun liq2OrderBook(type: String) {
        // type "1" shows the loading images and switches types to "0", so later polls run without
        // them.
        if (type == "1") {
            types = "0"
            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
            Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.sell_loader))
            Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.buy_loader));
        }
        // Request body: the pair with '/' replaced by '_', the liquidity name, and liq 2.
        val jsonObject = JSONObject()

        jsonObject.put("pair", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        jsonObject.put("liqname", MarketTradeHomeFragment.liqname!!)
        jsonObject.put("liq", 2)
        val jsonobj: String = jsonObject.toString()
        val url = Api.LIQ2_ORDER_BOOK
        val jsonObj = JSONObject()
        // Volley sends POST for this constructor because the JSON argument is not null. getBody is
        // overridden, so the bytes of jsonobj go out instead of that empty object.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            url,
            jsonObj,
            Response.Listener<JSONObject> { response ->
                try {
                    // Only status "1" is handled; any other status leaves the lists and loaders as
                    // they were.
                    val status: String = response!!.optString("status")
                    if (status == "1") {
                        val data: JSONObject? = response.optJSONObject("data")
                        // Stores "load" under "order_load" in preferences on every handled
                        // response.
                        sharedPref!!.setChart("order_load", "load")
                        bidsArr = data!!.optJSONArray("bids")
                        asksArr = data.optJSONArray("asks")

                        // A side's loader hides here only when that side has levels; an empty
                        // side's loader is hidden in the branches below.
                        if (bidsArr!!.length() > 0)
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility =
                                View.GONE
                        if (asksArr!!.length() > 0)
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility =
                                View.GONE

                        if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {

                            // Both lists are cleared only when at least one side has levels, so a
                            // fully empty response keeps the old rows in the lists.
                            tradeorderBuylist!!.clear()
                            buyamplitudes!!.clear()

                            if (bidsArr!!.length() > 0) {
                                if (bidsArr!!.length() < 20)
                                    bid_size = bidsArr!!.length()
                                else
                                    bid_size = bidsArr!!.length()
                                // Index 0 of each level fills the first field and index 1 the
                                // second; BigDecimal turns exponent text into plain decimals
                                // before orderBookDecimals formats them.
                                for (j in 0 until bid_size!!) {

                                    val tradebid: JSONArray = bidsArr!!.getJSONArray(j)
                                    buyvolume = BigDecimal(tradebid.optString(0)).toPlainString()
                                    buyprice = BigDecimal(tradebid.optString(1)).toPlainString()

                                    // The first column is formatted with price_length decimals and
                                    // the second with amount_length.
                                    convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                    convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)

                                    // With 8 or more levels only the first seven are kept; with
                                    // fewer, all are kept. So 12 bids give 7 rows and 5 bids give
                                    // 5.
                                    if (bid_size!! >= 8) {
                                        if (j < 7) {
                                            tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                            buyamplitudes!!.add(convertedprice!!.toDouble())
                                        }
                                    } else {
                                        tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                        buyamplitudes!!.add(convertedprice!!.toDouble())

                                    }
                                }
                                // maxbuy is the largest second-column value of the kept rows,
                                // passed to the adapter with the list.
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }

                            tradeorderSelllist!!.clear()
                            sellamplitudes!!.clear()

                            if (asksArr!!.length() > 0) {
                                if (asksArr!!.length() < 20)
                                    ask_size = asksArr!!.length()
                                else
                                    ask_size = asksArr!!.length()
                                for (j in 0 until ask_size!!) {

                                    val tradeask: JSONArray = asksArr!!.getJSONArray(j)

                                    sellprice = BigDecimal(tradeask.optString(1)).toPlainString()
                                    sellvolume = BigDecimal(tradeask.optString(0)).toPlainString()

                                    convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(),price_length!!.toInt(), Locale.ENGLISH)
                                    convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(),amount_length!!.toInt(), Locale.ENGLISH)

                                    if (ask_size!! >= 8) {
                                        if (j < 7) {
                                            tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                            sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                        }
                                    } else {
                                        tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                        sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                    }
                                    tradeorderSelllist!!.reversed()

                                }
                                maxsell = sellamplitudes?.maxOrNull().toString()

                                tradeorderBuylist!!.sortedByDescending { it.price }
                            }

                            // A new adapter is built on every response and bound to this fragment
                            // for row callbacks.
                            if (bidsArr!!.length() > 0) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy = OrderBook_Buy_Adapter(tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy")
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                            }

                            if (asksArr!!.length() > 0) {

                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                // The second layout manager replaces the first, so the sell list
                                // is laid out with stackFromEnd.
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
                                marketTradeAdaptersell = OrderBook_Sell_Adapter(tradeorderSelllist!!, maxsell!!.toDouble(), this@TradeFragment, requireContext(), "sell")
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            }
                        } else {
                            // With both sides empty, the empty texts show and the loaders and
                            // lists hide.
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                        }
                    }
                } catch (ignored: Exception) {
                }
            },
            Response.ErrorListener { error ->
                try {
                    // Failures retry twice through hit_limit, moving it from "1" to "2" to "3".
                    // None of the loaders sets it back, and since all three share it, later
                    // failures in any of them make no further retries.
                    if (hit_limit == "1") {
                        hit_limit = "2"
                        liq2OrderBook("1")
                    } else if (hit_limit == "2") {
                        hit_limit = "3"
                        liq2OrderBook("1")
                    }
                } catch (e: Exception) {
                }
            }) {
            // Sends the prepared request parameters as the body.
            override fun getBody(): ByteArray {
                return jsonobj.toByteArray(Charsets.UTF_8)
            }
        }
        // DefaultRetryPolicy's arguments are the initial timeout in milliseconds, the number of
        // Volley retries and the backoff multiplier.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                1,
                1.0f
            )
        )
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(mcontext).add(jsonObjectRequest)
    }

    /**
     * Values gathered from the shown buy rows; their maximum becomes maxbuy for
     * OrderBook_Buy_Adapter.
     */
    var buyamplitudes: ArrayList<Double>? = null

    // Loads the order book of the current pair and fills the buy and sell lists,
    // retrying up to two more times when the request fails.
    fun setBuyPriceData(type: String) {
        // Handles the loaders the same way as liq2OrderBook. The body sends the pair as pair_name
        // with '_' and "from" set to android.
        if (type == "1") {
            types = "0"
            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(R.drawable.koin_loading_final)
                .into(mView!!.findViewById<ImageView>(R.id.sell_loader))
            Glide.with(requireContext())
                .load(R.drawable.koin_loading_final)
                .into(mView!!.findViewById<ImageView>(R.id.buy_loader))
        }
        val parameters = JSONObject()
        parameters.put("pair_name", MarketTradeHomeFragment.pairs!!.replace(
            "/",
            "_"
        ))
        parameters.put("from", "android")

        val requestBody = parameters.toString()
        val order_BOOK = Api.ORDER_BOOK

        // Explicit POST with an empty JSON argument; getBody sends requestBody instead.
        val jsonObjectRequest: JsonObjectRequest =
            object :
                JsonObjectRequest(Request.Method.POST, order_BOOK, JSONObject(),
                    Response.Listener<JSONObject?> { response ->
                        try {
                            Log.d("liq_Orderssss", "api $response")
                            // There is no status check here. A missing "data" object fails the !!,
                            // and the catch leaves the loaders showing.
                            val result = response!!.optJSONObject("data")
                            sharedPref!!.setChart("order_load", "load")
                            bidsArr = result!!.optJSONArray("bids")
                            asksArr = result.optJSONArray("asks")
                            if (bidsArr!!.length() > 0) {
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            }
                            if (asksArr!!.length() > 0) {
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            }
                            // Rows, limits and adapters are built as in liq2OrderBook: at most
                            // seven per side, first column with price_length, second with
                            // amount_length.
                            if (bidsArr!!.length() > 0 || asksArr!!.length() > 0) {

                                tradeorderBuylist!!.clear()
                                buyamplitudes!!.clear()

                                if (bidsArr!!.length() > 0) {

                                    if (bidsArr!!.length() < 20) {
                                        bid_size = bidsArr!!.length()
                                    } else {
                                        bid_size = bidsArr!!.length()
                                    }

                                    for (i in 0 until bid_size!!) {

                                        val innerArr = bidsArr!!.getJSONArray(i)

                                        buyvolume = BigDecimal(innerArr.optString(0)).toPlainString()
                                        buyprice = BigDecimal(innerArr.optString(1)).toPlainString()

                                        convertedvolume = commonclass!!.orderBookDecimals(
                                            buyvolume!!.toDouble(),
                                            price_length!!.toInt(), Locale.ENGLISH
                                        )
                                        convertedprice = commonclass!!.orderBookDecimals(
                                            buyprice!!.toDouble(),
                                            amount_length!!.toInt(), Locale.ENGLISH
                                        )

                                        if (bid_size!! >= 8) {
                                            if (i < 7) {
                                                tradeorderBuylist!!.add(
                                                    TradeorderBuyModel(
                                                        convertedvolume!!, convertedprice
                                                    )
                                                )
                                                buyamplitudes!!.add(
                                                    convertedprice!!.toDouble()
                                                )
                                            }
                                        } else {
                                            tradeorderBuylist!!.add(
                                                TradeorderBuyModel(
                                                    convertedvolume!!, convertedprice
                                                )
                                            )
                                            buyamplitudes!!.add(convertedprice!!.toDouble())
                                        }

                                    }
                                    maxbuy = buyamplitudes?.maxOrNull().toString()

                                }

                                tradeorderSelllist!!.clear()
                                sellamplitudes!!.clear()

                                if (asksArr!!.length() > 0) {

                                    if (asksArr!!.length() < 20) {
                                        ask_size = asksArr!!.length()
                                    } else {
                                        ask_size = asksArr!!.length()
                                    }

                                    for (i in 0 until ask_size!!) {

                                        val innerArr = asksArr!!.getJSONArray(i)

                                        sellprice = BigDecimal(innerArr.optString(1)).toPlainString()
                                        sellvolume = BigDecimal(innerArr.optString(0)).toPlainString()

                                        //Price And Volume Decimals Code
                                        convertedvolumesell = commonclass!!.orderBookDecimals(
                                            sellvolume!!.toDouble(),
                                            price_length!!.toInt(), Locale.ENGLISH
                                        )
                                        convertedpricesell = commonclass!!.orderBookDecimals(
                                            sellprice!!.toDouble(),
                                            amount_length!!.toInt(), Locale.ENGLISH
                                        )
                                        // PRICE AND VOLUME DECIMALS END************//

                                        if (ask_size!! >= 8) {
                                            if (i < 7) {
                                                tradeorderSelllist!!.add(
                                                    TradeorderSellModel(
                                                        convertedvolumesell!!,
                                                        convertedpricesell
                                                    )
                                                )
                                                sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                            }

                                        } else {
                                            tradeorderSelllist!!.add(
                                                TradeorderSellModel(
                                                    convertedvolumesell!!,
                                                    convertedpricesell
                                                )
                                            )
                                            sellamplitudes!!.add(convertedpricesell!!.toDouble())
                                        }
                                        tradeorderSelllist!!.reversed()

                                    }

                                    maxsell = sellamplitudes?.maxOrNull().toString()
                                    tradeorderBuylist!!.sortedByDescending { it.buyPrice }

                                }

                                if (bidsArr!!.length() > 0) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager =
                                        LinearLayoutManager(
                                            requireContext(),
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(), this@TradeFragment,
                                            requireContext(), "buy"
                                        )

                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                    mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE

                                } else {
                                    mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                    mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                                }

                                if (asksArr!!.length() > 0) {
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                        LinearLayoutManager(
                                            requireContext(),
                                            RecyclerView.VERTICAL,
                                            false
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                        LinearLayoutManager(requireContext()).apply {
                                            stackFromEnd = true
                                        }
                                    marketTradeAdaptersell =
                                        OrderBook_Sell_Adapter(
                                            tradeorderSelllist!!,
                                            maxsell!!.toDouble(),
                                            this@TradeFragment,
                                            requireContext(), "sell"
                                        )

                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                                    mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE

                                } else {
                                    mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                    mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE

                                }

                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                            }

                        } catch (e: Exception) {

                        }
                    }, Response.ErrorListener { e ->

                        try {
                            // After the third failure the loader dialog is closed and a toast
                            // shown.
                            if (hit_limit == "1") {
                                hit_limit = "2"
                                setBuyPriceData("1")
                            } else if (hit_limit == "2") {
                                hit_limit = "3"
                                setBuyPriceData("1")
                            } else {
                                commonclass!!.clossDialogue(requireContext())
                                Toast.makeText(
                                    requireContext(),
                                    "Connection in progress",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {

                        }
                    }) {
                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray? {
                    try {
                        // Returning null would send no body; UTF-8 is a charset every Java
                        // platform provides, so that branch does not run.
                        return requestBody.toByteArray(charset("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        return null
                    }
                }

                // Parses the raw bytes as JSON and adds the HTTP status as "statusCode" before the
                // listener sees the object. Bytes that are not JSON become a ParseError for the
                // error listener, which then retries.
                override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject?> {
                    try {
                        val respContents =
                            JSONObject(String(response.data))
                        respContents.put("statusCode", response.statusCode)
                        val data = respContents
                        return Response.success(
                                data,
                                HttpHeaderParser.parseCacheHeaders(response)
                        )
                    } catch (e: UnsupportedEncodingException) {
                        return Response.error(ParseError(e))
                    } catch (je: JSONException) {
                        je.printStackTrace()
                        return Response.error(ParseError(je))
                    }
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    // Headers carry the stored auth id, user token and user id next to the JSON
                    // content type.
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Content-Type"] = "application/json"
                    headers["app_auth_id"] = sharedPref!!.getAuthid()
                    headers["App_user_token"] = sharedPref!!.getToken()
                    headers["App_user_id"] = sharedPref!!.getUserId()

                    return headers
                }
            }
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(mcontext).add(jsonObjectRequest)

    }

    // Views
    var mView: View? = null

    // Service helpers
    var commonclass: Commonclass? = null

    /**
     * Retry counter shared by the three REST order-book loaders; "1" allows two more attempts
     * after a failure.
     */
    var hit_limit = "1"

    // Loads the order book of the current pair and fills the buy and sell lists;
    // on error it retries up to two more times.
    @Throws(JSONException::class)
    fun p2p_orderbook_api() {
        // Always shows the loaders, unlike the other loaders, which do so only for type "1".
        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.VISIBLE
        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.VISIBLE
        Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.sell_loader))
        Glide.with(requireContext()).load(R.drawable.koin_loading_final).into(mView!!.findViewById(R.id.buy_loader))

        val order_array = JSONObject()
        // Takes the pair from MarketTradeHomeFragment.getPairs() and sends it with '_'.
        order_array.put("pair", MarketTradeHomeFragment.getPairs()!!.replace("/", "_"))
        order_array.put("from", "android")

        val sellurl = Api.p2p_ORDER_BOOK

        val jsonObjReq: JsonObjectRequest = object : JsonObjectRequest(
            Request.Method.POST, sellurl, JSONObject(), Response.Listener { response ->

                try {

                    val dataobject = response!!.optJSONObject("data")

                    sharedPref!!.setChart("order_load","load")

                    // getJSONArray throws when "bids" is missing and the empty catch ends the
                    // update; "asks" uses optJSONArray, which returns null instead.
                    bidsArr = dataobject!!.getJSONArray("bids")
                    asksArr = dataobject.optJSONArray("asks")

                    if ( bidsArr!!.length() > 0) {
                        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                    }

                    if ( asksArr!!.length() > 0) {
                        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                    }

                    if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0) {
                        mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                        mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                        mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                    } else {
                        // In this flow tradeorderBuylist keeps every bid level while pro_Buylist
                        // keeps the first seven, so l2update changes can match levels that are not
                        // displayed.
                        tradeorderBuylist!!.clear()
                        pro_Buylist!!.clear()
                        buyamplitudes!!.clear()

                        if (bidsArr!!.length() > 0) {

                            if (bidsArr!!.length() < 20) {
                                bid_size = bidsArr!!.length()

                            } else {
                                bid_size = bidsArr!!.length()
                            }

                            for (i in 0 until bid_size!!) {
                               val bids = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(bids.optString(0)).toPlainString()
                                buyprice = BigDecimal(bids.optString(1)).toPlainString()
                                convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(),amount_length!!.toInt(),Locale.ENGLISH)
                                // Every level goes into the full list before the seven-row cut is
                                // applied to the shown list.
                                tradeorderBuylist!!.add(
                                    TradeorderBuyModel(
                                        convertedvolume!!,
                                        convertedprice
                                    )
                                )
                                // Only the first seven levels are shown
                                if (bid_size!! >= 8) {
                                    if (i < 7) {
                                        pro_Buylist!!.add(
                                            TradeorderBuyModel(
                                                convertedvolume!!,
                                                convertedprice
                                            )
                                        )
                                        buyamplitudes!!.add(convertedprice.toDouble())
                                    }
                                } else {
                                    pro_Buylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )
                                    buyamplitudes!!.add(convertedprice.toDouble())
                                }

                            }

                            maxbuy = buyamplitudes?.maxOrNull().toString()

                        }

                        // The sell side keeps the same pair of lists: every level in
                        // tradeorderSelllist, the first seven in pro_Selllist.
                        tradeorderSelllist!!.clear()
                        pro_Selllist!!.clear()
                        sellamplitudes!!.clear()

                        if (asksArr!!.length() > 0) {

                            if (asksArr!!.length() < 20) {
                                ask_size = asksArr!!.length()
                            } else {
                                ask_size = asksArr!!.length()

                            }

                            for (i in 0 until ask_size!!) {
                                val asks = asksArr!!.getJSONArray(i)
                                sellprice = BigDecimal(asks.optString(1)).toPlainString()
                                sellvolume = BigDecimal(asks.optString(0)).toPlainString()
                                convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(),amount_length!!.toInt(),Locale.ENGLISH)
                                tradeorderSelllist!!.add(
                                    TradeorderSellModel(
                                        convertedvolumesell!!,
                                        convertedpricesell
                                    )
                                )
                                // Only the first seven levels are shown
                                if (ask_size!! >= 8) {
                                    if (i < 7) {
                                        pro_Selllist!!.add(
                                            TradeorderSellModel(
                                                convertedvolumesell!!,
                                                convertedpricesell
                                            )
                                        )
                                        sellamplitudes!!.add(convertedpricesell.toDouble())
                                    }
                                } else {
                                    pro_Selllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )
                                    sellamplitudes!!.add(convertedpricesell.toDouble())
                                }
                                tradeorderSelllist!!.reversed()
                            }

                            maxsell = sellamplitudes?.maxOrNull().toString()

                            tradeorderBuylist!!.sortedWith(compareByDescending { it.trade_Price })

                        }

                        // The adapters get the seven-row pro lists. getCliqBuyPosition indexes
                        // tradeorderBuylist, whose first seven entries match pro_Buylist.
                        if (bidsArr!!.length() > 0) {

                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager =
                                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                            marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                pro_Buylist!!,
                                maxbuy!!.toDouble(),
                                this,
                                requireContext(),
                                "buy"
                            )
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        }

                        if (asksArr!!.length() > 0) {
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager =
                                LinearLayoutManager(requireContext()).apply {
                                    stackFromEnd = true
                                }

                            marketTradeAdaptersell = OrderBook_Sell_Adapter(
                                pro_Selllist!!,
                                maxsell!!.toDouble(),
                                this,
                                requireContext(),
                                "sell"
                            )
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter =
                                marketTradeAdaptersell

                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE
                        }

                    }
                } catch (e: Exception) {
                }
            },
            Response.ErrorListener {
                try {

                    // Retries through the shared hit_limit, as the other loaders do.
                    if (hit_limit.equals("1")) {
                        hit_limit = "2";
                        p2p_orderbook_api();
                    } else if (hit_limit.equals("2")) {
                        hit_limit = "3";
                        p2p_orderbook_api();
                    } else {
                        Toast.makeText(requireContext(), "Connection in progress", Toast.LENGTH_SHORT)
                            .show()
                    }
                } catch (e: Exception) {
                }
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {

                // Only a content type is sent; this request carries no user headers.
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"

                return headers
            }

            override fun getBody(): ByteArray {
                return order_array.toString().toByteArray()
            }
        }
        // One Volley retry with a zero initial timeout and the default backoff multiplier.
        jsonObjReq.retryPolicy = DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The app's shared request queue (Appclass.queue) takes the request.
        val queue = Appclass.queue(requireContext())
        queue.add(jsonObjReq)
    }

    // Builds a random 18-character string, opens the trade hub socket, joins the
    // current pair and listens for order book updates.
    fun liq2Socket(){
        // Any failure while building or connecting the socket ends in the empty catch, leaving the
        // earlier socket reference replaced or unchanged.
        try {
            var charPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { charPool.random(kotlin.random.Random) }
                .joinToString("");

            val opt: IO.Options = IO.Options()
            opt.reconnection = true
            opt.transports= arrayOf(WebSocket.NAME)
            // Custom Socket.IO path on the OPEN_SOCKETURL host; orderbookLiqSocket and
            // orderbookSocket use the same path.
            opt.path="/clients/socketio/hubs/kbx_trade_hub"
// How many times it should try to reconnect
// Integer.MAX_VALUE tries an infinite number of times
            opt.reconnectionAttempts = Integer.MAX_VALUE
// Delay between a connection failure and a reconnection attempt (in ms)
            opt.reconnectionDelay = 30000
            mSocket = IO.socket(Api.OPEN_SOCKETURL, opt)

            if (mSocket!!.connected()){
                mSocket!!.disconnect()
                mSocket!!.off()
            }

            // connect() returns at once and the connection opens in the background.
            mSocket!!.connect()

            jsonBody=JSONObject()
            // The pair is sent with '_' replaced by '-', so "BTC_INR" joins as "BTC-INR".
            jsonBody!!.put("pairName",MarketTradeHomeFragment.socket_pair!!.replace("_","-"))
            // The client buffers emits made before the connection opens and sends them once
            // connected, so joinPair can follow connect() directly.
            mSocket?.emit("joinPair",jsonBody)
            // Attaches the reconnect and failure handlers that rebuild the feed.
            handleSocketConnection()

            // Socket callbacks arrive off the main thread, so the data is passed to the UI thread;
            // messages that arrive after the fragment is detached are dropped.
            mSocket?.on("orderbook"){ os: Array<Any?> ->
                if (activity!=null) {

                    requireActivity().runOnUiThread {
                        handleLiqSocketData(os,this@TradeFragment)
                    }
                }
            }

        }catch (e:Exception){

        }
    }

    /**
     * Rebuilds both sides from an "orderbook" message whose status is "1": at most seven levels
     * per side, maxima recalculated, then the adapters refreshed. context is the fragment passed
     * to any adapter built here.
     */
    fun handleLiqSocketData(os: Array<Any?>, context: TradeFragment) {
        try {
            val response: JSONObject
            if (os[0] != null) {

                response = os[0] as JSONObject

                if (response.optString("status") == "1") {
                    val responseObj: JSONObject = response.getJSONObject("data")
                    bidsArr = responseObj.getJSONArray("bids")
                    asksArr = responseObj.getJSONArray("asks")

                    // Both sides empty: the socket is disconnected and orderbookLiqSocket opens a
                    // new one, whose handler fills only the liquidity labels.
                    if (bidsArr!!.length() <= 0 && asksArr!!.length() <= 0) {

                        // Both sides of the book are empty: reconnect and subscribe again
                        mSocket!!.disconnect()
                        orderbookLiqSocket()

                    } else {

                        try {

                            tradeorderBuylist!!.clear()
                            // maxbuy starts at "0", so an empty bid side still leaves a numeric
                            // maximum.
                            maxbuy = 0.toString()
                            buyamplitudes!!.clear()
                            if (bidsArr!!.length() > 0) {
                                // Reads up to seven levels: 3 bids give 3 rows, and 20 bids give
                                // 7.
                                if (bidsArr!!.length()
                                    < 7
                                ) bid_size = bidsArr!!.length() else bid_size = 7
                                for (i in 0 until bid_size!!) {
                                    val jsonArray = bidsArr!!.getJSONArray(i)
                                    buyvolume = BigDecimal(jsonArray.optString(0)).toPlainString()
                                    buyprice = BigDecimal(jsonArray.optString(1)).toPlainString()

                                    convertedvolume = commonclass!!.orderBookDecimals(
                                        buyvolume!!.toDouble(),
                                        price_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    convertedprice = commonclass!!.orderBookDecimals(
                                        buyprice!!.toDouble(),
                                        amount_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    tradeorderBuylist!!.add(
                                        TradeorderBuyModel(
                                            convertedvolume!!,
                                            convertedprice
                                        )
                                    )

                                    // convertedprice is a non-null String, so the let block always
                                    // runs.
                                    convertedprice?.let {
                                        buyamplitudes?.add(
                                            it.toDouble()
                                        )
                                    }

                                }
                                maxbuy = buyamplitudes?.maxOrNull().toString()
                            }

                            tradeorderSelllist!!.clear()
                            sellamplitudes!!.clear()
                            // maxsell also starts at "0" before the asks are read.
                            maxsell = 0.toString()

                            if (asksArr!!.length() > 0) {
                                if (asksArr!!.length() < 7) ask_size = asksArr!!.length() else ask_size =
                                    7
                                for (i in 0 until ask_size!!) {
                                    val jsonArray = asksArr!!.getJSONArray(i)
                                    sellprice = BigDecimal(
                                        jsonArray
                                            .optString(1)
                                    ).toPlainString()
                                    sellvolume = BigDecimal(
                                        jsonArray
                                            .optString(0)
                                    ).toPlainString()
                                    convertedvolumesell =  commonclass!!.orderBookDecimals(
                                        sellvolume!!.toDouble(),
                                        price_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    convertedpricesell = commonclass!!.orderBookDecimals(
                                        sellprice!!.toDouble(),
                                        amount_length!!.toInt(),
                                        Locale.ENGLISH
                                    )

                                    tradeorderSelllist!!.add(
                                        TradeorderSellModel(
                                            convertedvolumesell!!,
                                            convertedpricesell
                                        )
                                    )

                                    sellamplitudes?.add(
                                        convertedpricesell.toDouble()
                                    )

                                }

                                maxsell = sellamplitudes?.maxOrNull().toString()

                                tradeorderBuylist!!.sortedByDescending { it.price }

                            }

                            if (bidsArr!!.length() > 0) {
                                // A new adapter is built only when the book has exactly one bid
                                // level. Otherwise the existing adapter is notified, and if there
                                // is no adapter, notifyDataSetChanged throws and the catch builds
                                // one.
                                if (bidsArr!!.length() == 1) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                        .setLayoutManager(
                                            LinearLayoutManager(
                                                requireContext(),
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )
                                        )

                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                        .setAdapter(marketTradeAdapterbuy)

                                    try {
                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                    } catch (e: Exception) {

                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setLayoutManager(
                                                LinearLayoutManager(
                                                    requireContext(),
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            )

                                        marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setAdapter(marketTradeAdapterbuy)

                                    }

                                } else {
                                    try {
                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                    } catch (e: Exception) {

                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setLayoutManager(
                                                LinearLayoutManager(
                                                    requireContext(),
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                                )
                                            )

                                        marketTradeAdapterbuy = OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!,
                                            maxbuy!!.toDouble(),
                                            context,
                                            requireContext(),
                                            "buy"
                                        )
                                        mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                            .setAdapter(marketTradeAdapterbuy)

                                    }
                                }

                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE

                            } else {
                                mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility =
                                    View.INVISIBLE
                            }

                            if (asksArr!!.length() > 0) {

                                // The sell side has no such fallback: with two or more levels and
                                // no adapter yet, the !! throws and the outer catch ends the
                                // update before the visibility changes.
                                if (asksArr!!.length() == 1) {

                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setLayoutManager(
                                            LinearLayoutManager(
                                                requireContext(),
                                                LinearLayoutManager.VERTICAL,
                                                false
                                            )
                                        )

                                    // The second layout manager, with stackFromEnd, replaces the
                                    // first.
                                    val mLayoutManager = LinearLayoutManager(requireContext())
                                    mLayoutManager.stackFromEnd = true
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setLayoutManager(mLayoutManager)

                                    marketTradeAdaptersell = OrderBook_Sell_Adapter(
                                        tradeorderSelllist!!,
                                        maxsell!!.toDouble(),
                                        context,
                                        requireContext(),
                                        "sell"
                                    )
                                    mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                        .setAdapter(marketTradeAdaptersell)

                                } else marketTradeAdaptersell!!.notifyDataSetChanged()

                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility =
                                    View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility =
                                    View.VISIBLE
                            } else {

                                mView!!.findViewById<TextView>(R.id.trade_nosell).visibility =
                                    View.VISIBLE
                                mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility =
                                    View.INVISIBLE
                            }

                        } catch (e: Exception) {

                        }
                    }

                }

            }
        } catch (x: Exception) {

        }

    }

    /**
     * Opens the trade hub socket as liq2Socket does and joins the pair, but its "orderbook"
     * handler only copies the liquidity values of the first entry into the two labels.
     */
    fun orderbookLiqSocket() {
        try {
            // 18-character random alphanumeric string
            val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            randomString = (1..18)
                .map { charPool.random() }
                .joinToString("")

            val opts = IO.Options()
            opts.reconnection = true
            opts.transports = arrayOf("websocket")
            opts.path = "/clients/socketio/hubs/kbx_trade_hub"
            opts.reconnectionAttempts = Int.MAX_VALUE
            opts.reconnectionDelay = 30000

            // Replaces mSocket, so the socket that sent the empty book stops being the one onStop
            // closes.
            mSocket = IO.socket(Api.OPEN_SOCKETURL, opts)
            if (mSocket!!.connected()) {
                mSocket!!.disconnect()
                mSocket!!.off()
            }
            mSocket!!.connect()

            jsonBody = JSONObject()

            jsonBody?.put(
                "pairName",
                MarketTradeHomeFragment.socket_pair!!.replace("_", "-")
            )
            // Join payload built the same way as in liq2Socket, with '_' replaced by '-'.
            mSocket?.emit("joinPair", jsonBody)

            handleSocketConnection()

            mSocket?.on(
                "orderbook"
            ) { os ->
                if (activity != null) {
                    requireActivity().runOnUiThread {
                        try {
                            // Expects data to be an array whose first element is an array of
                            // objects. PlotValue goes to the buy label and VolumeValue to the sell
                            // label, and any other shape is ignored.
                            val jsonObject0 = os[0] as JSONObject
                            // Parse the liquidity object from the "data" array
                            val dataArray0 = jsonObject0.getJSONArray("data")
                            val liqArray0 = dataArray0.getJSONArray(0)
                            val liqObject0 = liqArray0.getJSONObject(0)
                            mView!!.findViewById<TextView>(R.id.tv_buy_liquidity).text = liqObject0.getString("PlotValue")
                            mView!!.findViewById<TextView>(R.id.tv_sell_liquidity).text = liqObject0.getString("VolumeValue")

                        } catch (e: Exception) {
                            // Handle any exceptions silently
                        }
                    }
                }
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Book adapters, replaced whenever a side is rebuilt; the notify paths use !! and need an
     * adapter already built.
     */
    var marketTradeAdaptersell: OrderBook_Sell_Adapter? = null
    var marketTradeAdapterbuy: OrderBook_Buy_Adapter? = null

    // Fills the buy and sell lists (at most 7 rows each) from an order book message and refreshes their views.
    // An empty book reconnects the socket.
    private fun updateOrderBook(os: Array<Any?>) {
                try {
                    if (os[0] != null) {
                        val obj = os[0] as JSONObject
                        val dataObj = obj.getJSONObject("data")
                        bidsArr = dataObj.getJSONArray("bids")
                        asksArr = dataObj.getJSONArray("asks")

                        // After reconnecting, return skips the rest, so the emptied lists are not
                        // drawn.
                        if (bidsArr!!.length()<=0 && asksArr!!.length()<=0){
                            mSocket!!.disconnect()
                            orderbookLiqSocket()
                            return
                        }
                        // The lists are cleared and refilled in place, so an existing adapter
                        // holding the same list sees the new rows on notify.
                        tradeorderBuylist!!.clear()
                        maxbuy = "0"
                        buyamplitudes!!.clear()
                        if (bidsArr!!.length() > 0) {
                            bid_size = if (bidsArr!!.length() < 7) {
                                bidsArr!!.length()
                            } else 7
                            for (i in 0 until bid_size!!) {
                                val inObject = bidsArr!!.getJSONArray(i)
                                buyvolume = BigDecimal(inObject.optString(0)).toPlainString()
                                buyprice = BigDecimal(inObject.optString(1)).toPlainString()
                                convertedvolume = commonclass!!.orderBookDecimals(buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedprice = commonclass!!.orderBookDecimals(buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                buyamplitudes?.add(convertedprice.toDouble())

                            }
                            maxbuy = buyamplitudes?.maxOrNull().toString()
                        }

                        tradeorderSelllist!!.clear()
                        sellamplitudes!!.clear()
                        maxsell = "0"
                        if (asksArr!!.length() > 0) {
                            ask_size = if (asksArr!!.length() < 7) {
                                asksArr!!.length()
                            } else 7
                            for (i in 0 until ask_size!!) {
                                val inObject = asksArr!!.getJSONArray(i)
                                sellprice = BigDecimal(inObject.optString(1)).toPlainString()
                                sellvolume = BigDecimal(inObject.optString(0)).toPlainString()
                                convertedvolumesell = commonclass!!.orderBookDecimals(sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                convertedpricesell = commonclass!!.orderBookDecimals(sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH)
                                tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                sellamplitudes?.add(convertedpricesell.toDouble())
                            }
                            maxsell = sellamplitudes?.maxOrNull().toString()
                            tradeorderBuylist!!.sortedByDescending { it.price }
                        }
                        if (bidsArr!!.length() > 0) {
                            // Exactly one bid builds a fresh adapter; more bids notify the
                            // existing one and build a new one only if that throws.
                            if (bidsArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                marketTradeAdapterbuy =
                                    OrderBook_Buy_Adapter(
                                        tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                    )
                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                try {
                                    marketTradeAdapterbuy!!.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                }

                            } else {
                                try {
                                    marketTradeAdapterbuy!!.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                    marketTradeAdapterbuy =
                                        OrderBook_Buy_Adapter(
                                            tradeorderBuylist!!, maxbuy!!.toDouble(), this@TradeFragment, requireContext(), "buy"
                                        )
                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler).adapter = marketTradeAdapterbuy
                                }
                            }
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nobuy).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.buy_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler).visibility = View.INVISIBLE
                        }

                        if (asksArr!!.length() > 0) {
                            if (asksArr!!.length() == 1) {
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).layoutManager = LinearLayoutManager(requireContext()).apply {
                                    stackFromEnd = true
                                }
                                marketTradeAdaptersell =
                                    OrderBook_Sell_Adapter(
                                        tradeorderSelllist!!,
                                        maxsell!!.toDouble(),
                                        this@TradeFragment,
                                        requireContext(),
                                        "sell"
                                    )
                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).adapter = marketTradeAdaptersell
                            } else {
                                // Two or more asks notify the existing sell adapter through !!, so
                                // a missing adapter ends the update in the catch.
                                marketTradeAdaptersell!!.notifyDataSetChanged()
                            }
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.VISIBLE
                        } else {
                            mView!!.findViewById<TextView>(R.id.trade_nosell).visibility = View.VISIBLE
                            mView!!.findViewById<ImageView>(R.id.sell_loader).visibility = View.GONE
                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler).visibility = View.INVISIBLE

                        }
                    }
                } catch (e: Exception) {
                }

        }

    /**
     * Buy rows shown in the p2p flow: the first seven of tradeorderBuylist.
     */
    var pro_Buylist: ArrayList<TradeorderBuyModel>? = null
    /**
     * Buy side of the book. The p2p flow keeps every level here so l2update can match changes,
     * while the other loaders keep only the shown rows.
     */
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    /**
     * Amount decimals copied from MarketTradeHomeFragment; it caps the amount box and formats the
     * second column of book rows.
     */
    var amount_length: String? = null

    /**
     * Opens the p2p order-book socket and applies "l2orderbook" messages: a "snapshot" rebuilds
     * the top seven levels of each side, and an "l2update" patches the full lists and republishes
     * their top seven. Nothing before the handler is wrapped in a try, so a null socket_pair
     * throws to the caller.
     */
    fun orderbookSocket() {
        val options = IO.Options()
        options.reconnection = true
        options.transports = arrayOf("websocket")
        options.path = "/clients/socketio/hubs/kbx_trade_hub"
        options.reconnectionAttempts = Int.MAX_VALUE
        options.reconnectionDelay = 30000
        // Replaces mSocket each time, including when called again from the reconnect handlers.
        mSocket = IO.socket(Api.OPEN_SOCKETURL, options)
        if (mSocket!!.connected()) {
            mSocket!!.disconnect()
            mSocket!!.off()
        }
        mSocket!!.connect()
        p2pjsonBody = JSONObject()
        // The pair joins with '_' replaced by '-'.
        p2pjsonBody!!.put("pairName", MarketTradeHomeFragment.socket_pair!!.replace("_", "-"))
        mSocket?.emit("joinPair", p2pjsonBody)
        handleSocketConnection()
        try {
            // The handler passes each message to the UI thread and drops it once the fragment has
            // no activity.
            mSocket?.on("l2orderbook") { os: Array<out Any> ->
                if (activity != null) {
                    requireActivity().runOnUiThread {
                        try {
                            if (os[0] != null) {
                                val obj = os[0] as JSONObject
                                counter = "1"
                                // Full order book: rebuild both sides of the book
                                if (obj.getString("type") == "snapshot") {
                                    // Snapshot: data.bids and data.asks replace the lists, with at
                                    // most seven levels per side.
                                    val jsonObject2 = obj.getJSONObject("data")
                                    bidsArr = jsonObject2.getJSONArray("bids")
                                    tradeorderBuylist!!.clear()
                                    buyamplitudes!!.clear()
                                    if (bidsArr!!.length() > 0) {
                                        bid_size = if (bidsArr!!.length() < 7) {
                                            bidsArr!!.length()
                                        } else {
                                            7
                                        }
                                        for (i in 0 until bid_size!!) {
                                            val jsonArray1 = bidsArr!!.getJSONArray(i)
                                            val buy_vol = jsonArray1.optString(0)
                                            buyvolume = BigDecimal(buy_vol).toPlainString()
                                            val buy_val = jsonArray1.optString(1)
                                            buyprice = BigDecimal(buy_val).toPlainString()
                                            convertedvolume = commonclass!!.orderBookDecimals(
                                                buyvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            convertedprice = commonclass!!.orderBookDecimals(
                                                buyprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                            tradeorderBuylist!!.add(TradeorderBuyModel(convertedvolume!!, convertedprice))
                                            buyamplitudes!!.add(convertedprice.toDouble())
                                        }
                                        maxbuy = buyamplitudes?.maxOrNull().toString()
                                    }
                                    tradeorderSelllist!!.clear()
                                    sellamplitudes!!.clear()
                                    asksArr = jsonObject2.getJSONArray("asks")
                                    if (asksArr!!.length() > 0) {
                                        ask_size =
                                            if (asksArr!!.length() < 7) asksArr!!.length() else 7
                                        for (i in 0 until ask_size!!) {
                                            val jsonArray1 = asksArr!!.getJSONArray(i)
                                            // As for bids, element 0 of each ask feeds the first
                                            // field and element 1 the second, whatever the local
                                            // names say.
                                            val buy_vol = jsonArray1.optString(1)
                                            sellprice = BigDecimal(buy_vol).toPlainString()
                                            val sell_val = jsonArray1.optString(0)
                                            sellvolume = BigDecimal(sell_val).toPlainString()
                                            convertedvolumesell = commonclass!!.orderBookDecimals(
                                                sellvolume!!.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            convertedpricesell = commonclass!!.orderBookDecimals(
                                                sellprice!!.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                            tradeorderSelllist!!.add(TradeorderSellModel(convertedvolumesell!!, convertedpricesell))
                                            sellamplitudes!!.add(convertedpricesell.toDouble())
                                        }
                                        maxsell = sellamplitudes?.maxOrNull().toString()
                                        tradeorderBuylist!!.sortedByDescending { it.orderbuyvolume.toDouble() }
                                    }
                                    // An empty book on both sides means a broken feed: reconnect
                                    if (!(bidsArr!!.length() == 0 && asksArr!!.length() == 0)) {
                                        if (bidsArr!!.length() > 0) {
                                            try {
                                                // Both branches build a new buy adapter bound to
                                                // this fragment.
                                                if (bidsArr!!.length() == 1) {
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setLayoutManager(
                                                            LinearLayoutManager(
                                                                requireContext(),
                                                                LinearLayoutManager.VERTICAL,
                                                                false
                                                            )
                                                        )
                                                    marketTradeAdapterbuy =
                                                        OrderBook_Buy_Adapter(
                                                            tradeorderBuylist!!,
                                                            maxbuy!!.toDouble(),
                                                            this@TradeFragment,
                                                            requireContext(),
                                                            "buy"
                                                        )
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setAdapter(marketTradeAdapterbuy)
                                                } else {
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setLayoutManager(
                                                            LinearLayoutManager(
                                                                requireContext(),
                                                                LinearLayoutManager.VERTICAL,
                                                                false
                                                            )
                                                        )
                                                    marketTradeAdapterbuy =
                                                        OrderBook_Buy_Adapter(
                                                            tradeorderBuylist!!,
                                                            maxbuy!!.toDouble(),
                                                            this@TradeFragment,
                                                            requireContext(),
                                                            "buy"
                                                        )
                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                        .setAdapter(marketTradeAdapterbuy)
                                                }
                                            } catch (e: Exception) {
                                            }
                                            mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                .setVisibility(View.VISIBLE)
                                        } else {
                                            mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                .setVisibility(View.VISIBLE)
                                            mView!!.findViewById<ImageView>(R.id.buy_loader)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                .setVisibility(View.INVISIBLE)
                                        }
                                        if (asksArr!!.length() > 0) {
                                            // Both branches also build a new sell adapter with a
                                            // stackFromEnd layout.
                                            if (asksArr!!.length() == 1) {
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(
                                                        LinearLayoutManager(
                                                            requireContext(),
                                                            LinearLayoutManager.VERTICAL,
                                                            false
                                                        )
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(requireContext().let {
                                                        LinearLayoutManager(it).apply {
                                                            stackFromEnd = true
                                                        }
                                                    })
                                                marketTradeAdaptersell =
                                                    OrderBook_Sell_Adapter(
                                                        tradeorderSelllist!!,
                                                        maxsell!!.toDouble(),
                                                        this@TradeFragment,
                                                        requireContext(),
                                                        "sell"
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setAdapter(marketTradeAdaptersell)
                                            } else {
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(
                                                        LinearLayoutManager(
                                                            requireContext(),
                                                            LinearLayoutManager.VERTICAL,
                                                            false
                                                        )
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setLayoutManager(requireContext().let {
                                                        LinearLayoutManager(it).apply {
                                                            stackFromEnd = true
                                                        }
                                                    })
                                                marketTradeAdaptersell =
                                                    OrderBook_Sell_Adapter(
                                                        tradeorderSelllist!!,
                                                        maxsell!!.toDouble(),
                                                        this@TradeFragment,
                                                        requireContext(),
                                                        "sell"
                                                    )
                                                mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                    .setAdapter(marketTradeAdaptersell)
                                            }
                                            mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                .setVisibility(View.VISIBLE)
                                        } else {
                                            mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                .setVisibility(View.VISIBLE)
                                            mView!!.findViewById<ImageView>(R.id.sell_loader)
                                                .setVisibility(View.GONE)
                                            mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                .setVisibility(View.INVISIBLE)
                                        }
                                    } else {
                                        // Both sides empty: the socket is dropped and
                                        // orderbookSocket opens a new one, which joins the pair
                                        // again.
                                        mSocket!!.disconnect()
                                        orderbookSocket()
                                    }
                                } else if (obj.getString("type") == "l2update") {
                                    // Incremental changes: apply each one to the local book
                                    if (tradeorderBuylist!!.isEmpty() && tradeorderSelllist!!.isEmpty()) {
                                        // With nothing to patch, the book is reloaded over REST
                                        // instead, and this change batch is not applied.
                                        p2p_orderbook_api()
                                    } else {
                                        // found is a fragment field; it is reset here and again
                                        // at the start of each change.
                                        found = false
                                        // A missing changes array fails the !!, and the catch ends
                                        // the batch.
                                        val jsonArray1 =
                                            obj.optJSONObject("data")?.optJSONArray("changes")
                                        for (j in 0 until jsonArray1!!.length()) {
                                            found = false
                                            val arr = jsonArray1.optJSONArray(j)
                                            // Each change is an array: side at index 0, then the
                                            // value for the first row field at index 1 and the
                                            // second at index 2.
                                            val type = arr.optString(0)
                                            val price_a = arr.optString(1)
                                            val price = BigDecimal(price_a).toPlainString()
                                            val amplitude_a = arr.optString(2)
                                            val amplitude = BigDecimal(amplitude_a).toPlainString()
                                            // newAmpl is element 1 formatted with price_length
                                            // decimals and newPrice is element 2 formatted with
                                            // amount_length. Rows match on the first field, the
                                            // one getCliqBuyPosition copies into the price box.
                                            val newAmpl = commonclass!!.orderBookDecimals(
                                                price.toDouble(), price_length!!.toInt(), Locale.ENGLISH
                                            )
                                            val newPrice = commonclass!!.orderBookDecimals(
                                                amplitude.toDouble(), amount_length!!.toInt(), Locale.ENGLISH
                                            )
                                            // Buy changes: a second field of 0 removes the
                                            // matching level; any other value replaces it or, when
                                            // no row matches, adds it.
                                            if (type == "buy") {
                                                try {
                                                    // On an empty buy list, a non-zero change becomes
                                                    // the first row and a new adapter is built.
                                                    if (tradeorderBuylist!!.size == 0) {
                                                        if (newPrice.toDouble() != 0.0) {
                                                            tradeorderBuylist!!.add(
                                                                TradeorderBuyModel(
                                                                    newAmpl, newPrice
                                                                )
                                                            )
                                                            buyamplitudes?.add(newAmpl.toDouble())
                                                            maxbuy =
                                                                buyamplitudes?.maxOrNull()
                                                                    .toString()
                                                            try {
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setLayoutManager(
                                                                        LinearLayoutManager(
                                                                            requireContext(),
                                                                            LinearLayoutManager.VERTICAL,
                                                                            false
                                                                        )
                                                                    );
                                                                mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                                    .setVisibility(View.GONE)
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setVisibility(View.VISIBLE)
                                                                marketTradeAdapterbuy =
                                                                    OrderBook_Buy_Adapter(
                                                                        tradeorderBuylist!!,
                                                                        maxbuy!!.toDouble(),
                                                                        this@TradeFragment,
                                                                        requireContext(),
                                                                        "buy"
                                                                    )
                                                                mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                    .setAdapter(
                                                                        marketTradeAdapterbuy
                                                                    )
                                                            } catch (e: Exception) {
                                                            }
                                                        }
                                                    } else {
                                                        try {
                                                            // The range is fixed when the loop starts, and every
                                                            // removal ends the loop with break, so the index
                                                            // never passes the shortened list.
                                                            for (k in 0 until tradeorderBuylist!!.size) {
                                                                // Matching compares the formatted strings with ==,
                                                                // so both sides must come out of orderBookDecimals
                                                                // with the same digits to count as one level.
                                                                if (tradeorderBuylist!![k].orderbuyvolume == newAmpl) {
                                                                    if (newPrice.toDouble() == 0.0) {
                                                                        tradeorderBuylist!!.removeAt(
                                                                            k
                                                                        )
                                                                        marketTradeAdapterbuy!!.notifyDataSetChanged()
                                                                        marketTradeAdapterbuy!!.notify(
                                                                            tradeorderBuylist!!
                                                                        )
                                                                        // Removing the last level reloads the book over
                                                                        // REST.
                                                                        if (tradeorderBuylist!!.size == 0) p2p_orderbook_api()
                                                                        break
                                                                    } else {
                                                                        tradeorderBuylist!![k] =
                                                                            TradeorderBuyModel(
                                                                                newAmpl,
                                                                                newPrice
                                                                            )
                                                                        try {
                                                                            marketTradeAdapterbuy!!.notify(
                                                                                tradeorderBuylist!!
                                                                            )
                                                                        } catch (e: Exception) {
                                                                        }
                                                                    }
                                                                } else if (newPrice.toDouble() != 0.0 && tradeorderBuylist!![k].orderbuyvolume != newAmpl) {
                                                                    // When row k differs, the whole list is searched for
                                                                    // the level, and only a level found nowhere is
                                                                    // inserted.
                                                                    for (l in 0 until tradeorderBuylist!!.size) {
                                                                        if (tradeorderBuylist!![l].orderbuyvolume == newAmpl) {
                                                                            found = true
                                                                            break
                                                                        }
                                                                    }
                                                                    if (!found) {
                                                                        if (newPrice.toDouble() == 0.0) {
                                                                            tradeorderBuylist!!.removeAt(
                                                                                k
                                                                            )
                                                                            marketTradeAdapterbuy!!.notify(
                                                                                tradeorderBuylist!!
                                                                            )
                                                                            if (tradeorderBuylist!!.size == 0) p2p_orderbook_api()
                                                                            break
                                                                        } else {
                                                                            val tradeorderBuyModel =
                                                                                TradeorderBuyModel(
                                                                                    newAmpl,
                                                                                    newPrice
                                                                                )
                                                                            tradeorderBuylist!!.add(
                                                                                tradeorderBuyModel
                                                                            )
                                                                            // Inserted levels keep the list in descending
                                                                            // numeric order of the first field, so 101 sits
                                                                            // above 100. Later iterations find the new row as a
                                                                            // match and only replace it, so it is not inserted
                                                                            // twice.
                                                                            tradeorderBuylist!!.sortWith(
                                                                                Comparator
                                                                                { o1, o2 -> java.lang.Double.compare(o2.orderbuyvolume.toDouble(), o1.orderbuyvolume.toDouble()) })
                                                                            try {
                                                                                // The first buy row needs a fresh adapter, since
                                                                                // there was none to show it.
                                                                                if (tradeorderBuylist!!.size == 1) {
                                                                                    buyamplitudes?.add(
                                                                                        newAmpl.toDouble()
                                                                                    )
                                                                                    maxbuy =
                                                                                        buyamplitudes?.maxOrNull()
                                                                                            .toString()
                                                                                    mView!!.findViewById<TextView>(R.id.trade_nobuy)
                                                                                        .setVisibility(
                                                                                            View.GONE
                                                                                        )
                                                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                                        .setVisibility(
                                                                                            View.VISIBLE
                                                                                        )
                                                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                                        .setLayoutManager(
                                                                                            LinearLayoutManager(
                                                                                                requireContext(),
                                                                                                LinearLayoutManager.VERTICAL,
                                                                                                false
                                                                                            )
                                                                                        )
                                                                                    marketTradeAdapterbuy =
                                                                                        OrderBook_Buy_Adapter(
                                                                                            tradeorderBuylist!!,
                                                                                            maxbuy!!.toDouble(),
                                                                                            this@TradeFragment,
                                                                                            requireContext(),
                                                                                            "sell"
                                                                                        )
                                                                                    mView!!.findViewById<RecyclerView>(R.id.buy_recycler)
                                                                                        .setAdapter(
                                                                                            marketTradeAdapterbuy
                                                                                        )
                                                                                } else {
                                                                                    marketTradeAdapterbuy!!.notify(
                                                                                        tradeorderBuylist!!
                                                                                    )
                                                                                }
                                                                            } catch (e: Exception) {
                                                                            }
                                                                            // found is cleared after an insertion so the next
                                                                            // iteration starts unmatched.
                                                                            found = false
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (e: Exception) {
                                                            Log.d(
                                                                "l2logs",
                                                                "error $e"
                                                            )
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    Log.d("l2logs", "error $e")
                                                }
                                            }
                                            // Sell changes follow the same rules, with the list
                                            // kept in ascending numeric order of the first field.
                                            if (type == "sell") {
                                                if (tradeorderSelllist!!.size == 0) {
                                                    if (newPrice.toDouble() != 0.0) {
                                                        tradeorderSelllist!!.add(
                                                            TradeorderSellModel(
                                                                newAmpl, newPrice
                                                            )
                                                        )
                                                        tradeorderSelllist!!.sortWith(
                                                            Comparator { o1, o2 ->
                                                                java.lang.Double.compare(
                                                                    o1.ordersellvolume.toDouble(),
                                                                    o2.ordersellvolume.toDouble()
                                                                )
                                                            })
                                                        // sellamplitudes receives the change's second field
                                                        // value.
                                                        sellamplitudes?.add(newPrice.toDouble())
                                                        maxsell = sellamplitudes?.maxOrNull()
                                                            .toString()
                                                        mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                            .setVisibility(View.GONE)
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setVisibility(View.VISIBLE)
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setLayoutManager(
                                                                LinearLayoutManager(
                                                                    requireContext(),
                                                                    LinearLayoutManager.VERTICAL,
                                                                    false
                                                                )
                                                            )
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setLayoutManager(requireContext().let {
                                                                LinearLayoutManager(it).apply {
                                                                    stackFromEnd = true
                                                                }
                                                            })
                                                        marketTradeAdaptersell =
                                                            OrderBook_Sell_Adapter(
                                                                tradeorderSelllist!!,
                                                                maxsell!!.toDouble(),
                                                                this@TradeFragment,
                                                                requireContext(),
                                                                "sell"
                                                            )
                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                            .setAdapter(
                                                                marketTradeAdaptersell
                                                            )
                                                    }
                                                } else {
                                                    // The same match, replace and insert walk as on the
                                                    // buy side, notifying the sell adapter after each
                                                    // edit.
                                                    for (k in 0 until tradeorderSelllist!!.size) {
                                                        if (tradeorderSelllist!![k].ordersellvolume == newAmpl) {
                                                            if (newPrice.toDouble() == 0.0) {
                                                                tradeorderSelllist!!.removeAt(
                                                                    k
                                                                )
                                                                // Removing a level notifies the adapter and, when
                                                                // the list empties, reloads the book over REST.
                                                                marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                if (tradeorderSelllist!!.size == 0) p2p_orderbook_api()
                                                                break
                                                            } else {
                                                                tradeorderSelllist!![k] =
                                                                    TradeorderSellModel(
                                                                        newAmpl, newPrice
                                                                    )
                                                                marketTradeAdaptersell!!.notifyDataSetChanged()
                                                            }
                                                        } else if (newPrice.toDouble() != 0.0 && tradeorderSelllist!![k].ordersellvolume != newAmpl) {
                                                            for (l in 0 until tradeorderSelllist!!.size) {
                                                                if (tradeorderSelllist!![l].ordersellvolume.equals(
                                                                        newAmpl
                                                                    )
                                                                ) {
                                                                    found = true
                                                                    break
                                                                }
                                                            }
                                                            if (!found) {
                                                                if (newPrice.toDouble() == 0.0) {
                                                                    tradeorderSelllist!!.removeAt(
                                                                        k
                                                                    )
                                                                    if (tradeorderSelllist!!.size == 0) p2p_orderbook_api()
                                                                    marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                    break
                                                                } else {
                                                                    val tradeorderSellModel =
                                                                        TradeorderSellModel(
                                                                            newAmpl,
                                                                            newPrice
                                                                        )
                                                                    tradeorderSelllist!!.add(
                                                                        tradeorderSellModel
                                                                    )
                                                                    // Ascending order: 100 sits above 101.
                                                                    tradeorderSelllist!!.sortWith(
                                                                        Comparator
                                                                        { o1, o2 ->
                                                                            java.lang.Double.compare(
                                                                                o1.ordersellvolume.toDouble(),
                                                                                o2.ordersellvolume.toDouble()
                                                                            )
                                                                        })
                                                                    if (tradeorderSelllist!!.size == 1) {
                                                                        mView!!.findViewById<TextView>(R.id.trade_nosell)
                                                                            .visibility =
                                                                            View.GONE
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .visibility =
                                                                            View.VISIBLE
                                                                        sellamplitudes?.add(
                                                                            newPrice.toDouble()
                                                                        )
                                                                        maxsell =
                                                                            sellamplitudes?.maxOrNull()
                                                                                .toString()
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setLayoutManager(
                                                                                LinearLayoutManager(
                                                                                    requireContext(),
                                                                                    LinearLayoutManager.VERTICAL,
                                                                                    false
                                                                                )
                                                                            )
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setLayoutManager(
                                                                                requireContext().let {
                                                                                    LinearLayoutManager(
                                                                                        it
                                                                                    ).apply {
                                                                                        stackFromEnd =
                                                                                            true
                                                                                    }
                                                                                })
                                                                        marketTradeAdaptersell =
                                                                            OrderBook_Sell_Adapter(
                                                                                tradeorderSelllist!!,
                                                                                maxsell!!.toDouble(),
                                                                                this@TradeFragment,
                                                                                requireContext(),
                                                                                "sell"
                                                                            )
                                                                        mView!!.findViewById<RecyclerView>(R.id.sell_recycler)
                                                                            .setAdapter(
                                                                                marketTradeAdaptersell
                                                                            )
                                                                    } else marketTradeAdaptersell!!.notifyDataSetChanged()
                                                                    found = false
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Show at most the top seven levels of each side
                                        pro_Buylist!!.clear()
                                        pro_Selllist!!.clear()
                                        // With more than seven levels, rows 0 to 6 are copied;
                                        // otherwise all rows are. Each copy is a new model object
                                        // built from the two fields.
                                        if (tradeorderBuylist!!.size > 7) {
                                            for (i in 0..6) {
                                                pro_Buylist!!.add(
                                                    TradeorderBuyModel(tradeorderBuylist!![i].orderbuyvolume,
                                                        tradeorderBuylist!![i].orderbuyprice)
                                                )
                                            }
                                        } else {
                                            for (i in 0 until tradeorderBuylist!!.size) {
                                                pro_Buylist!!.add(
                                                    TradeorderBuyModel(tradeorderBuylist!![i].orderbuyvolume,
                                                        tradeorderBuylist!![i].orderbuyprice)
                                                )
                                            }
                                        }
                                        // The shown lists go to the adapters' notify only when
                                        // non-empty, and the adapters must already exist.
                                        if (pro_Buylist!!.size > 0) {
                                            marketTradeAdapterbuy!!.notify(pro_Buylist!!)
                                        }
                                        if (tradeorderSelllist!!.size > 7) {
                                            for (i in 0..6) {
                                                pro_Selllist!!.add(
                                                    TradeorderSellModel(tradeorderSelllist!![i].ordersellvolume,
                                                        tradeorderSelllist!![i].ordersellprice))
                                            }
                                        } else {
                                            for (i in 0 until tradeorderSelllist!!.size) {
                                                pro_Selllist!!.add(
                                                    TradeorderSellModel(tradeorderSelllist!![i].ordersellvolume,
                                                        tradeorderSelllist!![i].ordersellprice))
                                            }
                                        }
                                        if (pro_Selllist!!.size > 0) {
                                            marketTradeAdaptersell!!.notify(pro_Selllist!!)
                                        }
                                        // After each batch, the sell list is scrolled to its last
                                        // row 300 ms later.
                                        inithandler()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Cancels the pending scroll runnable; errors such as a null handler are swallowed.
     */
    fun removeHandler() {
        try {if (runnable != null) handler!!.removeCallbacks(runnable!!)
        }catch (e:Exception){}

    }

    // Scrolls the sell order list to its last row after a short delay.
    fun inithandler() {
        try {
            // Each call replaces runnable, and the runnable cancels itself after scrolling.
            runnable = Runnable{
                mView!!.findViewById<RecyclerView>(R.id.sell_recycler).scrollToPosition(tradeorderSelllist!!.size - 1)
                removeHandler()
            }
            handler!!.postDelayed(runnable!!, 300)
        } catch (e: Exception) {}
    }

    /**
     * Buy-row tap: copies the row's first field into the price box, re-enables the percent labels
     * when the balance is positive, and switches to the sell side if the buy side is current.
     */
    override fun getCliqBuyPosition(position: Int, view: View) {
        try {
            MarketTradeHomeFragment.is_price_changed = true
            listPosition = position
            // position indexes tradeorderBuylist; a position past its end throws, and the catch
            // ignores the tap.
            buy_model = tradeorderBuylist!![position]
            mView!!.findViewById<EditText>(R.id.price_edit).setText(buy_model.orderbuyvolume)
            mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            disableScale()
            // An empty balance throws NumberFormatException here, and the catch then skips the
            // side switch as well.
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0) {
                enableScale()
            }
            // selltag 0 means the buy side is active, so tapping a bid opens the sell form.
            if (selltag == 0) {
                mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                mView!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.notverify))
                mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundResource(R.drawable.sell_curve_binance)
                mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.samewhite))
                settag = 1
                sellLayoutData(false)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Sell-row tap: picks the row counting from the end of its list, fills the price box, and
     * switches to the buy side when needed.
     */
    override fun getCliqSellPosition(position: Int, view: View) {
        try {
            MarketTradeHomeFragment.is_price_changed = true
            list_Position = position
            // In the p2p flow (liq "0") rows come from pro_Selllist, otherwise from
            // tradeorderSelllist. Both are reversed, so position 0 is the last element: in [a, b,
            // c], position 0 picks c.
            if (liq == "0") {
                sell_model = pro_Selllist!!.reversed()[position]
            } else {
                sell_model = tradeorderSelllist!!.reversed()[position]
            }
            mView!!.findViewById<EditText>(R.id.price_edit).setText(sell_model.ordersellvolume)
            mView!!.findViewById<EditText>(R.id.price_edit).setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)
            disableScale()
            // As on the buy side, an empty balance text ends the method here without switching
            // sides.
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0) {
                enableScale()
            }
            if (buytag == 0) {
                mView!!.findViewById<TextView>(R.id.balance_txt).setText("")
                mView!!.findViewById<TextView>(R.id.buytext).setBackgroundResource(R.drawable.buy_curve_binance)
                mView!!.findViewById<TextView>(R.id.buytext).setTextColor(resources.getColor(R.color.samewhite))
                mView!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.sellTittle).setTextColor(resources.getColor(R.color.notverify))
                settag = 0
                buyLayoutdata(true)
            }

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Loads the user's own open-order prices for the pair, stores them without repeats in
     * MarketTradeHomeFragment.user_order_pricelist and in preferences, then refreshes the book
     * adapters.
     */
    @Throws(JSONException::class)
    fun getOpenOrdersdata() {
        val `object` = JSONObject()
        `object`.put("token", sharedPref!!.getToken("token"))
        `object`.put("user_id", sharedPref!!.getID("loginId"))
        `object`.put("pair_name", MarketTradeHomeFragment.socket_pair)
        val object_res = `object`.toString()
        val request_que = object : StringRequest(Request.Method.POST,
                Api.ORDERPRICES,
                Response.Listener { response ->
                    MarketTradeHomeFragment.user_order_pricelist.clear()
                    try {
                        val jsonObject = JSONObject(response)
                        // Each entry supplies "Price", formatted to price_length decimals, and
                        // "Type". getString throws on a missing key, which ends parsing in the
                        // empty catch.
                        val array = jsonObject.getJSONArray("data")
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val object1 = array.getJSONObject(i)
                                user_price = commonclass!!.orderBookDecimals(object1.getString("Price").toDouble(), price_length!!.toInt(), Locale.ENGLISH)
                                val type = object1.getString("Type")
                                MarketTradeHomeFragment.user_order_pricelist.add(com.application.koinbazar.model.OrderPrice(user_price!!, type))
                            }
                            // The LinkedHashSet drops repeats and keeps first-seen order, and the
                            // list is refilled from it.
                            priceSet = LinkedHashSet(MarketTradeHomeFragment.user_order_pricelist)
                            MarketTradeHomeFragment.user_order_pricelist.clear()
                            MarketTradeHomeFragment.user_order_pricelist.addAll(priceSet)
                            // Stored as JSON under "userorders" in preferences.
                            val user_arraylist = gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                            sharedPref!!.setChart("userorders", user_arraylist)
                            if (tradeorderBuylist!!.size > 0) marketTradeAdapterbuy!!.notifyDataSetChanged()
                            if (tradeorderSelllist!!.size > 0) marketTradeAdaptersell!!.notifyDataSetChanged()
                            // TradeOrdersFragment's adapters are refreshed only when its
                            // "Tradeordersfragment" preference reads "loaded".
                            if (sharedPref!!.getChart("Tradeordersfragment") == "loaded") {
                                if (TradeOrdersFragment.instance.tradeorderBuylist!!.size > 0) TradeOrdersFragment.instance.marketTradeAdapterbuy!!.notifyDataSetChanged()
                                if (TradeOrdersFragment.instance.tradeorderSelllist!!.size > 0) TradeOrdersFragment.instance.marketTradeAdaptersell!!.notifyDataSetChanged()
                            }
                        } else {
                            // With no open orders, the cleared list is saved, and the adapters are
                            // refreshed only when the "advancetrade" switch reads "1".
                            MarketTradeHomeFragment.user_order_pricelist!!.clear()
                            val user_arraylist =gson!!.toJson(MarketTradeHomeFragment.user_order_pricelist)
                            sharedPref!!.setChart("userorders", user_arraylist)
                            if (sharedPref!!.getSwitchData("advancetrade") == "1") notifyAdapters()
                        }
                        // After either branch, the buy and sell dot markers are reset: the statics
                        // to "0" and the preferences to empty text.
                        MarketTradeHomeFragment.user_sell_dot="0"
                        MarketTradeHomeFragment.user_buy_dot="0"
                        sharedPref!!.setPriceDot("buy_dot", "")
                        sharedPref!!.setPriceDot("sell_dot", "")

                    } catch (e: java.lang.Exception) {
                    }
                },
                Response.ErrorListener {  }) {
            // The body goes out as JSON text in UTF-8.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return object_res.toByteArray(Charsets.UTF_8)
            }
        }
        request_que.retryPolicy = DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        println("--------Activty_log" + activity)
        // requireContext() throws when the fragment is detached, so the request is queued only
        // while an activity exists, on the app's shared request queue.
        if (activity != null) {
            // requireContext() throws when the fragment is detached, so the request is only queued
            // while an activity exists.
            Appclass.queue(requireContext()).add(request_que)

        }

    }

    /**
     * Stops the poll and closes both sockets: disconnect if connected, then off() to drop every
     * listener. mSocket is set to null, while bSocket keeps its reference.
     */
    override fun onStop() {
        super.onStop()
        removeHandler1()
        try {
            if (mSocket != null) {
                if (mSocket!!.connected()) mSocket!!.disconnect()
                mSocket!!.off()
                mSocket = null
            }

        } catch (e: Exception) {
            if (mSocket != null) {
                if (mSocket!!.connected()) mSocket!!.disconnect()
                mSocket!!.off()
            }

        }
        try {
            if (bSocket != null) {
                if (bSocket!!.connected()) bSocket!!.disconnect()
                bSocket!!.off()
            }

        } catch (e: Exception) {
            if (bSocket != null) {
                if (bSocket!!.connected()) bSocket!!.disconnect()
                bSocket!!.off()
            }

        }
    }

    /**
     * Attaches lifecycle listeners to mSocket. Reconnect-type events tear the socket down with
     * disconnect and off, then build a new one with orderbookSocket for liq "0". Only
     * reconnect_failed also reloads over REST for liq "1" and "2".
     */
    fun handleSocketConnection(){
        try {
            if (mSocket!=null){
                // The connecting, connect and disconnect listeners do nothing.
                mSocket!!.on("connecting", Emitter.Listener {
                })
            }
            if (mSocket!=null){
                mSocket!!.on("connect", Emitter.Listener {
                })
            }
            if (mSocket!=null){

                // Listeners run on the socket's own thread, so orderbookSocket is called from
                // there as well.
                mSocket!!.on("reconnect", Emitter.Listener {
                    if (mSocket != null){
                        // off() removes every listener, including this one and the feed handler,
                        // so the old socket stays quiet once replaced.
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        // liq here is this fragment's copy from getIntentData, not the static that
                        // onResume reads.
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
                mSocket!!.on("reconnect_failed", Emitter.Listener {
                    if (mSocket != null) {
                        mSocket!!.disconnect()
                        mSocket!!.off()
                        if (liq.equals("0")) {
                            orderbookSocket()
                        }
                        if(liq.equals("1"))
                        {
                            // Passing "0" reloads without showing the loading images.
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

    /**
     * Reloads the balance for logged-in users and restarts the order book for the current
     * liquidity mode. Everything sits in one try, so a failure silently skips the remaining steps.
     */
    override fun onResume() {
        super.onResume()
        try {
            if(sharedPref!!.getloginstatus("loginstatus").equals("true"))
            {
                tradeWallet_Api()
            }
            val options = IO.Options()
            options.reconnection = true
            options.transports = arrayOf(WebSocket.NAME)
            // For liq "0", a socket object is created for L2UPDATE_SOCKET and the book is loaded
            // over REST; for liq "1" or "2", a REST load runs with the current types flag and is
            // followed by the poll.
            if(MarketTradeHomeFragment.liq.equals("0")) {
                // This socket is never connected here, and orderbookSocket below replaces it with
                // one on OPEN_SOCKETURL.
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
            if (mSocket!!.connected()){
                mSocket!!.disconnect()
                mSocket!!.off()
            }
            // Only the p2p mode keeps a live socket; the other modes rely on the liqAPICall poll.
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
     * Formats with Formatter's half-up rounding and an English locale, so the decimal separator is
     * always ".": (1.2, 3) gives "1.200" and (2.5, 0) gives "3". A negative decimalPlaces makes an
     * invalid pattern and throws.
     */
    fun addZeroesAfterDecimal(number: Double, decimalPlaces: Int): String {
        val stringFormat = "%." + decimalPlaces + "f"
        return String.format(Locale.ENGLISH, stringFormat, number)
    }

    /**
     * Updates only the price text, trimmed to price_length; the colour stays as it was.
     */
    fun trade_lastPriceUpdate(price:String) {
        mView!!.findViewById<TextView>(R.id.color_price).text = commonclass!!.trimDecimals(
            price.toDouble(),
            MarketTradeHomeFragment.price_length!!.toInt(),
            Locale.ENGLISH
        )
    }
    /**
     * Fetches the user's balances for the pair, shows the active side's balance, then rewires the
     * percent labels for it. The labels stay disabled until a response with a positive balance
     * arrives.
     */
    fun tradeWallet_Api() {
        disableScale()

        val jsonObject = JSONObject()
        jsonObject.put("user_id",sharedPref!!.getID("loginId"))
        jsonObject.put("token",sharedPref!!.getToken("token"))
        // The pair is sent as stored, with its '/' kept, unlike the order-book requests.
        jsonObject.put("pair",MarketTradeHomeFragment.pairs)
        jsonObject.put("from", "api")
        val requestBody = jsonObject.toString()
        try {
            val url = Api.USER_BALANCE_SINGLE_PAIR
            val stringRequest: StringRequest = object : StringRequest(
                Method.POST, url,
                com.android.volley.Response.Listener { response ->
                    try {
                        mView!!.findViewById<TextView>(R.id.buytext).isClickable=true
                        mView!!.findViewById<TextView>(R.id.sellTittle).isClickable=true
                        val `object` = JSONObject(response)

                        val message = `object`.optString("message")

                        // These two messages send the user to LoginActivity without updating the
                        // balance.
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
                            // Scans every wallet entry. The base symbol (fromPrice) gives
                            // fromBalance trimmed to amount_length, and the quote symbol (toPrice)
                            // gives toBalance trimmed to price_length.
                            val jsonArray = `object`.optJSONArray("data")
                            for (i in 0 until jsonArray!!.length()) {
                                val obj = jsonArray.optJSONObject(i)
                                wallet_name = (obj.optString("currency_symbol"))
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
                            // buytag 1 shows the quote balance, since buying spends it; text
                            // longer than 20 characters switches to the smaller size.
                            if (buytag == 1) {
                                mView!!.findViewById<TextView>(R.id.balance_txt).text =
                                    BigDecimal(toBalance).toPlainString()
                                if (BigDecimal(toBalance).toPlainString().length > 20){
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
                                }
                                else{
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp))
                                }
                                // calculatePercentage reads the text just written, so it has to
                                // follow the setText.
                                calculatePercentage(true)
                            }
                            if (selltag == 1) {
                                mView!!.findViewById<TextView>(R.id.balance_txt).text = BigDecimal(fromBalance).toPlainString()
                                if (BigDecimal(fromBalance).toPlainString().length > 20){
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
                                }
                                else{
                                    mView!!.findViewById<TextView>(R.id.balance_txt).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._10ssp))
                                }
                                calculatePercentage(false)
                            }
                            // Pair_Wallet.instance receives both balances. On a first response
                            // where a symbol matched nothing, that balance is still "",
                            // BigDecimal("") has already thrown above, and this call and the label
                            // enable are skipped.
                            Pair_Wallet.instance.updateBalance(fromBalance, toBalance)
                        }

                        // The percent labels are enabled only for a positive balance.
                        if(mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0){
                            enableScale()
                        }else{
                            disableScale()

                        }
                    } catch (e: java.lang.Exception) {

                    }
                },
                com.android.volley.Response.ErrorListener { }) {
                // kb-type is always "android". A kb-token from getJToken is added only when the
                // "an_jt_status" preference is "1".
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    if((getSharedPref()?.getPreferenz("an_jt_status")?.length !!)>0) {
                        if (getSharedPref()?.getPreferenz("an_jt_status")?.equals("1")!!) {
                            headers["kb-type"] = "android"
                            // The getJToken argument comes from "an_ex_t" as an Int, or 50000 when
                            // that preference is null or empty.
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
            stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)

            // The app's shared request queue
            val requestQueue = Appclass.queue(requireContext())

            // Add the request to the request queue
            requestQueue.add(stringRequest)
        } catch (e: java.lang.Exception) {
        }
    }
    /**
     * Enables the four percent labels; tradeWallet_Api, userBalance and the row taps call it when
     * the balance is positive.
     */
    fun enableScale() {
        mView!!.findViewById<TextView>(R.id.per25).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per50).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per75).isEnabled = true
        mView!!.findViewById<TextView>(R.id.per100).isEnabled = true
    }

    /**
     * Disables them; called before each side switch and balance reload, so a stale balance cannot
     * be used while the new one loads.
     */
    fun disableScale() {
        mView!!.findViewById<TextView>(R.id.per25).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per50).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per75).isEnabled = false
        mView!!.findViewById<TextView>(R.id.per100).isEnabled = false
    }

    // Raises the entered price by one unit of its last decimal place.
    fun manualPriceAdd() {

        try {

            mView!!.findViewById<EditText>(R.id.price_edit).requestFocus()

            // An empty box steps from zero: with price_length 2, "0.00" becomes 0.01.
            if (mView!!.findViewById<EditText>(R.id.price_edit).text.toString().length == 0) {
                bd = BigDecimal(addZeroesAfterDecimal(0.0, price_length!!.toInt()))
                // Adding one to the unscaled value at the same scale raises the last decimal
                // place: 12.30 is unscaled 1230, plus one gives 1231, that is 12.31.
                bd = BigDecimal(bd!!.unscaledValue().add(BigInteger.ONE), bd!!.scale())
                // BigDecimal.toString switches to exponent form for small values, so 0.00000001 at
                // scale 8 prints as "1E-8"; such text is rewritten with toPlainString.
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
            mView!!.findViewById<EditText>(R.id.price_edit)
                .setSelection(mView!!.findViewById<EditText>(R.id.price_edit).text.length)

        } catch (e: Exception) {
            // A non-numeric price or a null price_length ends here with a toast.
            Toast(requireContext()).showCustomToast(
                "Please enter the valid number", requireActivity()
            )
        }
    }

    /**
     * Socket counterpart of tradeWallet_Api: reads balances from the given array into the _io
     * fields, shows the active side's balance, and rewires the percent labels.
     */
    fun userBalance(responz: JSONArray) {
        Log.d("userBalanceSocket", "userBalance: $responz")
        disableScale()
        try {
            var i = 0
            while (i < responz.length()) {
                // getString throws when an entry has no currency_symbol, ending the whole update
                // in the catch. The symbol is also stored for the quote check that follows.
                if (responz.getJSONObject(i).getString("currency_symbol")
                        .also { wallet_name_io = it }.equals(fromPrice)
                ) {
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
                i++
            }
            // Same display rule as the REST path: quote balance on the buy side, base balance on
            // the sell side, smaller text above 20 characters.
            if (buytag == 1) {
                mView!!.findViewById<TextView>(R.id.balance_txt).text =
                    BigDecimal(toBalance_io).toPlainString()
                if (BigDecimal(toBalance_io).toPlainString().length > 20) {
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
                    BigDecimal(fromBalance_io).toPlainString()
                if (BigDecimal(fromBalance_io).toPlainString().length > 20) {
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
            // Pair_Wallet.instance receives the socket balances.
            Pair_Wallet.instance.updateBalance(fromBalance_io, toBalance_io)
            // A positive balance enables the percent labels; anything else keeps them disabled.
            if (mView!!.findViewById<TextView>(R.id.balance_txt).text.toString().toDouble() > 0.0) {
                enableScale()

            } else {
                disableScale()

            }
        } catch (e: Exception) {
        }
    }

    // Refreshes the order book after one second, then every 20 seconds.
    fun liqAPICall() {
        try {
            // Cancels any earlier poll first, so only one loop runs at a time.
            removeHandler1()
            var runnable: Runnable? = null
            // Each tick reads MarketTradeHomeFragment.liq again: "1" loads through
            // setBuyPriceData, "2" through liq2OrderBook, and any other value only reschedules.
            runnable = Runnable {
                try {
                    Log.d("liqAPICall", "liq: " + MarketTradeHomeFragment.liq)
                    if (MarketTradeHomeFragment.liq == "1") {
                        setBuyPriceData(types)
                    }
                    if (MarketTradeHomeFragment.liq == "2") {
                        liq2OrderBook(types)
                    }
                } catch (e: Exception) {
                }
                // Reschedules itself through runnable1 after 20 seconds whether or not the load
                // threw, since the load sits inside its own try.
                this.handler1.postDelayed(runnable1!!, 20000)
            }
            // Stored before the first post, so the tick can reschedule runnable1 and
            // removeHandler1 can cancel it.
            this.runnable1 = runnable
            this.handler1.postDelayed(runnable, 1000)
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the pending poll tick; called from onStop, onDestroy and at the start of liqAPICall.
     */
    fun removeHandler1() {
        try {
            if (runnable1 != null) {
                handler1.removeCallbacks(runnable1!!)
            }
        } catch (e: Exception) {
        }
    }
}
