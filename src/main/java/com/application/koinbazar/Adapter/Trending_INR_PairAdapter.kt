/*
 * Shows trending INR trading pairs in a RecyclerView, with each row showing a coin image, names,
 * last price and a coloured percentage change. A tap on a row or on its buy button does one of two
 * things. If the stored "trade_maintenance" preference is "1", it shows a maintenance dialog.
 * Otherwise it writes the pair's fields both into a Bundle and into SharedPreference, then
 * replaces the activity's content with MarketTradeHomeFragment. The handle_click flag is shared by
 * all rows and blocks a second navigation until a two-second CountDownTimer resets it. The click
 * path casts context to Activity, FragmentActivity and HomeActivity, so it works only when context
 * is a HomeActivity.
 */
package com.application.koinbazar.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.pushdownanim.PushDownAnim
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.HomeFragment
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * Rows are read from trendPairlist by position, and getItemCount returns its size. Context serves
 * Glide, resource lookups, the maintenance dialog and the casts made when a row is tapped.
 */
class Trending_INR_PairAdapter(
    val trendPairlist: ArrayList<NewPairModel>, var context: Context,
    var homeFragment: HomeFragment
) : RecyclerView.Adapter<Trending_INR_PairAdapter.ViewHolder>() {
    /**
     * Rebuilt on every bind and used only to format the percentage text.
     */
    var commonclass: Commonclass? = null
    /**
     * Assigned only in onCreateViewHolder, so it stays null until the first row is created. The
     * click handlers and tradeMaintanancePopup use it with !!, which relies on a click only ever
     * coming from a row that was created first.
     */
    var sharedPref: SharedPreference? = null

    /**
     * Looks up the six row views once in init, so a bind does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var coin_img: ImageView
        var pair_name_txt: TextView
        var buy_now: Button
        var pair_full_name_txt: TextView
        var inr_price: TextView
        var pair_inr_perchanage: TextView

        init {
            coin_img = itemView.findViewById<ImageView>(R.id.pair_imjz)
            pair_name_txt = itemView.findViewById(R.id.pair_name_txt)
            buy_now=itemView.findViewById(R.id.buy_now)
            pair_full_name_txt = itemView.findViewById(R.id.pair_full_name_txt)
            inr_price = itemView.findViewById(R.id.pair_inr_price)
            pair_inr_perchanage = itemView.findViewById(R.id.pair_inr_perchanage)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Each call
     * replaces sharedPref with a new instance over the same context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.trending_inr_item, parent, false)
        sharedPref = SharedPreference(context)
        return ViewHolder(view)
    }

    /**
     * Shared by every row and by both buttons. A navigation sets it false, and only the timer sets
     * it back, so any tap on any row within two seconds does nothing.
     */
    var handle_click = true
    /**
     * Both colour branches set every colour they touch, because a recycled holder keeps whatever
     * colours the previous row left on it. The click listeners are also set again here so that
     * they capture this row's info.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) { //jha par data show kna ahi onbindviewholder me karennge
        commonclass = Commonclass()
        val info = trendPairlist[position]
        Glide.with(context).load(info.coinImage).circleCrop().into(holder.coin_img)
        holder.pair_name_txt.text = info.pairname
        holder.pair_full_name_txt.text = info.pairfullname
        holder.inr_price.text = info.lastPrice
        // The percentage is passed to trimDecimals with 2 and Locale.ENGLISH, and "%" is appended
        // to the result.
        holder.pair_inr_perchanage.text = commonclass!!.trimDecimals(info.percentage, 2, Locale.ENGLISH) + "%"
        // Zero counts as a rise, so 0.0 shows in app_green and -3.5 shows in app_red. The price is
        // set to black in both cases.
        if (info.percentage>= 0) {
            holder.pair_inr_perchanage.setTextColor(context.resources.getColor(R.color.app_green))
            holder.inr_price.setTextColor(context.resources.getColor(R.color.black))
        } else {
            holder.pair_inr_perchanage.setTextColor(context.resources.getColor(R.color.app_red))
            holder.inr_price.setTextColor(context.resources.getColor(R.color.black))
        }
        // Example: "0.000000012345678" has 17 characters, so it gets _10ssp. "2450.5" has 6
        // characters, so it gets _14ssp. getDimension returns pixels, which is why the size is set
        // with COMPLEX_UNIT_PX, so it is not scaled a second time.
        if (info.lastPrice.length > 15) {
            holder.inr_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._10ssp))
        } else {
            holder.inr_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen._14ssp))
        }

        // The whole row and the buy_now button below get the same press animation and the same
        // handler body. Any change to one handler has to be copied into the other.
        PushDownAnim.setPushDownAnimTo(holder.itemView)
            .setScale(1, 10f)
            .setDurationPush(50L)
            .setDurationRelease(70L)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The casts below to Activity, FragmentActivity and HomeActivity need context
                    // to be a HomeActivity. Any exception, including a failed cast, is caught and
                    // logged, so the tap then simply does nothing.
                    try {
                        // The preference is read again on every tap. This check runs before
                        // handle_click is looked at, so the maintenance popup still appears during
                        // the two-second cooldown.
                        if (sharedPref!!.getPreferenz("trade_maintenance")=="1"){
                            tradeMaintanancePopup()
                        } else if (handle_click) {
                            // Every value goes twice: into the Bundle, which becomes the
                            // fragment's arguments, and into SharedPreference through settabs.
                            // Both copies must be updated together when a key is added or renamed.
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
                            // The key "fromPair" receives the model's toPair, and "toPair"
                            // receives its fromPair. Both handlers write the same mapping to the
                            // Bundle and to settabs.
                            bundle.putString("fromPair", info.toPair)
                            sharedPref!!.settabs("fromPair", info.toPair)
                            bundle.putString("toPair", info.fromPair)
                            sharedPref!!.settabs("toPair", info.fromPair)
                            bundle.putString("lastPrice", info.lastPrice)
                            sharedPref!!.settabs("lastPrice", info.lastPrice)
                            // Stored as a Double in the Bundle but as its string form in
                            // SharedPreference. For example, -3.5 becomes "-3.5".
                            bundle.putDouble("percentage", info.percentage)
                            sharedPref!!.settabs("percentage", info.percentage.toString())
                            bundle.putString("makerFee", info.makerFee)
                            sharedPref!!.settabs("makerFee", info.makerFee)
                            bundle.putString("takerFee", info.takerFee)
                            sharedPref!!.settabs("takerFee", info.takerFee)
                            bundle.putString("coinImage", info.coinImage)
                            sharedPref!!.settabs("coinImage", info.coinImage)
                            // "coinName" is given the same value as "pairname".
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
                            (context as Activity).window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING  )
                            // Sets the flag to false before the transaction, so a tap that arrives
                            // while the fragment is opening is skipped.
                            if (handle_click) {
                                handle_click = false
                                // A new fragment is created on each accepted tap, and its
                                // arguments are attached before the transaction commits.
                                val nextFragment: Fragment = MarketTradeHomeFragment()
                                nextFragment.arguments = bundle

                            (context as FragmentActivity).supportFragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(
                                        R.anim.enter_right_to_left,
                                        R.anim.exit_right_to_left,
                                        R.anim.enter_left_to_right,
                                        R.anim.exit_left_to_right
                                    )
                                    .replace(android.R.id.content, nextFragment)
                                    .addToBackStack(null)
                                    .commit()

                                (context as HomeActivity).setOnBack_(true)

                                // Runs for 2000 ms and ticks every 1000 ms. onTick does nothing;
                                // only onFinish turns taps back on. The timer starts after the
                                // commit and setOnBack_(true).
                                object : CountDownTimer(2000, 1000) {
                                    override fun onTick(l: Long) {}
                                    override fun onFinish() {
                                        handle_click = true
                                    }
                                }.start()
                            }
                        }
                    } catch (e: Exception) {
                        // The exception is logged, and the tap ends without navigating.
                        Log.e("Trending_INR_PairAdapter", "Could not open pair", e)
                    }
                }
            })

        // Handles taps on the buy button with the same steps as the row handler above, using the
        // same handle_click flag and the same cooldown.
        PushDownAnim.setPushDownAnimTo(holder.buy_now)
            .setScale(1, 10f)
            .setDurationPush(50L)
            .setDurationRelease(70L)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        // Same preference check as the row handler, also placed before the
                        // cooldown check.
                        if (sharedPref!!.getPreferenz("trade_maintenance")=="1"){
                            tradeMaintanancePopup()
                        }else if (handle_click) {
                            // Builds the same keys with the same swapped fromPair and toPair
                            // mapping as the row handler.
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
                            bundle.putString("fromPair", info.toPair)
                            sharedPref!!.settabs("fromPair", info.toPair)
                            bundle.putString("toPair", info.fromPair)
                            sharedPref!!.settabs("toPair", info.fromPair)
                            bundle.putString("lastPrice", info.lastPrice)
                            sharedPref!!.settabs("lastPrice", info.lastPrice)
                            bundle.putDouble("percentage", info.percentage)
                            sharedPref!!.settabs("percentage", info.percentage.toString())
                            bundle.putString("makerFee", info.makerFee)
                            sharedPref!!.settabs("makerFee", info.makerFee)
                            bundle.putString("takerFee", info.takerFee)
                            sharedPref!!.settabs("takerFee", info.takerFee)
                            bundle.putString("coinImage", info.coinImage)
                            sharedPref!!.settabs("coinImage", info.coinImage)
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
                            (context as Activity).window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING  )
                            // Same guard as the row handler: the flag drops to false before the
                            // fragment replaces android.R.id.content.
                            if (handle_click) {
                                handle_click = false
                                val nextFragment: Fragment = MarketTradeHomeFragment()
                                nextFragment.arguments = bundle

                                (context as FragmentActivity).supportFragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(
                                        R.anim.enter_right_to_left,
                                        R.anim.exit_right_to_left,
                                        R.anim.enter_left_to_right,
                                        R.anim.exit_left_to_right
                                    )
                                    .replace(android.R.id.content, nextFragment)
                                    .addToBackStack(null)
                                    .commit()

                                (context as HomeActivity).setOnBack_(true)

                                // Re-enables taps for every row after 2000 ms, in the same way as
                                // the row handler's timer.
                                object : CountDownTimer(2000, 1000) {
                                    override fun onTick(l: Long) {}
                                    override fun onFinish() {
                                        handle_click = true
                                    }
                                }.start()
                            }
                        }
                    } catch (e: Exception) {
                        // Failed casts and any other exceptions end up here and are only logged.
                        Log.e("Trending_INR_PairAdapter", "Could not open pair", e)
                    }
                }
            })
    }

    /**
     * Counts every row in trendPairlist, including rows not yet shown.
     */
    override fun getItemCount(): Int {
        return trendPairlist.size
    }

    /**
     * Shows a dialog that cannot be cancelled, so the back key and taps outside it do not close
     * it. Only ok_btn dismisses it. It is called from both click handlers whenever
     * "trade_maintenance" is "1".
     */
    fun tradeMaintanancePopup() {
        val dialog = Dialog(context)
        // Sets the fade animation style on the window attributes before the dialog is shown.
        dialog.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        // requestWindowFeature has to be called before setContentView, so this order must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.trade_maintanance_popup)
        val window = dialog.window
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable( Color.TRANSPARENT))
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val trade_txt = dialog.findViewById<TextView>(R.id.trade_txt)
        // The message is read from the "trademaintenance_text" preference each time the popup
        // opens.
        trade_txt.text = sharedPref!!.getPreferenz("trademaintenance_text")

        dialog.show()

        // The button's listener is attached after show(), and its only action is to close the
        // dialog.
        val ok_btn = dialog.findViewById<Button>(R.id.ok_btn)
        ok_btn?.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

}
