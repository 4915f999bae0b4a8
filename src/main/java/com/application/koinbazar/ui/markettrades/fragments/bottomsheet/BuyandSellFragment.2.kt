package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.application.koinbazar.ui.markettrades.activity.MarketTradeHomepage
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Bottom sheet where the user types an order amount. The total is that amount times the value in
 * the price field, and it is refreshed on every keystroke.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {
    private var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null
    private var amount: String? = null
    private var total: Double? = null
    private var settag: Int? = null
    private var pricevalue: Double? = null
    private var amount_length: String? = null
    private var precision: DecimalFormat? = null
    private var tds_percentage: String? = null
    private var buyamplitudes: ArrayList<Double>? = null
    private var sellamplitudes: ArrayList<Double>? = null
    private var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    private var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    private var tradetypeslist = ArrayList<String>()
    private var handler = Handler()
    private var runnable: Runnable? = null
    private var isKeyboardShowing = false
    private var mview: View? =null

    /**
     * Cancelling the sheet makes the buy/sell image and its container tappable again. Any
     * exception from closing the dialogue is ignored.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate the layout of the bottom sheet
        mview = inflater.inflate(R.layout.buy_sellbottomsheet, container, false)
        commonclass = Commonclass()
        sharedPref = SharedPreference(activity)
        // tds_percentage is set only when a non-empty value is stored, so otherwise it stays null.
        if (sharedPref!!.getuserinfo("u_tds_percentage")!!.isNotEmpty()) {
            sharedPref!!.getuserinfo("u_tds_percentage").also { tds_percentage = it }
        }
        // Eight fractional digits, so 1.5 is formatted as "1.50000000".
        precision = DecimalFormat("0.00000000")
        settag = 0
        getIntentData()
        passingParams()
        buyamplitudes=ArrayList()
        tradeorderBuylist = ArrayList()
        tradeorderSelllist = ArrayList()
        sellamplitudes=ArrayList()

        // This assigns the same list object held by MarketTradeHomeFragment, not a copy.
        tradetypeslist= MarketTradeHomeFragment.choose_market_list
        loadSpinnerData()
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
        calculateTotal()

        // The keyboard counts as shown when the visible frame ends more than 15% of the root
        // height above the bottom. For example, with a root of 2000 and r.bottom at 1500, 500 >
        // 300. The flag makes visibility change only on a transition.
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
            // The runnable reposts itself every 3000 ms, so it keeps running until removeHandler
            // removes it. Each init call replaces the runnable field.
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

    /**
     * Walks from the right end and counts characters until the given number of digits has been
     * passed, then returns an index from the left. For "1,234" with 2 digits, it passes '4' and
     * '3' and returns 5 - 2 = 3, just before "34". With 0 digits it returns the string length.
     */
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

    /**
     * Counts only digit characters and ignores separators and the decimal point.
     */
    private fun getNumberOfDigits(text: String): Int {
        var digitCount = 0
        for (i in text) {
            if (Character.isDigit(i)) {
                digitCount += 1
            }
        }
        return digitCount
    }

    fun calculateTotal() {
        mview!!.findViewById<EditText>(R.id.amount_edit).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // If the fraction has more digits than amount_length allows, the last character is
                // dropped. With amount_length "2", "1.234" becomes "1.23". setText runs this
                // watcher again, and that second pass stops because the length now matches the
                // limit.
                if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                        .contains(".")
                ) {
                    val s1 = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                        .substring(
                            mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
                                .indexOf(".", 0, false) + 1
                        )
                    // amount_length is parsed as a number, so it must hold numeric text before the
                    // user types.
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
                // An amount_length of "0" means whole amounts only, so every dot is removed.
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
                setBeforeText(s.toString())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any parse failure, such as an empty price field, skips all remaining steps,
                // including the alert and setFinalamount.
                try {
                    // The total is recomputed only while the amount field has focus.
                    if (mview!!.findViewById<EditText>(R.id.amount_edit).hasFocus()) {
                        mview!!.findViewById<ImageView>(R.id.closepage).visibility=View.GONE
                        // ".." collapses to "." and a leading "." becomes "0.", so the text can
                        // still be parsed.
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
                            setAmount(mview!!.findViewById<EditText>(R.id.amount_edit).text.toString())
                            // The amount is rounded to 8 decimals before multiplying. For example,
                            // 0.123456789 becomes "0.12345679", and times 100 that gives
                            // 12.345679.
                            val s1 = precision!!.format(amount!!.toDouble())
                            setPricevalue(
                                mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                                    .toDouble()
                            )
                            setTotal(java.lang.Double.valueOf(s1) * pricevalue!!)
                            val s2: String
                            // INR totals use the fiat format, while every other quote uses the
                            // 8-decimal format.
                            if (getToPrice() == "INR") {
                                s2 = commonclass!!.changeFiatFormat(total!!)
                            } else {
                                s2 = precision!!.format(total!!.toDouble())
                            }
                            mview!!.findViewById<EditText>(R.id.total_edit).setText(s2)
                        }

                    }
                    // Final amount comes from the raw text. Empty text shows the amount alert and
                    // clears the total.
                    if (s != null && s.isNotEmpty()) {
                        setFinalamount(s.toString().toDouble())
                        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
                    } else {
                        mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.VISIBLE
                    }
                    if (s == null || s.isEmpty()) {
                        mview!!.findViewById<EditText>(R.id.total_edit).setText("")
                    }
                    // Infinity and NaN text is reset to "0".
                    if (s!! == "Infinity" || s == "NaN" || s == "-NaN" || s == "∞") {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                    }
                } catch (_: Exception) {
                }
            }
        })
    }
}
