package com.application.koinbazar.ui.markettrades.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.application.koinbazar.Adapter.OrderBook_Buy_Adapter
import com.application.koinbazar.Adapter.OrderBook_Sell_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.LoginActivity
import com.google.android.material.tabs.TabLayout
import java.text.DecimalFormat

/**
 * Fragment that drives the trade form's buy/sell toggle, stop-price steppers, hold-to-repeat price
 * and amount steppers and the total steppers. It also receives order-book row callbacks from both
 * adapters.
 */
class TradeFragment : BaseFragment(), OrderBook_Buy_Adapter.getPosition,
    OrderBook_Sell_Adapter.getPosition {

    /**
     * The no-argument Handler binds to the looper of the creating thread, so the repeating stepper
     * runnables run on the UI thread and may touch views.
     */
    private val mHandler: Handler = Handler()

    private var commonclass: Commonclass? = null
    private var mView: View? = null

    private var finalamount: Double? = null
    private var settag: Int? = null
    private var finalstopprice: Double? = null
    private var isAddingPrice: Boolean = false
    private var isAddingAmount: Boolean = false
    private var amountadd: Double? = null
    private var sharedPref: SharedPreference? = null
    /**
     * A side's tab click does its work only while that side's tag is 0. With these starting
     * values, only the sell tab reacts at first.
     */
    private var selltag: Int = 0
    private var buytag: Int = 1

    private var amount_length: String? = null
    private var formatedbalance: String? = null
    private var toPrice: String? = null

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun clickEvents() {
        // Taps on the background containers hide the soft keyboard, so it does not stay over the
        // form.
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

        PushDownAnim.setPushDownAnimTo(mView!!.findViewById<Button>(R.id.buy)).setScale(1, 15.0f)
            .setDurationPush(50).setDurationRelease(125).setOnClickListener {
                // The login status is stored as the string "true". Any other value, null included,
                // opens the login screen instead of validating the order.
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                    trade_validation()
                } else {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
            }

        mView!!.findViewById<TextView>(R.id.sellTittle).setOnClickListener {
            disableScale()
            if (selltag == 0) {
                if (sharedPref!!.getloginstatus("loginstatus").equals("true") && mView!!.findViewById<TextView>(
                        R.id.sellTittle
                    ).isClickable
                ) {
                    Log.d("Tradefundsresponzz", "selltrue true")
                }
                // The balance text is cleared before the other side's layout is filled, so the old
                // side's balance never shows against the new side.
                mView!!.findViewById<TextView>(R.id.balance_txt).text = ""
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setBackgroundColor(requireContext().resources.getColor(R.color.buyselldeselect))
                mView!!.findViewById<TextView>(R.id.buytext)
                    .setTextColor(requireContext().resources.getColor(R.color.notverify))
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setBackgroundResource(R.drawable.sell_curve_binance)
                mView!!.findViewById<TextView>(R.id.sellTittle)
                    .setTextColor(requireContext().resources.getColor(R.color.samewhite))

                // settag marks the active side: 1 for sell, 0 for buy.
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
                // A zero balance can arrive in fiat (2 decimals) or crypto (8 decimals) form, so
                // both are checked. A null balance matches neither and falls through to stepping.
                if (formatedbalance.equals("0.00")) {
                    Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()
                } else if (formatedbalance.equals("0.00000000")) {
                    Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()
                } else {
                    // The typed text only decides whether to step. The step itself is applied to
                    // finalstopprice, which must already be non-null once the field has text.
                    if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().length != 0) {
                        if (toPrice.equals("INR")) {
                            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
                                    .toDouble() > 0
                            ) {
                                // INR steps by 0.01 and other quotes by 0.00000001, matching the
                                // 2- and 8-decimal display. For example, 0.05 becomes 0.04.
                                finalstopprice = finalstopprice!! - 0.01
                                mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                    .setText(commonclass!!.changeFiatFormat(finalstopprice!!))
                            }
                        } else {
                            if (mView!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
                                    .toDouble() > 0
                            ) {
                                finalstopprice = finalstopprice!! - 0.00000001
                                // Formatting to 8 decimals hides binary rounding. For example,
                                // 0.00000003 - 0.00000001 shows as 0.00000002.
                                val formate = DecimalFormat("0.00000000")
                                mView!!.findViewById<EditText>(R.id.stopprice_edit)
                                    .setText(formate.format(finalstopprice!!))
                            }
                        }

                    } else {
                        // An empty field is reset to a zero of the quote's precision.
                        // finalstopprice is left unchanged.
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
                            // Unlike minus, plus has no lower-bound check. It always steps up from
                            // finalstopprice.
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
                        // Plus on an empty field seeds a single step, 0.01 or 0.00000001, without
                        // touching finalstopprice.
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
                // Direction is set on every event before dispatch, so the shared runnable reads
                // the button currently held.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mHandler.post(addOrMinusPriceValues)
                    // Removing the callback on UP or CANCEL stops the repeat. CANCEL covers a
                    // finger sliding off or a parent taking the gesture.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mHandler.removeCallbacks(
                        addOrMinusPriceValues
                    )
                }
                // Returning true consumes ACTION_DOWN. Without it, the later ACTION_UP would not
                // arrive and the repeat would never be removed.
                true
            }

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
        // Focus moves to the amount field so the user sees which value the total buttons change.
        mView!!.findViewById<ConstraintLayout>(R.id.totaladd).setOnClickListener {
            try {
                mView!!.findViewById<EditText>(R.id.amount_editz).requestFocus()
                if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().length != 0) {
                    finalamount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                        .toDouble()
                    amountadd = 1.00
                    finalamount = finalamount?.plus(amountadd!!)
                    // Double.toString is used here, so 5 becomes "6.0", not "6".
                    mView!!.findViewById<EditText>(R.id.amount_editz)
                        .setText(finalamount.toString())
                    // The cursor is moved to the end so further typing appends to the new value.
                    mView!!.findViewById<EditText>(R.id.amount_editz)
                        .setSelection(mView!!.findViewById<EditText>(R.id.amount_editz).text.length)
                } else {
                    amountadd = 1.00

                    // An amount_length of "0" means whole units, so "1" is written. Otherwise "" +
                    // 1.00 gives "1.0".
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

                    if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString().length != 0) {
                        finalamount =
                            mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble()

                        if (mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble() > 0
                        ) {
                            finalamount = mView!!.findViewById<EditText>(R.id.amount_editz).text.toString()
                                .toDouble()
                            // Minus always subtracts one whole unit and formats to 8 decimals
                            // whatever the quote. For example, 2.5 shows as "1.50000000".
                            finalamount = finalamount!! - 1
                            val formate = DecimalFormat("0.00000000")
                            mView!!.findViewById<EditText>(R.id.amount_editz)
                                .setText(formate.format(finalamount!!))
                        }
                    } else {
                        // An empty amount is reset to a zero of the quote's precision rather than
                        // being stepped.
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
}
