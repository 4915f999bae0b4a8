/*
 * Lists trading pairs with icon, names, last price and a percentage badge, which is green with an
 * up arrow at zero or above and red with a down arrow below zero. Tapping a row first checks the
 * stored "trade_maintenance" preference. If it equals "1", a blocking notice dialog is shown.
 * Otherwise the pair's fields are copied into both a Bundle and SharedPreference, and
 * MarketTradeHomeFragment replaces the activity's content on the back stack. The shared
 * handle_click flag, cleared on navigation and restored by a background thread after one second,
 * keeps rapid taps from opening the screen twice.
 */
package com.application.koinbazar.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.bumptech.glide.Glide
import java.math.BigDecimal
import java.util.Locale

class NewPairAdapter(val newPairlist: ArrayList<NewPairModel>, var context: Context):
    RecyclerView.Adapter<NewPairAdapter.ViewHolder>() {
    /**
     * Shared by all rows, so a tap on any row blocks taps on every other row until the reset.
     */
    var handle_click = true
    /**
     * Created only in onCreateViewHolder, so the non-null accesses in the click handler and in
     * tradeMaintanancePopup rely on a view holder having been created first.
     */
    var sharedPref: SharedPreference? = null
    var newbd: BigDecimal? = null
    var bd: BigDecimal? = null
    var commonclass: Commonclass? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coin_img = itemView.findViewById<ImageView>(R.id.coimg)
        var from_coin_name = itemView.findViewById<TextView>(R.id.frompair)
        var to_coin_name = itemView.findViewById<TextView>(R.id.topair)
        var coinfullname= itemView.findViewById<TextView>(R.id.coindes)
        var lastprice = itemView.findViewById<TextView>(R.id.decimal)
        var inr_price= itemView.findViewById<TextView>(R.id.inr_price)
        var percentagelayout = itemView.findViewById<LinearLayout>(R.id.percentagelayout)
        var arrow = itemView.findViewById<ImageView>(R.id.arrow)
        var percen = itemView.findViewById<TextView>(R.id.percen)
        var star = itemView.findViewById<ImageView>(R.id.star)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.coin_list_item, parent, false)
        sharedPref= SharedPreference(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new Commonclass is made on each bind and is used here only to format the percentage.
        commonclass = Commonclass()

        val info: NewPairModel = newPairlist[position]
        // The favourite star is always hidden in this list.
        holder.star.visibility= View.GONE
        holder.coinfullname.text = info.pairfullname
        holder.from_coin_name.text = info.fromPair
        // The quote coin gets a leading slash, so fromPair "BTC" and toPair "INR" read as "BTC"
        // followed by "/INR".
        holder.to_coin_name.text = "/"+info.toPair

        Glide.with(context).load(info.coinImage).circleCrop().into(holder.coin_img)
        holder.lastprice.text = info.lastPrice


        holder.percen.text = commonclass!!.trimDecimals(info.percentage, 2, Locale.ENGLISH) + "%"
        // Zero counts as a gain: 0.0 shows the up arrow and green tint.
        if (info.percentage >= 0.0) {
            holder.arrow.setBackgroundResource(R.drawable.uparrow)
            holder.percentagelayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.app_green))
        } else {
            holder.arrow.setBackgroundResource(R.drawable.downarrow)
            holder.percentagelayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.app_red))
        }

        holder.itemView.setOnClickListener {
            try {

                // Only the exact string "1" shows the notice. Any other stored value lets the tap
                // go through to the trade screen.
                if (sharedPref!!.getPreferenz("trade_maintenance").equals("1")) {

                    tradeMaintanancePopup()

                } else {

                // Each field goes to the fragment arguments and also to SharedPreference under the
                // same key, so the trade screen can read it from either place.
                val bundle = Bundle()
                bundle.putString("price_length", info.price_length)
                sharedPref!!.settabs("price_length", info.price_length)

                bundle.putString("amount_length", info.amount_length)
                sharedPref!!.settabs("amount_length", info.amount_length)

                bundle.putString("liq", info.liq)
                sharedPref!!.settabs("liq", info.liq)

                bundle.putString("liqname", info.liqname)
                sharedPref!!.settabs("liqname", info.liqname)

                bundle.putString("compress_volume", info.compress_volume)
                sharedPref!!.settabs("compress_volume", info.compress_volume)

                bundle.putString("pairname", info.pairname)
                sharedPref!!.settabs("pairname", info.pairname)

                bundle.putString("fromPair", info.fromPair)
                sharedPref!!.settabs("fromPair", info.fromPair)

                bundle.putString("toPair", info.toPair)
                sharedPref!!.settabs("toPair", info.toPair)

                bundle.putString("lastPrice", info.lastPrice)
                sharedPref!!.settabs("lastPrice", info.lastPrice)

                // Kept as a Double in the Bundle but saved as text in preferences, for example
                // -1.5 becomes "-1.5".
                bundle.putDouble("percentage", info.percentage)
                sharedPref!!.settabs("percentage", info.percentage.toString())

                // Maker and taker fees are fixed at "0.25" whatever the pair.
                bundle.putString("makerFee", "0.25")
                sharedPref!!.settabs("makerFee","0.25")

                bundle.putString("takerFee", "0.25")
                sharedPref!!.settabs("takerFee","0.25")

                bundle.putString("coinImage", info.coinImage)
                sharedPref!!.settabs("coinImage", info.coinImage)

                // coinName is filled from pairname, the same value stored under "pairname".
                bundle.putString("coinName", info.pairname)
                sharedPref!!.settabs("coinName", info.pairname)


                bundle.putString("high", info.high)
                sharedPref!!.settabs("high", info.high)

                bundle.putString("low", info.low)
                sharedPref!!.settabs("low", info.low)

                bundle.putString("volume", info.volume)
                sharedPref!!.settabs("volume", info.volume)

                bundle.putString("pairfullname", info.pairfullname)
                sharedPref!!.settabs("pairfullname", info.pairfullname)

                bundle.putString("to_light_icon", info.to_light_icon)
                sharedPref!!.settabs("to_light_icon", info.to_light_icon)

                bundle.putString("to_fullname", info.to_fullname)

                sharedPref!!.settabs("to_fullname", info.to_fullname)


                bundle.putString("favourite_status", info.favourite_status)
                sharedPref!!.settabs("favourite_status", info.favourite_status)



                (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                // This path casts context to Activity, FragmentActivity and HomeActivity, so the
                // adapter must be created with a HomeActivity. A failed cast is caught by the
                // surrounding try, and the tap then does nothing.
                if (handle_click) {
                    handle_click = false
                    holder.itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slow_scale_down))
                    val fragment: Fragment = MarketTradeHomeFragment()
                    fragment.arguments = bundle
                    val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    // The four animations are used for enter, exit, back-stack pop enter and pop
                    // exit, in that order.
                    transaction.setCustomAnimations(
                        R.anim.enter_right_to_left,
                        R.anim.exit_right_to_left,
                        R.anim.enter_left_to_right,
                        R.anim.exit_left_to_right
                    )
                    // Replacing android.R.id.content puts the fragment over the activity's whole
                    // content area. The null back-stack entry lets Back return to this list.
                    transaction.replace(
                        android.R.id.content,
                        fragment
                    ).addToBackStack(null).commit()
                    (context as HomeActivity).setOnBack_(true)
                    // re-enables clicks after a short delay
                    object : Thread() {
                        // The flag is restored after 1000 ms whether or not the fragment has
                        // finished opening.
                        override fun run() {
                            sleep(1000)
                            handle_click = true
                        }
                    }.start()

                }

              }
            }catch (e:Exception){

            }
        }
    }

    override fun getItemCount(): Int {
        return newPairlist.size
    }
    /**
     * Builds a dialog that Back and outside taps cannot dismiss, so the ok button is the only way
     * to close it. The title feature is removed before setContentView, the order Android requires.
     */
    fun tradeMaintanancePopup() {
        val dialog = Dialog(context)
        dialog.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.trade_maintanance_popup)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        var view = dialog.findViewById<TextView>(R.id.trade_txt)
        // The message comes from the "trademaintenance_text" preference. The layout must contain
        // trade_txt, because the view is used without a null check.
        view.setText(sharedPref!!.getPreferenz("trademaintenance_text"))

        dialog.show()
        // The button is looked up after show(), and the safe call skips the listener if the layout
        // has no ok_btn.
        val ok = dialog.findViewById<Button>(R.id.ok_btn)
        ok?.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

}
