package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ncorti.slidetoact.SlideToActView
import java.text.DecimalFormat

/**
 * Bottom sheet that shows a buy or sell confirmation, built from the order form fields, before the
 * order is sent through a slide-to-confirm control.
 */
class BuyandSellFragment : BottomSheetDialogFragment() {

    var mview: View? = null
    private var toPrice: String? = null
    private var makerFee: String? = null
    private var takerFee: String? = null
    private var tds_percentage: String? = null

    var commonclass: Commonclass? = null
    private var sharedPref: SharedPreference? = null
    private var precision: DecimalFormat? = null

     /**
      * A type of "stopprice" shows the stop price rows; any other value hides them. The side is
      * taken from the buy button's caption, not from a parameter.
      */
     fun callJsonData(type: String) {
         val a=mview!!.findViewById<EditText>(R.id.amount_edit).text.toString()
         val text=mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString()
         val b:String
         if (text.length!=0){
             // This check uses this fragment's own toPrice, while the labels below use
             // MarketTradeHomeFragment.toPrice, so the two can disagree.
             b= if (toPrice.equals("INR")) {
                 commonclass!!.changeFiatFormat(mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble())
             } else {
                 precision!!.format(mview!!.findViewById<EditText>(R.id.stopprice_edit).text.toString().toDouble())

             }
         }else{
             b=""
         }
         // Only the exact caption "BUY" selects the buy branch; any other text, including a
         // translated caption, falls through to sell.
         if (mview!!.findViewById<Button>(R.id.buy).text.toString() == "BUY") {
             if(type=="stopprice"){
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.VISIBLE

             }else{
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.GONE

             }
             mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.VISIBLE
             mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.GONE
             mview!!.findViewById<SlideToActView>(R.id.confirm).setOuterColor(resources.getColor(R.color.buttonbackground))
             mview!!.findViewById<TextView>(R.id.buyTittle).text = getString(R.string.buy)
             mview!!.findViewById<ConstraintLayout>(R.id.confirmcons).setBackgroundColor(resources.getColor(R.color.buttonbackground))
            mview!!.findViewById<TextView>(R.id.pricevalueamount).text =
                    mview!!.findViewById<EditText>(R.id.price_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.totalvalueamount).text =
                    mview!!.findViewById<EditText>(R.id.total_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            // On a buy quoted in INR the TDS figure is never shown. For other quotes it is shown
            // only when u_tds_status is exactly "1" (case-sensitive).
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


             // Each call replaces the previous listener, so only the branch from the latest call
             // handles the slide.
             mview!!.findViewById<SlideToActView>(R.id.confirm).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                 override fun onSlideComplete(view: SlideToActView) {
                     // Buy compares the total (quote currency) with the shown balance, and equal
                     // counts as enough. For example, total 500 against balance 500 proceeds,
                     // while 500.01 shows the toast. Text that is not a number throws here,
                     // because this branch has no try.
                     if (mview!!.findViewById<EditText>(R.id.total_edit).text.toString().toDouble() <= mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()) {
                         buyData()
                     } else {
                         // The slider is reset so the user can slide again after the balance
                         // message.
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
             // The sell branch repeats the buy layout but uses red styling and its own TDS and
             // balance rules.
             if(type=="stopprice"){
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.VISIBLE

             }else{
                 mview!!.findViewById<LinearLayout>(R.id.stoppricelayout).visibility=View.GONE

             }
             mview!!.findViewById<ConstraintLayout>(R.id.confirmLayout).visibility = View.VISIBLE
             mview!!.findViewById<ConstraintLayout>(R.id.commonLayout).visibility = View.GONE
             mview!!.findViewById<SlideToActView>(R.id.confirm).setOuterColor(resources.getColor(R.color.red))
             mview!!.findViewById<TextView>(R.id.buyTittle).text = getString(R.string.sell)
             mview!!.findViewById<ConstraintLayout>(R.id.confirmcons).setBackgroundColor(resources.getColor(R.color.red))
            mview!!.findViewById<TextView>(R.id.pricevalueamount).text =
                    mview!!.findViewById<EditText>(R.id.price_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            mview!!.findViewById<TextView>(R.id.totalvalueamount).text =
                    mview!!.findViewById<EditText>(R.id.total_edit).text.toString() + " ${MarketTradeHomeFragment.toPrice.toString().toUpperCase()}"
            // Unlike buy, sell shows the TDS figure whenever u_tds_status is "1", whatever the
            // quote currency.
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
            mview!!.findViewById<SlideToActView>(R.id.confirm).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    // Any exception here, such as a non-numeric amount or balance, ends the
                    // handler with no message and no slider reset.
                    try {
                        // Sell compares the amount (base coin) rather than the total with the
                        // balance, and equal counts as enough.
                        if (mview!!.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble() <= mview!!.findViewById<TextView>(R.id.balance).text.toString().toDouble()) {
                            sellData()
                        } else {
                            // The confirm control is re-enabled so a new slide is possible after
                            // the balance message.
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
     * The animation is set here because the dialog window exists once the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // sets bottom sheet dialog animation
        dialog!!.window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }

    /**
     * This theme supplies the bottom sheet styling that the animation above is paired with.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
