package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.model.TradeorderSellModel
import com.application.koinbazar.ui.markettrades.fragments.TradeOrdersFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Bottom sheet for a buy or sell order. It handles tab switching, +/- steppers for stop price,
 * price and amount, and a label that fills the price from the first entry of TradeOrdersFragment's
 * buy or sell list.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {
    
    private var commonclass: Commonclass? = null
    
    /**
     * With these starting values the sell tab reacts and the buy tab does nothing. The sell
     * listener acts only while selltag is 0, the buy listener only while buytag is 0, and neither
     * listener changes either flag.
     */
    var buytag = 1
    var selltag = 0
    private var settag: Int? = null
    
    private var amount_length: String? = null
    private var price_length: String? = null
    
    private var finalprice: Double? = null
    private var finalamount: Double? = null
    private var finalstopprice: Double? = null
    private var prizadd: Double? = null
    private var prizminus: Double? = null
    private var amountadd: Double? = null
    private var totaladd: Double? = null
    
    private var mview: View? = null
    var tradeorderSelllist: ArrayList<TradeorderSellModel>? = null
    var tradeorderBuylist: ArrayList<TradeorderBuyModel>? = null
    
    private var toPrice: String? = null
    private var formatedbalance: String? = null
    private var get_first_buy: String? = null
    private var get_last_sell: String? = null
    
    //Format
    private var amount_totalprecision: DecimalFormat? = null
    private var priz_totalprecision: DecimalFormat? = null

    /**
     * mview must hold the inflated layout before this is called, because every listener
     * dereferences it with !!. commonclass is needed only by the INR stop-price steps.
     */
    fun clickEvents() {
        mview!!.findViewById<Button>(R.id.buy).setOnClickListener { v: View? ->
            mview!!.findViewById<Button>(R.id.buy).startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.scale_down))
            
            // validation() runs as soon as the scale animation starts; the animation does not
            // delay it.
            validation()
        }
        
        // Returns to the form: re-enables the buy button, hides confirmLayout and shows
        // commonLayout.
        mview!!.findViewById<ImageView>(R.id.buyback).setOnClickListener { v: View? ->
            
            mview!!.findViewById<Button>(R.id.buy).isEnabled = true
            mview!!.findViewById<Button>(R.id.buy).isClickable = true
            
            mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.GONE
            mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.VISIBLE
            
        }
        
        mview!!.findViewById<TextView>(R.id.sellTittle).setOnClickListener { v: View? ->
            mview!!.findViewById<TextView>(R.id.per25).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per50).isEnabled = false
            mview!!.findViewById<TextView>(R.id.per75).isEnabled = false
            if (selltag == 0) {
                
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                mview!!.findViewById<TextView>(R.id.sellTittle).setBackgroundColor(resources.getColor(R.color.bottomcurve))
                mview!!.findViewById<TextView>(R.id.buytext).setBackgroundColor(resources.getColor(R.color.buyselldeselect))
                mview!!.findViewById<TextView>(R.id.balance).text = ""
                // settag records the side: 1 after the sell tab, 0 after the buy tab.
                settag = 1
                
                sellLayoutData(false)
                mview!!.findViewById<TextView>(R.id.amountalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.stopalert).visibility = View.GONE
                mview!!.findViewById<TextView>(R.id.lowestprice).visibility = View.VISIBLE
                mview!!.findViewById<TextView>(R.id.lowestprice).setTextColor(resources.getColor(R.color.red))
                mview!!.findViewById<TextView>(R.id.lowestprice).text = getString(R.string.highestprice)
                
            }
            
        }
        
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
        
        // Both stop-price steppers check the formatted balance string. Only the exact texts "0.00"
        // and "0.00000000" count as empty; a null balance or any other rendering of zero passes.
        mview!!.findViewById<LinearLayout>(R.id.minus).setOnClickListener { v: View? ->
            if (formatedbalance == "0.00" || formatedbalance == "0.00000000") {
                Toast.makeText(context, R.string.insufficientbalance, Toast.LENGTH_SHORT).show()

            } else {
                // The field text is only checked, not parsed. The new value comes from
                // finalstopprice, which must already hold a value or the !! throws.
                if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().isNotEmpty()) {
                    
                    // Only "INR" uses fiat precision through changeFiatFormat. Any other toPrice,
                    // null included, steps by 0.00000001 with eight decimals, e.g. 0.00012345
                    // becomes 0.00012344.
                    if (toPrice == "INR") {
                        // The decrement happens only while the shown stop price is positive.
                        if (mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble() > 0) {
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
                    // An empty field is seeded with zero at the currency's precision;
                    // finalstopprice keeps its previous value.
                    if (toPrice == "INR") {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00")
                    } else {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00000000")
                    }
                    
                }
            }
            
        }
        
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
                    // An empty field is seeded with one step, 0.01 or 0.00000001; finalstopprice
                    // is not updated.
                    if (toPrice == "INR") {
                        
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.01")
                    } else {
                        requireView().findViewById<EditText>(R.id.stopprice_edit).setText("0.00000001")
                    }
                }
            }
      
        }

        
        mview!!.findViewById<LinearLayout>(R.id.priceminus).setOnClickListener { v: View? ->
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                    .isNotEmpty()
            ) {
                // Step size and display precision follow the price precision
                if (price_length == "0") {
                    // price_length "n" gives a step of 10^-n shown with n decimals; "0" steps by 1
                    // but still shows one decimal. A value outside "0".."10" leaves prizminus and
                    // priz_totalprecision as they were, so a first tap with such a value throws on
                    // !!.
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
                // The decrement happens only while the shown price is positive. The format rounds
                // away Double error, e.g. 101.25 - 0.01 = 101.24000000000001 is shown as "101.24".
                if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString().toDouble() > 0) {
                    // finalprice must already hold a value; the field text is not re-read here.
                    finalprice = finalprice!! - prizminus!!
                    mview!!.findViewById<EditText>(R.id.price_edit).setText(priz_totalprecision!!.format(finalprice!!))
                    // The total is recalculated only when the price actually changed.
                    calculateTotal()
                }
                // The cursor is moved after the last character, since setText puts it back at the
                // start.
                mview!!.findViewById<EditText>(R.id.price_edit).setSelection(mview!!.findViewById<EditText>(R.id.price_edit).text.length)
            } else {
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.00")
                } else {
                    requireView().findViewById<EditText>(R.id.price_edit).setText("0.00000000")
               
                }
            }
            
        }
        
        mview!!.findViewById<LinearLayout>(R.id.priceadd).setOnClickListener { v: View ->
            if (mview!!.findViewById<EditText>(R.id.price_edit).text.toString()
                    .isNotEmpty()
            ) {
                // This uses the same precision table as priceminus, stored separately in prizadd.
                // The same "0".."10" precondition holds.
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
                // There is no upper bound. calculateTotal follows each step so the total tracks
                // the price.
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
        
        // The amount stepper moves by 1 whatever amount_length is. The result is formatted to
        // eight decimals and clamped at "0".
        mview!!.findViewById<LinearLayout>(R.id.amountminus).setOnClickListener { view: View ->
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {
                // The field is re-read first, so typed edits are stepped from, unlike the price
                // steppers.
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() > 0) {
                    val current = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                    finalamount = current
                    finalamount = current - 1
                    val decimalFormat = DecimalFormat("0.00000000")
                    val amount = decimalFormat.format(finalamount!!)
                    // The check uses the formatted string, so anything that rounds to zero at
                    // eight decimals also shows "0". For example 3.25 gives "2.25000000" and 0.5
                    // gives "0".
                    if (amount.toDouble() > 0) {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText(amount)
                    } else {
                        mview!!.findViewById<EditText>(R.id.amount_edit).setText("0")
                    }
                }
            } else {
                // An empty field resets finalamount to 0 and is seeded with zero at the currency's
                // precision.
                finalamount = 0.0
                if (toPrice == "INR") {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00")
                } else {
                    requireView().findViewById<EditText>(R.id.amount_edit).setText("0.00000000")
                
                }
            }
            
        }
        
        mview!!.findViewById<LinearLayout>(R.id.amountadd).setOnClickListener { view: View ->
            mview!!.findViewById<EditText>(R.id.amount_edit).requestFocus()
            if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().isNotEmpty()) {

                // The field is re-read before stepping. amount_length must be "0".."8"; any other
                // value leaves amountadd and amount_totalprecision stale or null, and !! throws on
                // null.
                finalamount = mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                if (amount_length == "0") {
                    amount_totalprecision = DecimalFormat("00000000")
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
                // An empty field is seeded with one unit: "1" when amount_length is "0", otherwise
                // Double.toString(1.0), which is "1.0". finalamount is not updated.
                amountadd = 1.0
                if (amount_length == "0") {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText("1")
                } else {
                    mview!!.findViewById<EditText>(R.id.amount_edit).setText(amountadd!!.toString())
                }
                mview!!.findViewById<EditText>(R.id.amount_edit).setSelection(mview!!.findViewById<EditText>(R.id.amount_edit).text.length)
            }
            
        }
        
        // This steps the amount field by 1 and ignores amount_length. It writes Double.toString,
        // e.g. "2.5" becomes "3.5".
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
        
        // This mirrors amountminus: step 1, eight decimals, clamped at "0". An empty field is
        // seeded with zero at the currency's precision.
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
        
        // The branch is picked by comparing the label's text with a string resource. The tab
        // listeners decide which list is read by setting that text.
        mview!!.findViewById<TextView>(R.id.lowestprice).setOnClickListener { v: View ->
            if (requireView().findViewById<TextView>(R.id.lowestprice).text.toString() == getString(R.string.lowestprice)) {
                
                // Reached only while the label reads R.string.lowestprice, which the buy tab sets.
                // It copies ordersellvolume from the first entry of the sell list held by
                // TradeOrdersFragment.instance.instance. That list must be non-null and non-empty,
                // or the tap throws.
                get_last_sell = TradeOrdersFragment.instance.instance.tradeorderSelllist!![0].ordersellvolume
                requireView().findViewById<EditText>(R.id.price_edit).setText(get_last_sell)
                
            } else {
                
                // Any other label text, such as the highestprice set by the sell tab, copies
                // orderbuyvolume from the first entry of the buy list. The same non-null,
                // non-empty requirement applies.
                get_first_buy = TradeOrdersFragment.instance.instance.tradeorderBuylist!![0].orderbuyvolume
                requireView().findViewById<EditText>(R.id.price_edit).setText(get_first_buy)
            }
        }
        
    }
}
