/*
 * Presents a bottom-sheet order form for one trading pair. It copies the pair, last price, fees
 * and decimal limits from static fields of MarketTradeHomeFragment, prefills price, amount and
 * total, and requests the wallet balance for the side being traded. onCreateView must run first:
 * every method reaches the form through mview, and getIntentData chains the prefill, the balance
 * request, showAlerts and clickEvents from there. Text watchers keep total equal to price times
 * amount and cap decimals, while the percentage, step and tab buttons rewrite the same fields and
 * so re-trigger those watchers. validation then either opens a slide-to-confirm screen through
 * callJsonData or calls buyData or sellData directly, depending on the stored "skip" switch.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import java.util.ArrayList
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.application.koinbazar.ui.markettrades.activity.MarketTradeHomepage
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.widget.FrameLayout
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.application.koinbazar.controller.Api
import com.application.koinbazar.ui.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.ncorti.slidetoact.SlideToActView


/**
 * All form state lives in mutable fields shared by the listeners below. Most fields are nullable
 * and are dereferenced with !!, so each must be set, by getIntentData or by a network response,
 * before the listener that reads it runs.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {

    var popup = ServerMaintanence_BottomFragment()
    /**
     * Created in onCreateView before getIntentData runs. It supplies user info, the session token,
     * the "skip" switch and the TDS flags read by validation and callJsonData.
     */
    var sharedPref: SharedPreference? = null
    /**
     * Both lists are filled by checkOrderPrice from the order book's bids and asks. They are
     * cleared at the start of every call, so they only hold the latest response.
     */
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    /**
     * Price parsed from price_edit while the amount watcher or the price watcher recomputes the
     * total.
     */
    var pricevalue: Double? = null
    /**
     * Step sizes for the amount and price +/- buttons. Each press picks them again from
     * amount_length or price_length, so price_length "3" makes every price step 0.001.
     */
    var amountadd: Double? = null
    var prizadd: Double? = null
    var prizminus: Double? = null
    var totaladd: Double? = null
    /**
     * Read from the argument "changeTradetype". True opens the sheet on the sell side, false on
     * the buy side.
     */
    var changeTradetype: Boolean? = null
    /**
     * Side the displayed balance belongs to: 0 for buy, 1 for sell. showWalletdata reads it to
     * choose two- or eight-decimal balance formatting, so the tab handlers set it before the
     * balance request for that side is sent.
     */
    var settag: Int? = null
    /**
     * Base and quote currency codes of the pair. A quote of "INR" switches prices and totals to
     * commonclass.changeFiatFormat instead of the fixed eight-decimal format.
     */
    var fromPrice: String? = null
    var toPrice: String? = null
    var handler = Handler()
    var runnable: Runnable? = null
    /**
     * Read from the argument "boolean". When true, the sheet is prefilled with the price and
     * amount from the arguments and their product as the total.
     */
    var checkvalue: Boolean? = null
    var commonclass: Commonclass? = null
    var beforeText: String? = null
    var pricebeforeText: String? = null
    var totalbeforeText: String? = null
    var price: String? = null
    var convertedpricesell: String = ""
    var convertedvolume: String? = null
    var convertedvolumesell: String? = null
    var limitStatus: String? = null
    var stoplimitStatus: String? = null
    var marketStatus: String? = null
    /**
     * Fixed-decimal formats used by setLimitData. decimalN always prints exactly N decimals, so
     * decimal3 turns 2.5 into "2.500".
     */
    var decimal1 = DecimalFormat("##0.0")
    var decimal2 = DecimalFormat("##0.00")
    var decimal3 = DecimalFormat("##0.000")
    var decimal4 = DecimalFormat("##0.0000")
    var decimal5 = DecimalFormat("##0.00000")
    var decimal6 = DecimalFormat("##0.000000")
    var decimal7 = DecimalFormat("##0.0000000")
    var decimal8 = DecimalFormat("##0.00000000")
    /**
     * Set by priceLength from amount_length and price_length. They stay null for a length of "0"
     * or one outside 1 to 10, which is why the formatting calls here check for "0" and round
     * instead before using them.
     */
    var amount_totalprecision: DecimalFormat? = null
    var priz_totalprecision: DecimalFormat? = null
    var total_totalprecision: DecimalFormat? = null
    /**
     * Eight-decimal format for totals and amounts when the quote is not INR. For example, 100.0
     * becomes "100.00000000".
     */
    var precision: DecimalFormat? = null
    var totalprecision: DecimalFormat? = null

    var tradeordersfragment = TradeOrdersFragment()
    var selectedType = ""
    /**
     * Spinner entries, taken from MarketTradeHomeFragment.choose_market_list in onCreateView. The
     * labels "Limit", "Stop Limit" and "Market" are the exact strings that the selection listener
     * and validation compare against.
     */
    var tradetypeslist: ArrayList<String> = ArrayList()
    /**
     * selltag and buytag mark the active tab. The layout methods set the active tag to 1 and the
     * other to 0, and a tab click only acts when its own tag is 0, so tapping the current tab does
     * nothing.
     */
    var selltag = 0
    var buysellprice: String? = null
    var buyamplitudes: ArrayList<Double>? = null
    var sellamplitudes: ArrayList<Double>? = null
    var buytag = 1
    /**
     * Root of the inflated sheet. Every method reaches its views through it with !!, so none may
     * run before onCreateView assigns it.
     */
    var mview: View? = null
    var orderType: String? = null
    /**
     * Last keyboard state seen by the layout listener. It lets the close icon change visibility
     * once per keyboard change instead of on every layout pass.
     */
    var isKeyboardShowing = false
    /**
     * Set to true once Stop Limit or Market has been selected. The Limit branch of the spinner
     * listener reads it.
     */
    var boolean = false
    var amountLength = 8
    var amountLengthfiat = 8
    /**
     * Last total typed into total_edit. The total watcher divides it by the price to derive the
     * amount.
     */
    var finaltotal = 0.0

    /**
     * Last traded price string from MarketTradeHomeFragment. Market orders, and limit orders with
     * an empty price field, fall back to it.
     */
    var lastprice: String? = null
    var changePercentage: Double? = null
    /**
     * lastprice as it appears in the price field. It is rounded to a whole number when
     * price_length is "0" and the quote is not INR, and is unchanged otherwise.
     */
    var lastPriceindecimal: String? = null
    var total: Double? = null
    var amount: String? = null
    var pairs: String? = null
    var selectedposition: String? = null
    var makerFee: String? = null
    var takerFee: String? = null
    /**
     * Both hold the fetched balance after commonclass.cutDown2 (INR) or cutDown8. totalBalance
     * feeds the percentage buttons, and total_Balance is compared as text in the 100% handler.
     */
    var totalBalance: String? = null
    var total_Balance: String? = null
    /**
     * Number of decimals allowed in the amount and price fields, as strings copied from
     * MarketTradeHomeFragment. The watchers dereference both with !!, so they must be set before
     * the first edit.
     */
    var amount_length: String? = null
    var price_length: String? = null
    var choosenpriceamount: String? = null
    var maxbuy: String? = null
    var maxsell: String? = null
    var formatedtotal: String? = null
    var totalindecimal: String? = null
    /**
     * Balance text shown on the sheet. The exact strings "0.00" and "0.00000000" are treated as an
     * empty balance by the stop-price buttons and by validation.
     */
    var formatedbalance: String? = null
    var get_last_sell: String? = null
    var get_first_buy: String? = null
    var checkit: String? = null
    /**
     * TDS percentage from user info, shown in the fee line of the confirmation screen. It stays
     * null when the stored value is empty.
     */
    var tds_percentage: String? = null

    var calculatedpercentage: Double? = null
    var calculatedamount: Double? = null
    var totalformatedpercen: String? = null
    var selltotalformatedpercen: String? = null
    var formatedpercenzz: String? = null
    var formatedpercentttz: String? = null
    /**
     * Running numeric values that the +/- buttons step from. finalprice starts at lastprice in
     * getIntentData, and the watchers overwrite these values whenever the user types a parsable
     * number.
     */
    var finalprice: Double? = null
    var finalstopprice: Double? = null
    var finalamount: Double? = null
    /**
     * Copies of the stop price and price texts, taken by passingParams.
     */
    var amountvalueparams: String? = null
    var pricevalueparams: String? = null
    var stoppricevalueparams: String? = null

    // Re-enables the buy/sell controls on the market trade home screen once the sheet closes.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The home fragment's view is reached with !!, so it must still exist when the sheet
        // closes. Both the image and the layout behind it become tappable again.
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ImageView>(
            R.id.buysellimg
        ).isClickable = true
        MarketTradeHomeFragment.instance.instance.view!!.findViewById<ConstraintLayout>(
            R.id.buysell_cons
        ).isClickable = true
    }


    /**
     * Cancelling re-enables the same buy/sell controls through the hosting MarketTradeHomepage. It
     * then closes the loading dialog that commonclass may have open, and any failure there is
     * ignored.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as MarketTradeHomepage?)!!.findViewById<ImageView>(R.id.buysellimg).isClickable =
            true
        (activity as MarketTradeHomepage?)!!.findViewById<ConstraintLayout>(R.id.buysell_cons).isClickable =
            true
        try {
            commonclass!!.clossDialogue(requireActivity())
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the sheet in a fixed order. The helpers come first, then getIntentData, which needs
     * them and starts the balance request, then the lists, the spinner, the amount watcher and the
     * keyboard listener.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate the layout of the bottom sheet
        mview = inflater.inflate(R.layout.buy_sellbottomsheet, container, false)
        // Created before getIntentData, because the prefill path formats totals with it and the
        // balance response uses it for truncation.
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        // Only a non-empty stored value replaces tds_percentage. The result of getuserinfo is
        // dereferenced with !!, so it must not be null.
        if (sharedPref!!.getuserinfo("u_tds_percentage")!!.isNotEmpty()) {
            sharedPref!!.getuserinfo("u_tds_percentage").also { tds_percentage = it }
        }
        precision = DecimalFormat("0.00000000")
        // Buy side by default, so the first balance response is formatted for the quote currency.
        settag = 0
        // Reads the pair data and the arguments, prefills the form, requests the balance and
        // attaches the remaining listeners. A failure inside it skips whatever steps follow the
        // failing one.
        getIntentData()
        // Runs after getIntentData, so it sees the price that was just prefilled.
        passingParams()
        // These lists are only read by checkOrderPrice, which is not part of the getIntentData
        // chain, so creating them after that call is enough.
        buyamplitudes=ArrayList()
        tradeorderBuylist = ArrayList()
        tradeorderSelllist = ArrayList()
        sellamplitudes=ArrayList()

        // The spinner is built from this list, so it must be filled before loadSpinnerData runs.
        tradetypeslist= MarketTradeHomeFragment.choose_market_list
        // The listener is set after setSelection. The initial Limit selection is therefore
        // delivered to it on the next layout, and only then are selectedposition and selectedType
        // set.
        loadSpinnerData()
        // The balance label is blanked in either case and is later filled by showWalletdata's
        // response. The tint lookup can throw, and the empty catch absorbs that.
        try {
            if (mview!!.findViewById<Button>(R.id.buy).backgroundTintList!! == requireActivity()
                    .resources
                    .getColorStateList(R.color.buttonbackground)
            ) {
                mview!!.findViewById<TextView>(R.id.balance).text = ""

            } else {
                mview!!.findViewById<TextView>(R.id.balance).text = ""
            }
        } catch (e: Exception) {
        }
        // Tapping the close icon plays the shrink animation and dismisses the sheet. Dismissing
        // runs onDismiss, which re-enables the home screen's controls.
        mview!!.findViewById<ImageView>(R.id.closepage).setOnClickListener {
            mview!!.findViewById<ImageView>(R.id.closepage).startAnimation(
                AnimationUtils.loadAnimation(
                    requireActivity(),
                    R.anim.scale_down
                )
            )
            if (MarketTradeHomeFragment.pro_trade.equals("1")) {

            }
            dismiss()
        }
        // Attaches a watcher to amount_edit. setLimitData and the price step buttons call
        // calculateTotal too, and each call adds another watcher, so one edit can run several
        // identical copies.
        calculateTotal()

        // Detects the soft keyboard from the visible window frame. With a root height of 2000 px
        // and a visible bottom of 1200 px the gap is 800 px. That is above the 15% threshold of
        // 300 px, so the keyboard counts as shown and the close icon is hidden until the gap
        // shrinks again.
        mview!!.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            mview!!.getWindowVisibleDisplayFrame(r)
            val screenHeight: Int = mview!!.rootView.height
            val keypadHeight = screenHeight - r.bottom
            if (keypadHeight > screenHeight * 0.15) {
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true
                    // Keyboard is visible
                    // Hide the ImageView here
                    mview!!.findViewById<ImageView>(R.id.closepage).visibility=View.GONE
                }
            } else {
                if (isKeyboardShowing) {
                    isKeyboardShowing = false
                    // Keyboard is hidden
                    // Show the ImageView again
                    mview!!.findViewById<ImageView>(R.id.closepage).visibility=View.VISIBLE
                }
            }
        }
        return mview
    }

    private fun closeSoftKeyboard(mContext: Context, mEditText: View) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
        mEditText.clearFocus()
    }

    private fun closeKeyBoard() {
        val view = (activity as MarketTradeHomepage?)!!.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun initbuyhandler() {
        try {
            runnable = Runnable { handler.postDelayed(runnable!!, 3000) }
            handler.postDelayed(runnable!!, 3000)
        } catch (e: Exception) {
        }
    }

    fun initsellhandler() {
        try {
            runnable = Runnable { handler.postDelayed(runnable!!, 3000) }
            handler.postDelayed(runnable!!, 3000)
        } catch (e: Exception) {
        }
    }

    fun removeHandler() {
        try {
            if (runnable != null) {
                handler.removeCallbacks(runnable!!)
            }
        } catch (_: Exception) {
        }
    }

    private fun getNewCursorPosition(
        digitCountToRightOfCursor: Int,
        numberString: String
    ): Int {
        var digitCountToRightOfCursor = digitCountToRightOfCursor
        val numberStringReversed = StringBuilder(numberString).reverse().toString()
        var newCursorPositionFromRight = 0
        for (i in 0 until numberStringReversed.length) {
            val digit = numberStringReversed[i]
            if (digitCountToRightOfCursor == 0) {
                break
            }
            if (Character.isDigit(digit)) {
                digitCountToRightOfCursor -= 1
            }
            newCursorPositionFromRight += 1
        }
        return numberString.length - newCursorPositionFromRight
    }

    private fun getNumberOfDigits(text: String): Int {
        var digitCount = 0
        for (i in text) {
            if (Character.isDigit(i)) {
                digitCount += 1
            }
        }
        return digitCount
    }

    /**
     * Adds a watcher that keeps the amount within amount_length decimals. While the user types in
     * amount_edit, the same watcher rewrites total_edit as amount times price. amount_length must
     * already be set, as getIntentData does, because it is read with !! on every change.
     */
    fun calculateTotal() {
        mview!!.findViewById<EditText>(R.id.amount_edit).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Removes one trailing character when the decimals exceed amount_length. setText
                // re-enters this method, so repeated passes cut the text down until it fits. With
                // amount_length "4", "1.23456" becomes "1.2345".
                if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                        .contains(".")
                ) {
                    val s1 = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                        .substring(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                                .indexOf(".", 0, false) + 1
                        )
                    if (s1.length > amount_length!!.toDouble()) {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().substring(
                                0,
                                mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().length - 1
                            )
                        )
                        mview!!.findViewById<EditText>(R.id.amount_edit)
                            .setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
                    }
                }
                // With amount_length "0" no decimal point is allowed, so "12." becomes "12" and
                // the cursor moves to the end.
                if (amount_length!! == "0") {
                    if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                            .contains(".")
                    ) {
                        mview!!.findViewById<EditText>(R.id.amount_edit)
                            .setText(s.toString().replace(".", ""))
                        mview!!.findViewById<EditText>(R.id.amount_edit)
                            .setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Only runs while amount_edit has focus, so text set by code elsewhere
                    // recalculates the total only if this field happens to hold focus. The amount
                    // step buttons request focus first for this reason.
                    if (mview!!.findViewById<EditText>(R.id.amount_edit).hasFocus()) {
                        mview!!.findViewById<ImageView>(R.id.closepage).visibility=View.GONE
                        // Doubled points collapse to one, and a leading point becomes "0.". Both
                        // setText calls re-enter this watcher with the corrected text.
                        if (s.toString().contains("..")) {
                            requireView().findViewById<EditText>(R.id.amount_edit)
                                .setText(s.toString().replace("..", "."))
                        }
                        if (requireView().findViewById<EditText>(R.id.amount_edit).text.toString()
                                .startsWith(".")
                        ) {
                            requireView().findViewById<EditText>(R.id.amount_edit)
                                .setText("0.")
                            requireView().findViewById<EditText>(R.id.amount_edit).setSelection(
                                requireView().findViewById<EditText>(R.id.amount_edit).text.toString().length
                            )
                        }
                        if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isNotEmpty()) {
                            amount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                            // The amount is first rounded to eight decimals and then multiplied by
                            // the price field. Amount "0.5" and price "200" give 100.0, shown as
                            // "100.00000000" for a non-INR quote. An empty or unparsable price
                            // throws, and the catch leaves the total unchanged.
                            val s1 = precision!!.format(amount!!.toDouble())
                            pricevalue = (
                                mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                                    .toDouble()
                            )
                            total = java.lang.Double.valueOf(s1) * pricevalue!!
                            val s2: String
                            if (toPrice == "INR") {
                                s2 = commonclass!!.changeFiatFormat(total!!)
                            } else {
                                s2 = precision!!.format(total!!.toDouble())
                            }
                            mview!!.findViewById<EditText>(R.id.total_edit).setText(s2)
                        }

                    }
                    // finalamount follows every parsable amount, focused or not, so the step
                    // buttons start from the current value. An empty field shows the amount alert
                    // and clears the total.
                    if (s != null && s.isNotEmpty()) {
                        finalamount = s.toString().toDouble()
                        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
                    } else {
                        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
                    }
                    if (s == null || s.isEmpty()) {
                        mview!!.findViewById<EditText>(R.id.total_edit).setText("")
                    }
                    if (s!! == "Infinity" || s == "NaN" || s == "-NaN" || s == "∞") {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                    }
                } catch (_: Exception) {
                }
            }
        })
    }


    /**
     * Turns the price_length and amount_length strings "1" to "10" into fixed-decimal formats, so
     * price_length "3" gives "0.000". DecimalFormat rounds half-even by default, so 1.23456 with
     * four decimals prints "1.2346". Any other value leaves the earlier format in place.
     */
    fun priceLength() {
        if (price_length.equals("1")) {
            priz_totalprecision = DecimalFormat("0.0")
        }
        if (price_length.equals("2")) {
            priz_totalprecision = DecimalFormat("0.00")
        }
        if (price_length.equals("3")) {
            priz_totalprecision = DecimalFormat("0.000")
        }
        if (price_length.equals("4")) {
            priz_totalprecision = DecimalFormat("0.0000")
        }
        if (price_length.equals("5")) {
            priz_totalprecision = DecimalFormat("0.00000")
        }
        if (price_length.equals("6")) {
            priz_totalprecision = DecimalFormat("0.000000")
        }
        if (price_length.equals("7")) {
            priz_totalprecision = DecimalFormat("0.0000000")
        }
        if (price_length.equals("8")) {
            priz_totalprecision = DecimalFormat("0.00000000")
        }
        if (price_length.equals("9")) {
            priz_totalprecision = DecimalFormat("0.000000000")
        }
        if (price_length.equals("10")) {
            priz_totalprecision = DecimalFormat("0.0000000000")
        }
        if (amount_length.equals("1")) {
            amount_totalprecision = DecimalFormat("0.0")
        }
        if (amount_length.equals("2")) {
            amount_totalprecision = DecimalFormat("0.00")
        }
        if (amount_length.equals("3")) {
            amount_totalprecision = DecimalFormat("0.000")
        }
        if (amount_length.equals("4")) {
            amount_totalprecision = DecimalFormat("0.0000")
        }
        if (amount_length.equals("5")) {
            amount_totalprecision = DecimalFormat("0.00000")
        }
        if (amount_length.equals("6")) {
            amount_totalprecision = DecimalFormat("0.000000")
        }
        if (amount_length.equals("7")) {
            amount_totalprecision = DecimalFormat("0.0000000")
        }
        if (amount_length.equals("8")) {
            amount_totalprecision = DecimalFormat("0.00000000")
        }
        if (amount_length.equals("9")) {
            amount_totalprecision = DecimalFormat("0.000000000")
        }
        if (amount_length.equals("10")) {
            amount_totalprecision = DecimalFormat("0.0000000000")
        }
    }

    /**
     * Copies the pair's state from MarketTradeHomeFragment's static fields, then prefills the form
     * either from the fragment arguments or from the last price, and finally attaches watchers and
     * click listeners. Everything sits in one try, so an exception in an early step, such as a
     * null lastprice, skips the remaining calls, clickEvents included.
     */
    fun getIntentData() {
        try {
            lastprice = MarketTradeHomeFragment.last_Price
            fromPrice = MarketTradeHomeFragment.fromPrice
            toPrice = MarketTradeHomeFragment.toPrice
            changePercentage = MarketTradeHomeFragment.changeper
            pairs = MarketTradeHomeFragment.pairs
            makerFee = MarketTradeHomeFragment.makerFee
            takerFee = MarketTradeHomeFragment.takerFee
            amount_length = MarketTradeHomeFragment.amount_length
            price_length = MarketTradeHomeFragment.price_length
            // Runs before any formatting below, which relies on amount_totalprecision and
            // priz_totalprecision being set.
            priceLength()
            // Seeds the price step buttons with the last traded price.
            finalprice = lastprice!!.toDouble()
            if (toPrice == "INR") {
                lastPriceindecimal = MarketTradeHomeFragment.last_Price
            } else {
                // For a non-INR quote with no price decimals the price is rounded, so "1234.6"
                // becomes "1235".
                if (price_length.equals("0")) {
                    lastPriceindecimal = Math.round(lastprice!!.toDouble()).toString()
                } else {
                    lastPriceindecimal = MarketTradeHomeFragment.last_Price
                }
            }
            // The arguments "lastprice", "totalamount", "boolean" and "changeTradetype" come from
            // whoever opened the sheet. Without arguments, the buy side opens at the last price
            // with an empty amount.
            val b = this.arguments
            if (b != null) {
                buysellprice = b.getString("lastprice")
                choosenpriceamount = b.getString("totalamount")

                // The prefilled amount is rounded when no decimals are allowed, so "2.6" becomes
                // "3". Otherwise it is formatted to amount_length decimals.
                if (amount_length.equals("0")) {
                    formatedtotal = Math.round(choosenpriceamount!!.toDouble()).toString()
                } else {
                    formatedtotal = amount_totalprecision!!.format(choosenpriceamount!!.toDouble())
                }
                checkvalue = b.getBoolean("boolean")
                changeTradetype = b.getBoolean("changeTradetype")
                // With arguments present but "boolean" false, this method prefills nothing and
                // requests no balance.
                if (checkvalue!!) {
                    // showAlerts has not attached the price watcher yet, so setting the price here
                    // does not update the total. The total is therefore computed by hand below.
                    setLimitData(buysellprice!!, formatedtotal!!)
                    if (toPrice == "INR") {
                        totalindecimal = commonclass!!.changeFiatFormat(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() * mview!!.findViewById<EditText>(
                                R.id.price_edit
                            ).text.toString().toDouble()
                        )
                    } else {
                        // For example, amount "0.25" and price "400" give "100.00000000".
                        totalindecimal = precision!!.format(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() * mview!!.findViewById<EditText>(
                                R.id.price_edit
                            ).text.toString().toDouble()
                        )
                    }


                    mview!!.findViewById<EditText>(R.id.total_edit).setText(totalindecimal.toString())
                    // The sell side requests the balance of fromPrice and the buy side that of
                    // toPrice. sellLayoutData and buyLayoutdata each send a request of their own
                    // as well.
                    if (changeTradetype!!) {
                        showWalletdata(fromPrice!!, false)
                        sellLayoutData(false)
                    } else {
                        showWalletdata(toPrice!!, true)
                        buyLayoutdata(true)
                    }
                }
            } else {
                // No arguments: buy side, with the last price prefilled and the amount left empty.
                mview!!.findViewById<TextView>(R.id.balancecoinname).setText(toPrice)
                setLimitData(lastPriceindecimal!!, "")
                showWalletdata(toPrice!!, true)
            }
            // These run after the prefill, so the watchers that showAlerts sets up react only to
            // later edits.
            setStopLimitData()
            setmarketData()
            showAlerts()
            clickEvents()

        } catch (ex: Exception) {

        }

    }

    /**
     * Writes the given price, formatted to price_length decimals, and the given amount into the
     * form, then sets the price, amount and total titles with the currency codes. Lengths "1" to
     * "8" use decimal1 to decimal8, while "0", "9", "10" and anything else put the price string in
     * unchanged. With price_length "2", "101.456" becomes "101.46".
     */
    fun setLimitData(
        lastprice: String,
        amount: String
    ) {
        mview!!.findViewById<TextView>(R.id.pricetittle).setText(
            getString(R.string.atprice) + " | " + toPrice.toString().toUpperCase()
        )

        if(price_length.equals("1"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal1.format(lastprice.toDouble()))
        }
        else if(price_length.equals("2"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal2.format(lastprice.toDouble()))
        }
        else if(price_length.equals("3"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal3.format(lastprice.toDouble()))
        }
        else if(price_length.equals("4"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal4.format(lastprice.toDouble()))
        }
        else if(price_length.equals("5"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal5.format(lastprice.toDouble()))
        }
        else if(price_length.equals("6"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal6.format(lastprice.toDouble()))
        }
        else if(price_length.equals("7"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal7.format(lastprice.toDouble()))
        }
        else if(price_length.equals("8"))
        {
            mview!!.findViewById<EditText>(R.id.price_edit)
                .setText(decimal8.format(lastprice.toDouble()))
        }
        else
        {
            mview!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
        }
        mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount)

        // The change percentage is written as Double.toString, for example "2.5", or as "null" if
        // it was never set.
        mview!!.findViewById<TextView>(R.id.percentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.total) + " | " + toPrice.toString().toUpperCase()
        )

        // Attaches one more amount watcher. The total for the prefilled values is computed by the
        // caller instead.
        calculateTotal()

    }

    /**
     * Labels the stop-price row and repeats the price and amount titles. Because it runs after
     * setLimitData, its total title based on R.string.totalamount is the one that stays visible.
     */
    fun setStopLimitData() {
        mview!!.findViewById<TextView>(R.id.stoppricetittle).setText(
            getString(R.string.stopprice) + " | " + toPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.pricetittle).setText(
            getString(R.string.atprice) + " | " + toPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.stoppricepercentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.percentage).setText(changePercentage.toString())
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.totalamount) + " | " + toPrice.toString().toUpperCase()
        )


    }

    /**
     * Sets the amount and total titles once more. It runs last in the prefill sequence, so these
     * texts are the ones that remain.
     */
    fun setmarketData() {
        mview!!.findViewById<TextView>(R.id.amountittle).setText(
            getString(R.string.amount) + " | " + fromPrice.toString().toUpperCase()
        )
        mview!!.findViewById<TextView>(R.id.totaltittle).setText(
            getString(R.string.totalamount) + " | " + toPrice.toString().toUpperCase()
        )
    }


    /*
     * Text watchers for the stop price, price and total inputs: each one trims extra
     * decimal digits, normalises leading dots or zeros, and keeps the total, amount
     * and alert views in step with each other.
     */
    fun showAlerts() {
        // Stop-price watcher. It normalises the text, keeps finalstopprice equal to the last
        // parsable value and toggles the stop alert.
        val stopPriceEditText = mview!!.findViewById<EditText>(R.id.stopprice_edit)

        stopPriceEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    val editText = requireView().findViewById<EditText>(R.id.stopprice_edit)
                    var enteredText: String? = editText.getText().toString()
                    // A leading point becomes "0.". The setText re-enters this watcher, which then
                    // sees "0." and leaves it.
                    if (enteredText!!.startsWith(".")) {
                        requireView().findViewById<EditText>(R.id.stopprice_edit)
                            .setText("0.")
                    }

                    // Set the selection using the length of the edited text
                    requireView().findViewById<EditText>(R.id.stopprice_edit)
                        .setSelection(
                            requireView().findViewById<EditText>(R.id.stopprice_edit).getText()!!.toString().length
                        )

                    // Check if the entered text contains ".." and replace it
                    if (s.toString().contains("..")) {
                        enteredText = s.toString().replace("..", ".")
                        requireView().findViewById<EditText>(R.id.stopprice_edit)
                            .setText(enteredText)
                    }

                    // An empty field shows the stop alert. Otherwise the text is parsed into
                    // finalstopprice for the stop +/- buttons, and text that does not parse, such
                    // as "1.2.3", throws so the catch keeps the previous value.
                    if (s == null || s.length == 0) {
                        mview!!.findViewById<TextView>(R.id.stopalert).visibility =
                            View.VISIBLE
                    } else {
                        val stopprice = s.toString()
                        val parsedStopPrice = stopprice.toDouble()
                        finalstopprice = parsedStopPrice
                        mview!!.findViewById<TextView>(R.id.stopalert).visibility =
                            View.GONE
                    }
                } catch (e: Exception) {
                }
            }

            // Caps decimals at price_length by dropping the last character on each pass, so with
            // price_length "2", "5.123" becomes "5.12". With price_length "0", "5.1" becomes "5.",
            // and a bare trailing point stays because nothing follows it.
            override fun afterTextChanged(s: Editable) {
                if (toPrice == "INR") {
                    if (mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                            .toString()
                            .contains(".")
                    ) {
                        val cFiatPrecise: String =
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                                .toString().substring(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().indexOf(".") + 1
                                )
                        if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().substring(
                                            0,
                                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                                .getText()
                                                .toString().length - 1
                                        )
                                )
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setSelection(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()!!.length
                                )
                        }
                    }
                } else {
                    if (mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                            .toString()
                            .contains(".")
                    ) {
                        val cFiatPrecise: String =
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).getText()
                                .toString().substring(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().indexOf(".") + 1
                                )
                        if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setText(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()
                                        .toString().substring(
                                            0,
                                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                                .getText()
                                                .toString().length - 1
                                        )
                                )
                            mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                .setSelection(
                                    mview!!.findViewById<EditText>(R.id.stopprice_edit)
                                        .getText()!!.length
                                )
                        }
                    }
                }
            }
        })


        // Price watcher. It keeps finalprice in step with the field and, when an amount is
        // present, rewrites total_edit as price times amount. Unlike the amount watcher it has no
        // focus check, so prices set by the step buttons, the best-price label or checkOrderPrice
        // also refresh the total.
        mview!!.findViewById<EditText>(R.id.price_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    pricebeforeText = s.toString()
                }

                override fun onTextChanged(
                    cs: CharSequence?,
                    arg1: Int,
                    arg2: Int,
                    arg3: Int
                ) {
                    try {
                        // Only a text that starts with ".." is collapsed here.
                        if (requireView().findViewById<EditText>(R.id.price_edit).getText()
                                .toString().startsWith("..")
                        ) {
                            requireView().findViewById<EditText>(R.id.price_edit)
                                .setText(
                                    requireView().findViewById<EditText>(R.id.price_edit)
                                        .getText().toString().replace("..", ".")
                                )
                        }
                        if (cs == null || cs.length == 0) {
                            mview!!.findViewById<TextView>(R.id.pricealert).visibility =
                                View.VISIBLE
                        } else {
                            // For example, price "250" and amount "0.4" give a total of 100.0,
                            // written as "100.00000000" unless the quote is INR.
                            val nPrice = cs.toString()
                            val pPrice = nPrice.toDouble()
                            finalprice = pPrice
                            if (mview!!.findViewById<EditText>(R.id.amount_edit).getText().length != 0) {
                                amount =
                                    mview!!.findViewById<EditText>(R.id.amount_edit).getText()
                                        .toString()
                                pricevalue =
                                    mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                        .toString().toDouble()
                                total = pricevalue!!.toDouble() * amount!!.toDouble()
                                var str_total = ""
                                if (toPrice == "INR") {
                                    str_total = commonclass!!.changeFiatFormat(total!!)
                                } else {
                                    str_total = precision!!.format(total!!)
                                }
                                mview!!.findViewById<EditText>(R.id.total_edit).setText(
                                    str_total
                                )
                            }

                            mview!!.findViewById<TextView>(R.id.pricealert).visibility =
                                View.GONE
                        }
                        // Emptying the price also empties the total.
                        if (cs == null || cs.length == 0) {
                            mview!!.findViewById<EditText>(R.id.total_edit)
                                .setText("")
                        }
                    } catch (nfe: Exception) {
                    }
                }

                // Price decimals are capped at price_length with the same trim as the stop price,
                // removing one extra digit per pass.
                override fun afterTextChanged(editable: Editable) {
                    if (toPrice == "INR") {
                        if (mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.price_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    } else {
                        if (mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.price_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.price_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.price_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    }
                }
            })


        // Total watcher. It normalises the text and, while total_edit has focus, derives the
        // amount as total divided by price.
        mview!!.findViewById<EditText>(R.id.total_edit)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    totalbeforeText = s.toString()
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    try {
                        val totalEditText = requireView().findViewById<EditText>(R.id.total_edit)
                        if (totalEditText.getText().toString().startsWith(".")) {
                            totalEditText.setText("0.")
                            totalEditText.setSelection(totalEditText.getText().toString().length)
                        }

                        // Drop a leading zero in front of another digit
                        for (digit in 1..9) {
                            // For example, typing "0" and then "7" gives "07", which becomes "7"
                            // with the cursor at the end.
                            if (totalEditText.getText().toString().startsWith("0$digit")) {
                                totalEditText.setText(digit.toString())
                                totalEditText.setSelection(totalEditText.getText().toString().length)
                            }
                        }

                        if (totalEditText.getText().toString().startsWith("..")) {
                            totalEditText.setText(totalEditText.getText().toString() + ".")
                            totalEditText.setSelection(totalEditText.getText().toString().length)
                        }

                        // Only a total typed by the user recalculates the amount
                        if (mview!!.findViewById<EditText>(R.id.total_edit).hasFocus()) {
                            // Clearing the total while the field is focused puts "0" back.
                            if (s == null || s.length == 0) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText("0")
                                totalEditText.setSelection(totalEditText.getText().toString().length)
                            } else {
                                // Total 100 and price 250 give an amount of 0.4, set as
                                // "0.40000000" for a non-INR quote; the amount trim then cuts it
                                // to amount_length decimals, e.g. "0.4000" for "4". amount_edit is
                                // not focused, so the amount watcher skips its total update and
                                // the two fields do not keep rewriting each other.
                                finaltotal = s.toString().toDouble()
                                val amountValue = finaltotal /
                                        mview!!.findViewById<EditText>(R.id.price_edit).getText()
                                            .toString().toDouble()
                                var str_amount = ""
                                if (toPrice == "INR") {
                                    str_amount = commonclass!!.changeFiatFormat(amountValue)
                                } else {
                                    str_amount = precision!!.format(amountValue)
                                }
                                mview!!.findViewById<EditText>(R.id.amount_edit).setText(
                                    str_amount
                                )
                            }
                        }

                        // A zero price leaves no finite amount, so reset it
                        val amountText =
                            mview!!.findViewById<EditText>(R.id.amount_edit).getText().toString()
                        if (amountText == "Infinity" || amountText == "NaN" ||
                            amountText == "-NaN" || amountText == "\u221e"
                        ) {
                            mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                        }
                    } catch (e: Exception) {
                    }
                }

                // Total decimals are capped at price_length, not amount_length, using the same
                // one-character-per-pass trim.
                override fun afterTextChanged(editable: Editable) {
                    if (toPrice == "INR") {
                        if (mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.total_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    } else {
                        if (mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                .toString()
                                .contains(".")
                        ) {
                            val cFiatPrecise: String =
                                mview!!.findViewById<EditText>(R.id.total_edit).getText()
                                    .toString().substring(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().indexOf(".") + 1
                                    )
                            if (cFiatPrecise.length.toDouble() > price_length!!.toDouble()) {
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setText(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()
                                            .toString().substring(
                                                0,
                                                mview!!.findViewById<EditText>(R.id.total_edit)
                                                    .getText()
                                                    .toString().length - 1
                                            )
                                    )
                                mview!!.findViewById<EditText>(R.id.total_edit)
                                    .setSelection(
                                        mview!!.findViewById<EditText>(R.id.total_edit)
                                            .getText()!!.length
                                    )
                            }
                        }
                    }

                    // A negative total is clamped to zero; empty or partial input is left alone
                    val totalValue = mview!!.findViewById<EditText>(R.id.total_edit).getText()
                        .toString().toDoubleOrNull()
                    if (totalValue != null && totalValue < 0.0) {
                        mview!!.findViewById<EditText>(R.id.total_edit).setText("0")
                    }
                }
            })
    }


    /**
     * Wires the 25/50/75/100% buttons for the current side using the balance at the time of the
     * call. showWalletdata calls this after each balance response, replacing the previous
     * listeners. A null or unparsable totalBalance throws here, before any listener is set.
     */
    fun calculatePercentage(tradetype: Boolean) {
        val totalbalanceinDouble = totalBalance!!.toDouble()
        mview!!.findViewById<TextView>(R.id.per25).setOnClickListener(View.OnClickListener {
            // Market orders are priced at lastprice. Limit orders use the price field and fill it
            // with lastprice first when it is empty.
            val price: String? = if (selectedType!! == "market") {
                lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().isEmpty()
                ) {
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(lastprice)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                    lastprice
                } else {
                    mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            // Buy side: the percentage is a share of the quote balance, the amount is that share
            // divided by the price, and the total is the share itself. With balance 1000 and price
            // 50, 25% gives amount 5 and total 250.
            calculatedpercentage = totalbalanceinDouble * 25 / 100
            val amount: Double = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                if (toPrice.equals("INR")) {
                    totalformatedpercen = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    totalformatedpercen = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(totalformatedpercen.toString())
            } else {
                // Sell side: the percentage is a share of the base-coin balance and is used as the
                // amount, and the total is that amount times the price. With balance 2 at price
                // 300, 25% gives amount 0.5 and total 150.
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                // The total is computed from the text just written, so it uses the rounded amount
                // rather than the raw share.
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()

                val price1 =
                    if (selectedType!! == "market") {
                        lastprice
                    } else {
                        mview!!.findViewById<EditText>(R.id.price_edit).text
                            .toString()
                    }
                val total = amount.toDouble() * price1!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }

            // highlight the selected percentage
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        // Same calculation at 50%. The price is kept in the shared price field instead of a local
        // value.
        mview!!.findViewById<TextView>(R.id.per50).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            calculatedpercentage = totalbalanceinDouble * 50 / 100
            val amount = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) { //buy
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                var total: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit).setText(total.toString())
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        // Same calculation at 75%, again keeping the price in the shared price field.
        mview!!.findViewById<TextView>(R.id.per75).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            calculatedpercentage = totalbalanceinDouble * 75 / 100
            val amount = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercentttz)
                var total: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.total_edit).setText(total.toString())
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz = Math.round(calculatedpercentage!!).toString()
                } else {
                    formatedpercenzz = amount_totalprecision!!.format(calculatedpercentage!!)
                }
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(formatedpercenzz.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
        // Full balance. On the buy side both the amount and the total are reduced slightly below
        // what the plain division and formatting give.
        mview!!.findViewById<TextView>(R.id.per100).setOnClickListener(View.OnClickListener {
            if (selectedType!! == "market") {
                price = lastprice
            } else {
                if (mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString().length == 0
                ) {
                    price = lastprice
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(price)
                    mview!!.findViewById<EditText>(R.id.price_edit)
                        .setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
            }
            calculatedpercentage = totalbalanceinDouble * 100 / 100
            val amount: Double = calculatedpercentage!!
            calculatedamount = amount / price!!.toDouble()
            if (tradetype) {
                if (amount_length.equals("0")) {
                    formatedpercentttz = Math.round(calculatedamount!!).toString()
                } else {
                    formatedpercentttz = amount_totalprecision!!.format(calculatedamount!!)
                }
                // keep the amount slightly below the full balance
                try {
                    // For example, "5.0000" becomes 4.99, written with Double.toString. If the
                    // reduced amount would fall below zero, the unreduced amount is kept.
                    val tr =
                        (formatedpercentttz!!.toDouble() - 0.01).toString()
                    if (tr.toDouble() < 0) {
                        mview!!.findViewById<EditText>(R.id.amount_edit)
                            .setText(formatedpercentttz!!.toString())
                    } else {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(tr)
                    }
                } catch (ignored: Exception) {
                }

                var total: String?
                var total_: String?
                if (toPrice.equals("INR")) {
                    total = commonclass!!.changeFiatFormat(calculatedpercentage!!)
                    total_ = total
                    // String.compareTo compares total_Balance and total character by character.
                    // Only when the balance text sorts before the total is 0.01 taken off before
                    // formatting.
                    if (total_Balance!!.compareTo(total!!) < 0) {
                        total_ =
                            (total.toDouble() - 0.01).toString()
                    }
                    mview!!.findViewById<EditText>(R.id.total_edit)
                        .setText(commonclass!!.changeFiatFormat(total_!!.toDouble()))
                } else {
                    total = precision!!.format(calculatedpercentage!!)
                    total_ = total
                    // Non-INR quotes take off 0.00000001 under the same string comparison and
                    // format the result with commonclass.changeCryptoFormat.
                    if (total_Balance!!.compareTo(total!!) < 0) {
                        total_ =
                            (total.toDouble() - 0.00000001).toString()
                    }
                    mview!!.findViewById<EditText>(R.id.total_edit)
                        .setText(commonclass!!.changeCryptoFormat(total_!!.toDouble()))
                }
            } else {
                if (amount_length.equals("0")) {
                    formatedpercenzz =
                        Math.round(totalbalanceinDouble).toString()
                } else {
                    formatedpercenzz =
                        amount_totalprecision!!.format(totalbalanceinDouble)
                }
                if (total_Balance!!.compareTo(formatedpercenzz!!) < 0) {
                    formatedpercenzz =
                        (formatedpercenzz!!.toDouble() - 0.00000001).toString()
                }
                // Sell side at 100%: the amount field receives the balance string as fetched, and
                // the total is that amount times the price.
                mview!!.findViewById<EditText>(R.id.amount_edit)
                    .setText(totalBalance.toString())
                val amount =
                    mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                if (selectedType!! == "market") {
                    price = lastprice
                } else {
                    price = mview!!.findViewById<EditText>(R.id.price_edit).text
                        .toString()
                }
                val total = amount.toDouble() * price!!.toDouble()
                if (toPrice.equals("INR")) {
                    selltotalformatedpercen = commonclass!!.changeFiatFormat(total)
                } else {
                    selltotalformatedpercen = precision!!.format(total)
                }
                mview!!.findViewById<EditText>(R.id.total_edit)
                    .setText(selltotalformatedpercen.toString())
            }
            mview!!.findViewById<TextView>(R.id.per100)
                .setTextColor(resources.getColor(R.color.green))
            mview!!.findViewById<TextView>(R.id.per50)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per75)
                .setTextColor(resources.getColor(R.color.colortransblack))
            mview!!.findViewById<TextView>(R.id.per25)
                .setTextColor(resources.getColor(R.color.colortransblack))
        })
    }


    /**
     * Customises the material bottom-sheet dialog. Releasing back dismisses it, and once shown the
     * sheet is transparent, fully expanded and not cancelable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Only the key-up event dismisses the dialog and is consumed, while key-down returns
        // false. This keeps back working even though the dialog is made non-cancelable below.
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
            val setupRatio = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // Clearing the frame's background lets the layout's own background show as the sheet's
            // outline.
            setupRatio.setBackgroundResource(android.R.color.transparent)

            val dialogs =
                BottomSheetBehavior.from(setupRatio)
            // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens at full height instead
            // of peeking.
            dialogs.state = 3

            // Taps outside the sheet and back presses no longer cancel it. Closing goes through
            // the key listener or the close icon.
            this.dialog!!.setCancelable(false)
        }
        return dialog
    }

    /**
     * POSTs the user id, token and pair to Api.USER_BALANCE_SINGLE_PAIR and looks for the entry
     * whose currency_symbol equals coinname. On a match it stores and displays the balance and
     * enables the percentage buttons, then calculatePercentage wires them for tradetype (true for
     * buy). The two session-error messages close the sheet and open LoginActivity.
     */
    fun showWalletdata(coinname: String, tradetype: Boolean) {
        val jsonObject = JSONObject()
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

                        // These two exact message strings are the only ones treated as a session
                        // failure. Any other message is read as balance data.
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
                            // If "data" is absent, optJSONArray returns null and the loop throws.
                            // The catch then leaves the balance and the percentage listeners as
                            // they were.
                            val data = Jobject.optJSONArray("data")
                            for (i in 0 until data.length()) {
                                val coin_type =
                                    data.getJSONObject(i).getString("currency_symbol")
                                val totalbalance = data.getJSONObject(i).getString("balance")
                                if (coinname == coin_type) {
                                    if (coin_type == "INR") {
                                        // INR balances go through cutDown2 and all others through
                                        // cutDown8. Both fields receive the same string.
                                        total_Balance = commonclass!!.cutDown2(totalbalance.toDouble())
                                        totalBalance = commonclass!!.cutDown2(totalbalance.toDouble())
                                    } else {
                                        total_Balance = commonclass!!.cutDown8(totalbalance.toDouble())
                                        totalBalance = commonclass!!.cutDown8(totalbalance.toDouble())
                                    }
                                        // The displayed balance is formatted by the quote currency
                                        // on the buy side (settag 0) and by the base currency on
                                        // the sell side (settag 1).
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
                            // formatedbalance is dereferenced with !!. If no entry has matched so
                            // far and it was never set, this throws, calculatePercentage is not
                            // called, and the percentage buttons have no listeners.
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
                    // Network or server errors only show a toast; the balance label keeps its
                    // current text.
                    override fun onErrorResponse(error: VolleyError?) {
                        context?.let {
                            Toast.makeText(it, "Unable to load balance", Toast.LENGTH_SHORT).show()
                        }
                    }
                }) {
                // Always sends kb-type "android". kb-token is added only when the stored
                // an_jt_status is "1", produced by commonclass.getJToken from the stored an_ex_t
                // value, or from 50000 when that value is missing or empty.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()

                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!! == "1") {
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

                // The JSON built above is sent as the raw UTF-8 body instead of form parameters,
                // matching the JSON content type below.
                override fun getBody(): ByteArray {
                    return requestBody.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            // Initial timeout of 0 ms, one retry, backoff multiplier 1.
            stringReq.retryPolicy = DefaultRetryPolicy(0, 1, 1f)
            // Queued on the app-wide Volley queue from Appclass. Volley delivers the response on
            // the main thread, possibly after the sheet has closed.
            Appclass.queue(activity).add(stringReq)
        } catch (e: Exception) {
        }
    }

    /**
     * Copies the current stop price and price texts into stoppricevalueparams and
     * pricevalueparams, using "" for an empty field. onCreateView calls it once, right after
     * getIntentData, so it captures the prefilled price; later edits are not copied unless it runs
     * again.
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


    /**
     * Fills the order-type spinner from tradetypeslist and preselects "Limit" when present. It
     * also installs the listener that shows the rows for the chosen type and records it in
     * selectedposition and selectedType.
     */
    fun loadSpinnerData() {
        try {

            // The spinner is filled from tradetypeslist; the arrays read here are not used.
            var tradetypes = resources.getStringArray(R.array.Tradetypes)

            if (marketStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithouMarket)
            } else if (limitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutLimit)
            } else if (stoplimitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutStoplimit)
            } else if (limitStatus.equals("0") && stoplimitStatus.equals("0")) {
                tradetypes = resources.getStringArray(R.array.WithoutAllLimits)
            } else {
                tradetypes = resources.getStringArray(R.array.Tradetypes)
            }

            // The adapter reads tradetypeslist directly. spinner_text with tv_spinner draws the
            // closed spinner, and dropdown_spinnertext draws the open list.
            val adapter =
                ArrayAdapter(requireActivity(), R.layout.spinner_text, R.id.tv_spinner, tradetypeslist)


            adapter.setDropDownViewResource(R.layout.dropdown_spinnertext)
            mview!!.findViewById<Spinner>(R.id.tradetypespinner).adapter = adapter

            if (tradetypeslist.contains("Limit")) {
                val spinnerPosition = adapter.getPosition("Limit")
                mview!!.findViewById<Spinner>(R.id.tradetypespinner).setSelection(spinnerPosition)
            }


            mview!!.findViewById<Spinner>(R.id.tradetypespinner).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // selectedposition holds the label itself, and validation branches on the same
                    // exact strings.
                    selectedposition = parent.getItemAtPosition(position).toString()

                    // Limit: the stop-price rows are hidden, the price row is shown and the stop
                    // alert is cleared.
                    if (selectedposition.equals("Limit")) {
                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.stopalert).visibility = View.GONE


                        selectedType = "limit"

                        // Amount and total are cleared only after the user has already picked
                        // another type. The first, automatic Limit selection therefore keeps
                        // prefilled values.
                        if (boolean) {
                            requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                            requireView().findViewById<EditText>(R.id.total_edit).setText("")
                            requireView().findViewById<TextView>(R.id.amountalert).visibility =
                                View.GONE
                        }


                        // All percentage highlights are reset, because a highlighted share no
                        // longer matches the form after a type change.
                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))

                    } else if (selectedposition.equals("Stop Limit")) {

                        // Stop Limit: the stop-price rows and the price row are shown, the price
                        // resets to lastPriceindecimal, and amount and total are cleared.
                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.VISIBLE


                        // Resetting the price goes through the price watcher, which updates
                        // finalprice and may recompute the total. The total is cleared on the
                        // following lines either way.
                        requireView().findViewById<EditText>(R.id.price_edit)
                            .setText(lastPriceindecimal)

                        requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                        requireView().findViewById<EditText>(R.id.total_edit).setText("")

                        boolean = true
                        requireView().findViewById<TextView>(R.id.amountalert).visibility =
                            View.GONE


                        selectedType = "stoplimit"

                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                    } else if (selectedposition.equals("Market")) {

                        // Market: every price row is hidden because market orders take lastprice.
                        // The percentage buttons read selectedType "market" to use that price.
                        requireView().findViewById<TextView>(R.id.stoppricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.stoppricepercentage).visibility =
                            View.GONE
                        requireView().findViewById<View>(R.id.stoppriceview).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.stoppricedata).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(R.id.pricetittle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.percentage).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.pricedata).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(R.id.stopalert).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.pricealert).visibility =
                            View.GONE

                        requireView().findViewById<EditText>(R.id.amount_edit).setText("")
                        requireView().findViewById<EditText>(R.id.total_edit).setText("")

                        boolean = true
                        requireView().findViewById<TextView>(R.id.amountalert).visibility =
                            View.GONE


                        selectedType = "market"

                        requireView().findViewById<TextView>(R.id.per50)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per25)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per75)
                            .setTextColor(resources.getColor(R.color.colortransblack))
                        requireView().findViewById<TextView>(R.id.per100)
                            .setTextColor(resources.getColor(R.color.colortransblack))

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }


        } catch (e: Exception) {

        }
    }


    /**
     * Shows a non-cancelable dialog with the TDS notice title and text from user info. Pressing OK
     * stores local_tds_status "0". validation shows the popup only while that value is empty, so
     * after OK it is not shown again while the value stays set.
     */
    fun trade_alert_popup() {
        try {
            var tradealertpopup = Dialog(requireActivity())
            tradealertpopup?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            tradealertpopup?.setCancelable(false)
            tradealertpopup.setContentView(R.layout.trade_alert)
            tradealertpopup.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Full width with wrapped height. The transparent window background means only the
            // layout's own drawing is visible.
            tradealertpopup.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tradealertpopup?.show()
            var alertintitle =
                tradealertpopup.findViewById<TextView>(R.id.trade_alert_title)
            var alertincontent =
                tradealertpopup.findViewById<TextView>(R.id.trade_alert_content)
            alertintitle.text = sharedPref!!.getuserinfo("u_trade_notification_title")
            alertincontent.text = sharedPref!!.getuserinfo("u_trade_notification_content")
            tradealertpopup?.findViewById<TextView>(R.id.trade_alert_okbtn)?.setOnClickListener {
                sharedPref!!.setuserinfo("local_tds_status", "0")
                tradealertpopup.dismiss()
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Attaches every click handler on the form: submit, back from confirmation, the buy and sell
     * tabs, the +/- buttons for stop price, price and amount, and the best-price label.
     */
    fun clickEvents() {
        mview!!.findViewById<Button>(R.id.buy).setOnClickListener { v: View? ->
            mview!!.findViewById<Button>(R.id.buy).startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.scale_down))
            
            // validation decides between the confirmation screen and placing the order directly.
            validation()
        }
        
        // Back from the confirmation screen: the form returns and the submit button is usable
        // again.
        mview!!.findViewById<ImageView>(R.id.buyback).setOnClickListener { v: View? ->
            
            mview!!.findViewById<Button>(R.id.buy).isEnabled = true
            mview!!.findViewById<Button>(R.id.buy).isClickable = true
            
            mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.GONE
            mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.VISIBLE
            
        }
        
        // Sell tab. The 25/50/75% buttons are disabled until the next balance response re-enables
        // them, so a share is never taken of the other side's balance.
        mview!!.findViewById<TextView>(R.id.sellTittle).setOnClickListener { v: View? ->
            mview!!.findViewById<TextView>(R.id.per25).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per50).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per75).isEnabled = false
            if (selltag == 0) {
                
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                mview!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.bottomcurve))
                mview!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                // settag is set before sellLayoutData, so the balance it requests is formatted for
                // the base currency.
                settag = 1
                
                sellLayoutData(false)
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
                mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.red))
                mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.highestprice)
                
            }
            
        }
        
        // Buy tab, the mirror of the sell tab. It shows the quote balance and a green best-price
        // label reading R.string.lowestprice.
        mview!!.findViewById<TextView>(R.id.buytext).setOnClickListener { v: View? ->
            mview!!.findViewById<TextView>(R.id.per25).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per50).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per75).isEnabled = false
            if (buytag == 0) {
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                mview!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mview!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.bottomcurve))
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                settag = 0
                
                buyLayoutdata(true)
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
                mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.green))
                mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.lowestprice)
                
            }
            
        }
        
        // Steps the stop price down by 0.01 for INR or 0.00000001 otherwise, only while the field
        // is above zero; 10.00 becomes 9.99. An empty field starts at zero. Both cases are blocked
        // with a toast when the balance text is zero.
        mview!!.findViewById<LinearLayout>(R.id.minus).setOnClickListener { v: View? ->
            if (formatedbalance == "0.00" || formatedbalance == "0.00000000") {
                Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()

            } else {
                if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().isNotEmpty()) {
                    
                    if (toPrice == "INR") {
                        if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble() > 0) {
                            // finalstopprice is non-null here, because the stop watcher already
                            // parsed the non-empty field.
                            finalstopprice = finalstopprice!! - 0.01
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).setText(commonclass!!.changeFiatFormat(finalstopprice!!))
                        }
                    } else {
                        if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble() > 0) {
                            finalstopprice = finalstopprice!! - 0.00000001
                            val decimalFormat = DecimalFormat("0.00000000")
                            mview!!.findViewById<EditText>(R.id.stopprice_edit).setText(decimalFormat.format(finalstopprice!!))
                        }
                    }
                    
                } else {
                    if (toPrice == "INR") {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00")
                    } else {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00000000")
                    }
                    
                }
            }
            
        }
        
        // Steps the stop price up with the same sizes and the same balance guard. An empty field
        // starts at one step, "0.01" or "0.00000001".
        mview!!.findViewById<LinearLayout>(R.id.add).setOnClickListener { v: View ->
            if (formatedbalance == "0.00" || formatedbalance == "0.00000000") {
                Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()

            } else {
                if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().isNotEmpty()) {
                    if (toPrice == "INR") {
                        finalstopprice = finalstopprice!! + 0.01
                        mview!!.findViewById<EditText>(R.id.stopprice_edit).setText(commonclass!!.changeFiatFormat(finalstopprice!!))
                    } else {
                        finalstopprice = finalstopprice!! + 0.00000001
                        val decimalFormat = DecimalFormat("0.00000000")
                        mview!!.findViewById<EditText>(R.id.stopprice_edit).setText(decimalFormat.format(finalstopprice!!))
                    }
                } else {
                    if (toPrice == "INR") {
                        
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.01")
                    } else {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00000001")
                    }
                }
            }
      
        }

        
        // Steps the price down by 10^-price_length, so price_length "2" takes 101.46 to 101.45.
        // "0" steps by 1.0 but formats with one decimal, so 100 becomes "99.0".
        mview!!.findViewById<LinearLayout>(R.id.priceminus).setOnClickListener { v: View? ->
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                    .isNotEmpty()
            ) {
                // Step size and display precision follow the price precision
                if (price_length == "0") {
                    priz_totalprecision = DecimalFormat("0.0")
                    prizminus = 1.0
                }
                if (price_length == "1") {
                    priz_totalprecision = DecimalFormat("0.0")
                    prizminus = 0.1
                }
                if (price_length == "2") {
                    priz_totalprecision = DecimalFormat("0.00")
                    prizminus = 0.01
                }
                if (price_length == "3") {
                    priz_totalprecision = DecimalFormat("0.000")
                    prizminus = 0.001
                }
                if (price_length == "4") {
                    priz_totalprecision = DecimalFormat("0.0000")
                    prizminus = 0.0001
                }
                if (price_length == "5") {
                    priz_totalprecision = DecimalFormat("0.00000")
                    prizminus = 0.00001
                }
                if (price_length == "6") {
                    priz_totalprecision = DecimalFormat("0.000000")
                    prizminus = 0.000001
                }
                if (price_length == "7") {
                    priz_totalprecision = DecimalFormat("0.0000000")
                    prizminus = 0.0000001
                }
                if (price_length == "8") {
                    priz_totalprecision = DecimalFormat("0.00000000")
                    prizminus = 0.00000001
                }
                if (price_length == "9") {
                    priz_totalprecision = DecimalFormat("0.000000000")
                    prizminus = 0.000000001
                }
                if (price_length == "10") {
                    priz_totalprecision = DecimalFormat("0.0000000000")
                    prizminus = 0.0000000001
                }
                // Only a positive price is stepped down. The price watcher then refreshes the
                // total from the new text.
                if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() > 0) {
                    finalprice = finalprice!! - prizminus!!
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(priz_totalprecision!!.format(finalprice!!))
                    calculateTotal()
                }
                mview!!.findViewById<EditText>(R.id.price_edit).setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
            } else {
                // An empty price starts at zero in the quote's precision.
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.00")
                } else {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.00000000")
               
                }
            }
            
        }
        
        // Steps the price up by one step, with no upper-bound check. An empty field starts at the
        // smallest step for the quote.
        mview!!.findViewById<LinearLayout>(R.id.priceadd).setOnClickListener { v: View ->
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                    .isNotEmpty()
            ) {
                if (price_length == "0") {
                    priz_totalprecision = DecimalFormat("0.0")
                    prizadd = 1.0
                }
                if (price_length == "1") {
                    priz_totalprecision = DecimalFormat("0.0")
                    prizadd = 0.1
                }
                if (price_length == "2") {
                    priz_totalprecision = DecimalFormat("0.00")
                    prizadd = 0.01
                }
                if (price_length == "3") {
                    priz_totalprecision = DecimalFormat("0.000")
                    prizadd = 0.001
                }
                if (price_length == "4") {
                    priz_totalprecision = DecimalFormat("0.0000")
                    prizadd = 0.0001
                }
                if (price_length == "5") {
                    priz_totalprecision = DecimalFormat("0.00000")
                    prizadd = 0.00001
                }
                if (price_length == "6") {
                    priz_totalprecision = DecimalFormat("0.000000")
                    prizadd = 0.000001
                }
                if (price_length == "7") {
                    priz_totalprecision = DecimalFormat("0.0000000")
                    prizadd = 0.0000001
                }
                if (price_length == "8") {
                    priz_totalprecision = DecimalFormat("0.00000000")
                    prizadd = 0.00000001
                }
                if (price_length == "9") {
                    priz_totalprecision = DecimalFormat("0.000000000")
                    prizadd = 0.000000001
                }
                if (price_length == "10") {
                    priz_totalprecision = DecimalFormat("0.0000000000")
                    prizadd = 0.0000000001
                }
                // Steps from finalprice, which tracks the last parsable price. For example,
                // price_length "8" adds 0.00000001.
                finalprice = finalprice!! + prizadd!!
                mview!!.findViewById<EditText>(R.id.price_edit).setText(priz_totalprecision!!.format(finalprice!!))
                calculateTotal()
            } else {
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.01")
                } else {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.00000001")
                
                }
            }
            
            mview!!.findViewById<EditText>(R.id.price_edit).setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
            
        }
        
        // Lowers the amount by a whole 1, whatever amount_length is: "2.5" becomes "1.50000000",
        // which the amount trim then cuts to amount_length decimals, e.g. "1.5000" for "4". A
        // result of zero or less, as from "0.4", is written as "0".
        mview!!.findViewById<LinearLayout>(R.id.amountminus).setOnClickListener { view: View ->
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() > 0) {
                    val current = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                    finalamount = current
                    finalamount = current - 1
                    val decimalFormat = DecimalFormat("0.00000000")
                    val amount = decimalFormat.format(finalamount!!)
                    if (amount.toDouble() > 0) {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount)
                    } else {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                    }
                }
            } else {
                finalamount = 0.0
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00")
                } else {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00000000")
                
                }
            }
            
        }
        
        // Raises the amount by one step of 10^-amount_length. amount_length "1" uses the
        // two-decimal format, so 2.3 becomes "2.40", which the trim then shortens to "2.4". An
        // empty field becomes "1" or "1.0".
        mview!!.findViewById<LinearLayout>(R.id.amountadd).setOnClickListener { view: View ->
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {

                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                if (amount_length == "0") {
                    amount_totalprecision = DecimalFormat("0")
                    amountadd = 1.0
                }
                if (amount_length == "1") {
                    amount_totalprecision = DecimalFormat("0.00")
                    amountadd = 0.1
                }
                if (amount_length == "2") {
                    amount_totalprecision = DecimalFormat("0.00")
                    amountadd = 0.01
                }
                if (amount_length == "3") {
                    amount_totalprecision = DecimalFormat("0.000")
                    amountadd = 0.001
                }
                if (amount_length == "4") {
                    amount_totalprecision = DecimalFormat("0.0000")
                    amountadd = 0.0001
                }
                if (amount_length == "5") {
                    amount_totalprecision = DecimalFormat("0.00000")
                    amountadd = 0.00001
                }
                if (amount_length == "6") {
                    amount_totalprecision = DecimalFormat("0.000000")
                    amountadd = 0.000001
                }
                if (amount_length == "7") {
                    amount_totalprecision = DecimalFormat("0.0000000")
                    amountadd = 0.0000001
                }
                if (amount_length == "8") {
                    amount_totalprecision = DecimalFormat("0.00000000")
                    amountadd = 0.00000001
                }
                finalamount = finalamount!! + amountadd!!
                mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount_totalprecision!!.format(finalamount!!))
                mview!!.findViewById<EditText>(R.id.amount_edit).setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
            } else {
                amountadd = 1.0
                if (amount_length == "0") {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText("1")
                } else {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText(amountadd!!.toString())
                }
                mview!!.findViewById<EditText>(R.id.amount_edit).setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
            }
            
        }
        
        // Raises the amount by exactly 1 and writes it with Double.toString, so "2.5" becomes
        // "3.5". An empty amount becomes "1" or "1.0".
        mview!!.findViewById<LinearLayout>(R.id.totaladd).setOnClickListener { v: View ->
            
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isEmpty()) {
                finalamount = 0.0
            }
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                amountadd = 1.0
                finalamount = finalamount!! + amountadd!!
                mview!!.findViewById<EditText>(R.id.amount_edit).setText(finalamount.toString())
                mview!!.findViewById<EditText>(R.id.amount_edit).setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
            } else {
                amountadd = 1.0
                if (amount_length == "0") {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText("1")
                } else {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText(amountadd.toString())
                }
                mview!!.findViewById<EditText>(R.id.amount_edit).setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
            }
            
        }
        
        // Same as the amount minus button: lowers the amount by 1, floors the result at "0", and
        // starts an empty field at zero.
        mview!!.findViewById<LinearLayout>(R.id.totalminus).setOnClickListener { v: View ->
            
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isEmpty()) {
                finalamount = 0.0
            } else {
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
            }
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() > 0) {
                    val current = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                    finalamount = current
                    finalamount = current - 1
                    val decimalFormat = DecimalFormat("0.00000000")
                    val amount = decimalFormat.format(finalamount!!)
                    if (amount.toDouble() > 0) {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount)
                    } else {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                    }
                }
            } else {
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00")
                } else {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00000000")
          
                }
            }
        }
        
        mview!!.findViewById<TextView>(R.id.lowestprice).setOnClickListener { v: View ->
            if (requireView().findViewById<TextView>(R.id.lowestprice).text.toString() == getString(R.string.lowestprice)) {
                
                // Reached only while the label reads R.string.lowestprice, which the buy tab sets.
                // It copies ordersellvolume from the first entry of the sell list held by
                // TradeOrdersFragment.instance. That list must be non-null and non-empty,
                // or the tap throws.
                get_last_sell = TradeOrdersFragment.instance.tradeorderSelllist!![0].ordersellvolume
                requireView().findViewById<EditText>(R.id.price_edit).setText(get_last_sell)
                
            } else {
                
                // Sell tab, where the label reads R.string.highestprice: copies orderbuyvolume of
                // the first buy entry from TradeOrdersFragment.instance. The same non-empty
                // requirement applies.
                get_first_buy = TradeOrdersFragment.instance.tradeorderBuylist!![0].orderbuyvolume
                requireView().findViewById<EditText>(R.id.price_edit).setText(get_first_buy)
            }
        }
        
    }


    /**
     * Fetches the order book for the pair and rebuilds tradeorderBuylist and tradeorderSelllist.
     * It then puts the best opposite-side price into price_edit: the first ask on the buy tab, the
     * first bid on the sell tab.
     */
    fun checkOrderPrice() {

        tradeorderBuylist!!.clear()
        tradeorderSelllist!!.clear()

        val parampair = MarketTradeHomeFragment.parampair

        val params_cancel = JSONObject()
        // The "/" in the pair becomes "_", so "ABC/INR" is sent as "ABC_INR".
        params_cancel.put("pair_name", MarketTradeHomeFragment.pairs!!.replace("/", "_"))
        val requestBody = params_cancel.toString()
        // The pair name is sent both in the URL and as the raw request body
        val registerRequest = object : JsonObjectRequest(
            Request.Method.POST,
            Api.ORDER_BOOK + MarketTradeHomeFragment.pairs!!.replace("/", "_"), JSONObject(),
            Response.Listener<JSONObject> { response ->
                try {

                    val responseCode: String = response.getString("responseCode")
                    val morder_first_price = DecimalFormat("0.00000000")

                    // Each bid and ask is an array of [price, amount]. Prices are rounded when
                    // price_length is "0" and otherwise formatted with priz_totalprecision;
                    // amounts pass through commonclass.changeCryptoFormat.
                    val data = response.getJSONObject("data")
                    /*------------buylistsection-----------*/
                    val listing_buy = data.getJSONArray("bids")
                    if (listing_buy.length() > 0) {

                        for (i in 0 until listing_buy.length()) {
                            val notidata = listing_buy.getJSONArray(i)
                            val orderprice = notidata.getDouble(0)
                            val orderamount = notidata.getDouble(1)
                            /*-----check for 0-----*/
                            if (parampair!!.contains("INR")) {

                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderprice
                                    convertedvolume = Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolume = priz_totalprecision!!.format(orderprice)
                                }
                            } else {
                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderprice
                                    convertedvolume = Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolume = priz_totalprecision!!.format(orderprice)
                                }
                            }

                            val buynotiamount = commonclass!!.changeCryptoFormat(orderamount)
                            // The model takes the formatted price first and the formatted amount
                            // second.
                            tradeorderBuylist!!.add(
                                TradeorderBuyModel(
                                    convertedvolume!!, buynotiamount
                                )
                            )
                        }
                        maxbuy = buyamplitudes?.maxOrNull().toString()

                    }
                    /*---------sell history----------*/
                    val listing_sell = data.getJSONArray("asks")
                    if (listing_sell.length() > 0) {
                        for (i in 0 until listing_sell.length()) {
                            val notidata = listing_sell.getJSONArray(i)
                            val pricevolume = notidata.getDouble(1)
                            val orderPrice = notidata.getDouble(0)
                            convertedpricesell = commonclass!!.changeCryptoFormat(pricevolume)
                            /*-----check for 0-----*/
                            if (parampair!!.contains("INR")) {

                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderPrice
                                    convertedvolumesell =
                                        Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolumesell = priz_totalprecision!!.format(orderPrice)
                                }
                            } else {
                                if (price_length.equals("0")) {
                                    val orderPriceInFloat = orderPrice
                                    convertedvolumesell =
                                        Math.round(orderPriceInFloat).toString()
                                } else {
                                    convertedvolumesell =
                                        priz_totalprecision!!.format(orderPrice).toString()
                                }
                            }

                            tradeorderSelllist!!.add(
                                TradeorderSellModel(
                                    convertedvolumesell!!, convertedpricesell
                                )
                            )
                        }
                        maxsell = sellamplitudes?.maxOrNull().toString()
                    }
                    if (tradeorderBuylist!=null && tradeorderSelllist!=null) {

                        // An empty ask or bid list makes the [0] lookup throw, and the catch
                        // leaves the price untouched.
                        if (requireView().findViewById<TextView>(R.id.lowestprice).text.toString() == getString(
                                R.string.lowestprice
                            )
                        ) {
                            get_last_sell = tradeorderSelllist!![0].getOrdersellvolume()
                            requireView().findViewById<EditText>(R.id.price_edit).setText(get_last_sell)
                        } else {
                            get_first_buy = tradeorderBuylist!![0].getOrderbuyvolume()
                            requireView().findViewById<EditText>(R.id.price_edit).setText(get_first_buy)
                        }
                    }else{
                        Toast.makeText(context,"No Data Found",Toast.LENGTH_LONG).show()

                    }
                } catch (e: Exception) {
                }
            }, Response.ErrorListener { }
        ) {
            // The request was created with an empty JSONObject. This override sends the pair_name
            // JSON instead, encoded as UTF-8 by Kotlin's default charset.
            override fun getBody(): ByteArray = requestBody.toByteArray()
        }
        // Same retry settings as the balance request: 0 ms initial timeout, one retry.
        registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The app's shared request queue (Appclass.queue) takes the request.
        Appclass.queue(context).add(registerRequest)
    }


    /**
     * Switches the form to buying. It marks the buy tab active, labels the submit button with
     * R.string.buy, shows the quote currency as the balance coin, sets the green lowest-price
     * label and requests the quote balance. validation and callJsonData detect the buy side by
     * button text equal to "BUY", so that string must match.
     */
    fun buyLayoutdata(tradetype: Boolean) {
        buytag = 1
        selltag = 0
        mview!!.findViewById<TextView>(R.id.sellTittle)
            .setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mview!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.bottomcurve))
        mview!!.findViewById<Button>(R.id.buy).text = getString(R.string.buy)
        mview!!.findViewById<TextView>(R.id.balancecoinname).text = toPrice

        mview!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))

        mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.green))

        mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.lowestprice)
        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE

        mview!!.findViewById<Button>(R.id.buy)
            .setBackgroundTintList(requireActivity().resources.getColorStateList(R.color.buttonbackground))
        showWalletdata(toPrice!!, tradetype)

    }


    /**
     * Mirror of buyLayoutdata for selling: R.string.sell on a red-tinted button, the base-currency
     * balance, and a red label reading R.string.highestprice.
     */
    fun sellLayoutData(tradetype: Boolean) {
        selltag = 1
        buytag = 0

        mview!!.findViewById<TextView>(R.id.sellTittle)
            .setBackgroundColor(resources.getColor(R.color.bottomcurve))
        mview!!.findViewById<TextView>(R.id.buytext)
            .setBackgroundColor(resources.getColor(R.color.buyselldeselect))
        mview!!.findViewById<Button>(R.id.buy).text = getString(R.string.sell)
        mview!!.findViewById<TextView>(R.id.balancecoinname).text = fromPrice
        showWalletdata(fromPrice!!, tradetype)
        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
        mview!!.findViewById<TextView>(R.id.per50).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per25).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per75).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.per100).setTextColor(resources.getColor(R.color.colortransblack))
        mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
        mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.red))
        mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.highestprice)


        mview!!.findViewById<Button>(R.id.buy)
            .setBackgroundTintList(requireActivity().resources.getColorStateList(R.color.red))
    }


    // Checks the order form for the selected order type, then either places the order
    // directly (when "skip" is set) or goes through callJsonData.
    fun validation(){
        // Limit checks run in order: price present, amount present, price above 0, amount above 0,
        // balance text not "0.00000000". The first failure shows its alert or toast and stops.
        if (selectedposition.equals("Limit")){
            mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.GONE
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.pricealert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            }
            else if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.lastpriceminiumamount),Toast.LENGTH_LONG).show()
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }
            else{
                // The TDS notice is shown without blocking the order; the same call continues to
                // the skip check.
                if(sharedPref!!.getuserinfo("u_tds_status").equals("1")){
                    if(sharedPref!!.getuserinfo("local_tds_status").isNullOrEmpty()){
                        trade_alert_popup()
                    }
                }
                // With no stored "skip" switch the confirmation screen is used. "1" places the
                // order at once, and any other value also uses the confirmation screen.
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    callJsonData("limit")

                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){

                        // The buy check compares the total, in the quote currency, with the
                        // balance label; the sell check below compares the amount, in the base
                        // currency. The label is parsed as a number, so it must hold the fetched
                        // balance. Balance 500 and total 450 go on to buyData.
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                buyData()
                            }else{
                                mview!!.findViewById<Button>(R.id.buy).isClickable = true
                                mview!!.findViewById<Button>(R.id.buy).isEnabled = true
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }else{
                            //sellData
                            if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                sellData()
                            }else{
                                mview!!.findViewById<Button>(R.id.buy).isClickable = true
                                mview!!.findViewById<Button>(R.id.buy).isEnabled = true
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }

                    }else{
                        callJsonData("limit")
                    }
                }


            }
        }else if (selectedposition.equals("Stop Limit")){
            // Stop Limit adds the stop-price checks first: stop price present, then price and
            // amount present, then each above 0, then the balance text.
            if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.price_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.pricealert).visibility = View.VISIBLE
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            } else if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.stopminiumamount),Toast.LENGTH_LONG).show()
            }
            else if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.lastpriceminiumamount),Toast.LENGTH_LONG).show()
            }else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }else{
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    callJsonData("stopprice")
                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                buyData()
                            }else{
                                commonclass!!.clossDialogue(requireActivity())
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }else{
                            //sellData
                            if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                                sellData()
                            }else{
                                Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                            }
                        }
                    }else{
                        callJsonData("stopprice")
                    }
                }

            }
        }else if (selectedposition.equals("Market")){

            // Market checks only the amount and the balance text, because no price row is shown.
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.isEmpty()){
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
            }
            else if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=0){
                Toast.makeText(context,getString(R.string.miniumamount),Toast.LENGTH_LONG).show()
            }else if (formatedbalance.equals("0.00000000")){
                Toast.makeText(context,getString(R.string.insufficientbalance),Toast.LENGTH_SHORT).show()
            }

            else{
                if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                    callJsonData("market")
                }else{
                    if (sharedPref!!.getSwitchData("skip").equals("1")){
                        if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                            //buyData
                            buyData()
                        }else{
                            //sellData
                            sellData()

                        }

                    }else{
                        callJsonData("market")
                    }
                }


            }
        }
        else{
            // Reached when selectedposition matches none of the three labels, for example while it
            // is still null. No field is checked, and the type passed on is empty.
            if(sharedPref!!.getSwitchData("skip").isNullOrEmpty()){
                callJsonData("")
            } else {
                if (sharedPref!!.getSwitchData("skip").equals("1")){
                    if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY"){
                        //buyData
                        if(mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                            buyData()
                        }else{
                            commonclass!!.clossDialogue(requireActivity())
                            Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                        }
                    }else{
                        //sellData
                        if(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()<=mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()){
                            sellData()
                        }else{
                            Toast.makeText(context,"Not enough Balance",Toast.LENGTH_LONG).show()
                        }
                    }
                }else{
                    callJsonData("")
                }
            }


        }
    }


     /**
      * Fills and shows the confirmation screen for the current side, then installs a slide
      * listener that places the order. type only decides whether the stop-price row appears.
      */
     fun callJsonData(type: String) {
         val a=mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
         val text=mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
         val b:String
         // The stop price is reformatted for display: changeFiatFormat for INR, and eight decimals
         // otherwise, so "3.5" becomes "3.50000000". An empty field gives "".
         if (text.length!=0){
             b= if (toPrice.equals("INR")) {
                 commonclass!!.changeFiatFormat(mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble())
             } else {
                 precision!!.format(mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble())

             }
         }else{
             b=""
         }
         // The same "BUY" text check as in validation selects the buy layout.
         if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY") {
             if(type=="stopprice"){
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.VISIBLE

             }else{
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.GONE

             }
             // Swaps the form for the confirmation layout; the buyback button swaps them back.
             mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.VISIBLE
             mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.GONE
             mview!!.findViewById<SlideToActView>(R.id.confirm).outerColor = resources.getColor(R.color.buttonbackground)
             mview!!.findViewById<TextView>(R.id.buyTittle).text = getString(R.string.buy)
             mview!!.findViewById<ConstraintLayout>(R.id.confirmcons).setBackgroundColor(resources.getColor(R.color.buttonbackground))
            mview!!.findViewById<TextView>(R.id.pricevalueamount).text =
                    mview!!.findViewById<EditText>(R.id.price_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.totalvalueamount).text =
                    mview!!.findViewById<EditText>(R.id.total_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            // On the buy side an INR quote shows only maker and taker fees. Other quotes add the
            // TDS percentage when u_tds_status is "1".
            if (toPrice!! == "INR") {
                 mview!!.findViewById<TextView>(R.id.maker_taker).text = "${getString(R.string.makerfee)} ${makerFee}% | ${getString(R.string.takerfee)}${takerFee}%"
             }else{
                 if (sharedPref!!.getuserinfo("u_tds_status")
                         .equals("1", false)
                 ) {
                     mview!!.findViewById<TextView>(R.id.maker_taker).text = "${getString(R.string.makerfee)} ${makerFee}% | ${getString(R.string.takerfee)}${takerFee}% | ${getString(R.string.tds)}${tds_percentage}%"
                 }else{

                     mview!!.findViewById<TextView>(R.id.maker_taker).text = "${getString(R.string.makerfee)} ${makerFee}% | ${getString(R.string.takerfee)}${takerFee}%"
                 }
             }
             mview!!.findViewById<TextView>(R.id.viewprice).text =
                     "( " +"${mview!!.findViewById<EditText>(R.id.price_edit).text}" + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}" + " )"
             mview!!.findViewById<TextView>(R.id.viewtotal).text =
                     "( "+"${mview!!.findViewById<EditText>(R.id.total_edit).text}" + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}" + " )"
             mview!!.findViewById<TextView>(R.id.amountvalue).text = a
             mview!!.findViewById<TextView>(R.id.confirmcoinname).text = "${MarketTradeHomeFragment.fromPrice.toString().toUpperCase()}"
             Glide.with(requireActivity()).load(MarketTradeHomeFragment.coinImagestring)
                     .into(mview!!.findViewById<ImageView>(R.id.coinImage))
             mview!!.findViewById<TextView>(R.id.coinname).text = MarketTradeHomeFragment.coinnamestring


             mview!!.findViewById<TextView>(R.id.stoppricevalueamount).text = "${b} ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
             mview!!.findViewById<TextView>(R.id.stopviewprice).text = "( ${b} ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()} )"


             // Each call replaces the previous slide listener. The listener reads the fields again
             // when the slide completes, so the checked total is whatever the form holds then. A
             // total above the balance resets the slider, closes the loading dialog and shows a
             // toast.
             mview!!.findViewById<SlideToActView>(R.id.confirm).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                 override fun onSlideComplete(view: SlideToActView) {
                     if (mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble() <= mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()) {
                         buyData()
                     } else {
                         mview!!.findViewById<SlideToActView>(R.id.confirm).resetSlider()
                         commonclass!!.clossDialogue(requireActivity())
                         Toast.makeText(
                                 context,
                                 "Not enough Balance",
                                 Toast.LENGTH_LONG
                         ).show()
                         mview!!.findViewById<SlideToActView>(R.id.confirm).resetSlider()
                     }
                 }
             }
         } else {
             if(type=="stopprice"){
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.VISIBLE

             }else{
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.GONE

             }
             mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.VISIBLE
             mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.GONE
             mview!!.findViewById<SlideToActView>(R.id.confirm).outerColor = resources.getColor(R.color.red)
             mview!!.findViewById<TextView>(R.id.buyTittle).text = getString(R.string.sell)
             mview!!.findViewById<ConstraintLayout>(R.id.confirmcons).setBackgroundColor(resources.getColor(R.color.red))
            mview!!.findViewById<TextView>(R.id.pricevalueamount).text =
                    mview!!.findViewById<EditText>(R.id.price_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.totalvalueamount).text =
                    mview!!.findViewById<EditText>(R.id.total_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            // The sell side adds the TDS percentage whenever u_tds_status is "1", regardless of
            // the quote currency.
            if (sharedPref!!.getuserinfo("u_tds_status")
                            .equals("1", false)){
                mview!!.findViewById<TextView>(R.id.maker_taker).text = "${getString(R.string.makerfee)} ${makerFee}% | ${getString(R.string.takerfee)}${takerFee}% | ${getString(R.string.tds)}${tds_percentage}%"
            }else{
                mview!!.findViewById<TextView>(R.id.maker_taker).text = "${getString(R.string.makerfee)} ${makerFee}% | ${getString(R.string.takerfee)}${takerFee}%"
            }

            mview!!.findViewById<TextView>(R.id.amountvalue).text = a
            mview!!.findViewById<TextView>(R.id.confirmcoinname).text = "${MarketTradeHomeFragment.fromPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.viewprice).text = "( "+"${mview!!.findViewById<EditText>(R.id.price_edit).text}" + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}" + " )"
            mview!!.findViewById<TextView>(R.id.viewtotal).text = "( "+"${mview!!.findViewById<EditText>(R.id.total_edit).text}" + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}" + " )"
            Glide.with(requireActivity()).load(MarketTradeHomeFragment.coinImagestring)
                    .into(mview!!.findViewById<ImageView>(R.id.coinImage))
            mview!!.findViewById<TextView>(R.id.coinname).text = MarketTradeHomeFragment.coinnamestring
            mview!!.findViewById<TextView>(R.id.stoppricevalueamount).text = "${b} ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.stopviewprice).text = "( ${b} ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()} )"
            // The sell confirmation compares the amount with the balance. Any parse failure is
            // caught, and the slider stays as it is.
            mview!!.findViewById<SlideToActView>(R.id.confirm).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    try {
                        if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() <= mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()) {
                            sellData()
                        } else {
                            mview!!.findViewById<SlideToActView>(R.id.confirm).isEnabled = true
                            mview!!.findViewById<SlideToActView>(R.id.confirm).isClickable = true
                            Toast.makeText(
                                    context,
                                    "Not enough Balance",
                                    Toast.LENGTH_LONG
                            ).show()
                            mview!!.findViewById<SlideToActView>(R.id.confirm).resetSlider()
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }
     fun buyData() {
    }

     fun sellData() {
    }


    /**
     * Applies the sheet's window enter and exit animation. dialog and its window are dereferenced
     * with !!, which holds because onCreateDialog has already built them before the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // sets bottom sheet dialog animation
        dialog!!.window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }

    /**
     * BottomSheetDialogFragment builds its dialog with this theme in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
