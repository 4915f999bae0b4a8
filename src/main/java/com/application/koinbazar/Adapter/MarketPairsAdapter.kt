/*
 * Binds a list of trading pairs into RecyclerView rows and opens a trade screen when a row is
 * tapped. Each row shows the pair name, its symbols, the last price, the percentage change with an
 * up or down arrow and a green or red tint, an optional fiat price, a favourite star and a
 * theme-dependent icon. Binding reads the preferences object and the helpers that
 * onCreateViewHolder creates, which works because RecyclerView always creates a holder before
 * binding it. A tap copies the pair's fields into a Bundle and mirrors them into SharedPreference
 * through settabs, then replaces the activity content with a new MarketTradeHomeFragment. The
 * adapter-wide handle_click flag blocks repeated taps while a screen opens.
 */
package com.application.koinbazar.Adapter

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.MarketTradeHomeFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale

/**
 * The click path casts context to Activity, FragmentActivity and HomeActivity, so rows can only be
 * tapped without a swallowed exception when context is a HomeActivity. page is compared with
 * "MarketTradeHomeFragment" to choose the transition animations.
 */
class MarketPairsAdapter(
    var pairlist: ArrayList<Data>,
    var closedialog: OnDialogCloseListener?,
    var context: Context,
    var page: String
) : RecyclerView.Adapter<MarketPairsAdapter.ViewHolder>() {
    /**
     * newbd and bd are scratch values that are overwritten on every bind, so they only ever hold
     * the figures computed for the row bound most recently.
     */
    var newbd: BigDecimal? = null
    var fav_list: ArrayList<String>? = null
    var gson: Gson? = null
    /**
     * This flag is shared by all rows, not stored per row, so one pending tap blocks taps on every
     * other row too.
     */
    var handle_click = true
    var mLastClickTime: Any? = null
    var CLICK_TIME_INTERVAL: Any? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * This is only assigned when lastprice is non-empty, so a row with an empty price keeps the
     * value left over from the previous bind.
     */
    var totalamount: String? = null
    var bd: BigDecimal? = null


    /**
     * Besides inflating coin_list_item, this resets the adapter-wide helpers each time a holder is
     * created, so fav_list goes back to an empty list and sharedPref is rebuilt from the
     * constructor context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.coin_list_item, parent, false)
        mLastClickTime = System.currentTimeMillis()
        CLICK_TIME_INTERVAL = 300
        fav_list = ArrayList()
        gson = Gson()
        sharedPref = SharedPreference(context)
        return ViewHolder(v)
    }

    /**
     * The caller's list becomes the backing list by reference, and every row is then rebound, with
     * no per-item diffing.
     */
    fun notify(list: ArrayList<Data>) {
        pairlist = list
        notifyDataSetChanged()
    }

    /**
     * This swaps the list and refreshes all rows in the same way as notify.
     */
    fun notifyzz(context: Context, list: ArrayList<Data>) {
        pairlist = list
        notifyDataSetChanged()
    }

    /**
     * This empties the current list in place but sends no change notification, so the rows already
     * on screen stay visible until a later notify call.
     */
    fun clearlist() {
        pairlist.clear()
    }

    /**
     * Everything runs inside a try block, so an exception partway through, such as a non-numeric
     * lastprice, leaves the recycled row with some views still showing the previous pair's values.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val data = pairlist[position]
            commonclass = Commonclass()
            holder.name.text = data.pairfullname
            if (data.favourite_status.equals("like")) {
                holder.star.visibility = View.VISIBLE
            } else {
                holder.star.visibility = View.GONE
            }
            holder.shortname.text = data.from_symbol
            holder.tocoin_name.text = "/ " + data.to_symbol
            // A perchange value that cannot be parsed is treated as 0.0, and it is passed to
            // trimDecimals with 2 decimals before the percent sign is added.
            holder.percentage.text = "" + commonclass!!.trimDecimals(
                data.perchange.toDoubleOrNull() ?: 0.0,
                2,
                Locale.ENGLISH
            ) + "%"
            // When the quote currency already matches the stored fiat under "fiatz", for example
            // an INR pair while the fiat is INR, no converted price is shown.
            if (data.to_symbol == sharedPref!!.getFiatstatus("fiatz")) {
                holder.convertedPrice.text = ""
                holder.convertedPrice.visibility = View.GONE
            } else {
                holder.convertedPrice.visibility = View.VISIBLE
                // The comparison is case-sensitive, so any stored value other than exactly "INR"
                // or "USD" leaves the view visible with whatever text it had before. Here the text
                // is price_inr as received, prefixed with ₹.
                if (sharedPref!!.getFiatstatus("fiatz").equals("INR", ignoreCase = false)) {
                    var priceInr = data.price_inr.toDoubleOrNull() ?: 0.0
                    bd = BigDecimal(priceInr)
                    var plainString = bd!!.stripTrailingZeros().toPlainString()
                    newbd = BigDecimal(plainString)
                    val isContained = newbd.toString().contains("E")
                    if (isContained) {
                        holder.convertedPrice.text =
                            "₹ " + data.price_inr
                    } else {
                        holder.convertedPrice.text = "₹ " + data.price_inr
                    }
                }
                // The converted text is price_usd as received. bd ends up holding only the
                // fractional part: for example, 12.75 minus divideToIntegralValue(12.75) = 12
                // gives 0.75. Text that cannot be parsed becomes zero.
                if (sharedPref!!.getFiatstatus("fiatz").equals("USD", ignoreCase = false)) {
                    var priceUsd = data.price_usd
                    bd = priceUsd.toBigDecimalOrNull() ?: BigDecimal.ZERO
                    var minusOne = BigDecimal("-1")
                    var currentBd = bd!!
                    bd = bd!!.add(minusOne.multiply(currentBd.divideToIntegralValue(BigDecimal("1.0"))))

                    holder.convertedPrice.text = "$ " + data.price_usd
                }
            }
            if (data.to_symbol.equals("INR")) {
                val df = DecimalFormat("0.00000")
                var lastPrice = data.lastprice
                if (lastPrice.length > 0) {
                    totalamount = df.format(data.lastprice.toDouble())
                }
                if (totalamount.equals("0.00", ignoreCase = false)) {
                    holder.decimal.text = data.lastprice.toString()
                } else {
                    holder.decimal.text = data.lastprice.toString()                }
            } else {
                    // Other quote currencies format to eight decimals, so "0.000123" becomes
                    // "0.00012300", but the view still shows the raw lastprice.
                    val df = DecimalFormat("0.00000000")

                    var lastPrice = data.lastprice
                    if (lastPrice.length > 0) {
                        totalamount = df.format(data.lastprice.toDouble())
                    }
                    holder.decimal.text = (data.lastprice)
                }

            // getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX. A
            // price of more than 12 characters, such as "0.00000012345" at 13 characters, gets the
            // smaller size.
            if (data.lastprice.length>12) {
                holder.decimal.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimension(R.dimen._9ssp)
                )
            } else {
                holder.decimal.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimension(R.dimen._11sdp)
                )
            }
            // The base symbol shrinks only when both strings are long, for example a 7-letter
            // symbol together with an 11-character price. Either one being short keeps the normal
            // size.
            if (data.from_symbol.length > 6 && data.lastprice.length>10) {
                holder.shortname.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen._9ssp)
                )
            } else {
                holder.shortname.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen._11sdp)
                )
            }
            // A change of exactly zero, or one that cannot be parsed, counts as a rise and is
            // shown green with the up arrow.
            if ((data.perchange.toDoubleOrNull() ?: 0.0) >= 0.0) {
                holder.arrow.setBackgroundResource(R.drawable.uparrow)
                holder.percentagelayout.setBackgroundTintList(context.resources.getColorStateList(R.color.app_green))
            } else {
                holder.arrow.setBackgroundResource(R.drawable.downarrow)
                holder.percentagelayout.setBackgroundTintList(context.resources.getColorStateList(R.color.app_red));

            }

            // A background OnBindViewHolderTask is started with this row's data, the holder and
            // the adapter only when type is a non-empty string.
            if (!data.type.equals("")) {

                OnBindViewHolderTask(data, holder, this).start()
            }
            // Only the exact value "dark" selects dark_icon. An empty value and every other value
            // fall back to light_icon.
            if (sharedPref!!.getthme("theme").equals("", ignoreCase = false)) {
                Glide.with(context)
                    .load(data.light_icon)
                    .circleCrop()
                    .into(holder.coin_img)
            } else if (sharedPref!!.getthme("theme").equals("dark", ignoreCase = false)) {
                Glide.with(context)
                    .load(data.dark_icon)
                    .circleCrop()
                    .into(holder.coin_img)
            } else {
                Glide.with(context)
                    .load(data.light_icon)
                    .circleCrop()
                    .into(holder.coin_img)
            }
            // The listener is replaced on every bind and captures that bind's data, so a recycled
            // holder always opens the pair it currently shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    try {
                        // Hide the soft keyboard before opening the trade screen
                        try {
                            // A failure while hiding the keyboard is swallowed on purpose, so the
                            // rest of the click still runs.
                            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
                        } catch (e: java.lang.Exception) {
                        }
                        // When the maintenance flag is "1", the only result of the tap is the
                        // maintenance dialog. Nothing is saved and no screen opens.
                        if (sharedPref!!.getPreferenz("trade_maintenance").equals("1", ignoreCase = false)) {
                            tradeMaintanancePopup()
                        }else{
                        val mBundle = Bundle()
                            mBundle.putString("price_length", data.price_length)
                            sharedPref!!.settabs("price_length", data.price_length)
                            mBundle.putString("amount_length", data.amount_length)
                            sharedPref!!.settabs("amount_length", data.amount_length)
                            mBundle.putString("liq", data.liq)
                            sharedPref!!.settabs("liq", data.liq)
                            mBundle.putString("liqname", data.liqname)
                            sharedPref!!.settabs("liqname", data.liqname)
                            mBundle.putString("compress_volume", data.compress_volume)
                            sharedPref!!.settabs("compress_volume", data.compress_volume)
                            mBundle.putString("pairname", data.pair_name)
                            sharedPref!!.settabs("pairname", data.pair_name)
                            mBundle.putString("fromPair", data.from_symbol)
                            sharedPref!!.settabs("fromPair", data.from_symbol)
                            mBundle.putString("toPair", data.to_symbol)
                            sharedPref!!.settabs("toPair", data.to_symbol)
                            mBundle.putString("lastPrice", data.lastprice)
                            sharedPref!!.settabs("lastPrice", data.lastprice)
                            mBundle.putDouble("percentage", data.perchange.toDouble())
                            sharedPref!!.settabs("percentage", data.perchange.toDouble().toString())
                            mBundle.putString("makerFee", data.maker_fee)
                            sharedPref!!.settabs("makerFee", data.maker_fee)
                            mBundle.putString("takerFee", data.taker_fee)
                            sharedPref!!.settabs("takerFee", data.taker_fee)
                            mBundle.putString("coinImage", data.light_icon)
                            sharedPref!!.settabs("coinImage", data.light_icon)
                            mBundle.putString("coinName", data.pair_name)
                            sharedPref!!.settabs("coinName", data.pair_name)
                            mBundle.putString("high", data.high)
                            sharedPref!!.settabs("high", data.high)
                            mBundle.putString("low", data.low)
                            sharedPref!!.settabs("low", data.low)
                            mBundle.putString("volume", data.volume)
                            sharedPref!!.settabs("volume", data.volume)
                            mBundle.putString("pairfullname", data.pairfullname)
                            sharedPref!!.settabs("pairfullname", data.pairfullname)
                            mBundle.putString("to_light_icon", data.to_light_icon)
                            sharedPref!!.settabs("to_light_icon", data.to_light_icon)
                            mBundle.putString("to_fullname", data.to_fullname)
                            sharedPref!!.settabs("to_fullname", data.to_fullname)
                            mBundle.putString("favourite_status", data.favourite_status)
                            sharedPref!!.settabs("favourite_status", data.favourite_status)
                            mBundle.putString("min_trade_amount", data.min_trade_amount)
                            sharedPref!!.settabs("min_trade_amount", data.min_trade_amount)
                            (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                            // While handle_click is false, taps on any row do nothing, so a quick
                            // double tap cannot open two trade screens. OnClickTask sets it back
                            // to true a second later.
                            if (handle_click) {
                                handle_click = false
                                // The scale-down animation plays on the tapped row only when the
                                // tap passes the handle_click guard.
                                holder.itemView.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        context,
                                        R.anim.slow_scale_down
                                    )
                                )
                                // The removed fragment is a fresh instance that was never added,
                                // so the step that changes the screen is popBackStack. It
                                // asynchronously pops the top back-stack entry, such as a trade
                                // screen that is already open.
                                val popupFragment: Fragment =
                                    MarketTradeHomeFragment()
                                val activity = context as FragmentActivity
                                val fragmentManager: FragmentManager =
                                    activity.getSupportFragmentManager()
                                val transaction = fragmentManager.beginTransaction()
                                transaction.remove(popupFragment)
                                transaction.commit()
                                fragmentManager.popBackStack()

                                val homeFragment: Fragment =
                                    MarketTradeHomeFragment()
                                homeFragment.setArguments(mBundle)
                                val homeFragmentManager: FragmentTransaction =
                                    (context as FragmentActivity).getSupportFragmentManager()
                                        .beginTransaction()
                                // When the tap comes from the trade screen itself, no enter
                                // animation is used. From any other page, "pages_" is recorded as
                                // "trade" and full slide animations are used in both directions.
                                if (page.equals("MarketTradeHomeFragment")) {
                                    homeFragmentManager.setCustomAnimations(0, R.anim.exit_right_to_left, 0, R.anim.exit_left_to_right)
                                }else{
                                    sharedPref!!.setuserinfo("pages_", "trade")
                                    homeFragmentManager.setCustomAnimations(R.anim.enter_right_to_left,R.anim.exit_right_to_left,R.anim.enter_left_to_right,R.anim.exit_left_to_right)
                                }
                                // Replacing android.R.id.content puts the trade screen over the
                                // activity's entire content view.
                                homeFragmentManager.replace(
                                    android.R.id.content,
                                    homeFragment
                                )
                                // Adding the transaction to the back stack lets the back button
                                // return to the list that was tapped.
                                homeFragmentManager.addToBackStack(null)
                                homeFragmentManager.commit()
                                (context as HomeActivity).onBack_ = true
                                (context as HomeActivity).clearSearchMethod()
                                OnClickTask(this@MarketPairsAdapter).start()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * The count always reflects the current pairlist, including in-place changes from clearlist,
     * even though those changes are not announced to the RecyclerView.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }

    /**
     * Each view is looked up once per inflated row and reused whenever the row is rebound.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var star: ImageView
        var name: TextView
        var shortname: TextView
        var tocoin_name: TextView
        var decimal: TextView
        var percentage: TextView
        var coin_img: ImageView
        var arrow: ImageView
        var percentagelayout: LinearLayout
        var convertedPrice: TextView
        var market_card: ConstraintLayout

        init {
            star = itemView.findViewById(R.id.star)
            name = itemView.findViewById(R.id.coindes)
            shortname = itemView.findViewById(R.id.coin_name)
            tocoin_name = itemView.findViewById(R.id.tocoin_name)
            decimal = itemView.findViewById(R.id.decimal)
            percentage = itemView.findViewById(R.id.percen)
            coin_img = itemView.findViewById(R.id.coin_img)
            arrow = itemView.findViewById(R.id.arrow)
            percentagelayout = itemView.findViewById(R.id.percentagelayout)
            convertedPrice = itemView.findViewById(R.id.inr_price)
            market_card = itemView.findViewById(R.id.market_card)
        }
    }

    /**
     * Callback type for the closedialog listener passed to the adapter's constructor.
     */
    interface OnDialogCloseListener {
        fun onDialogClose()
    }
    /**
     * The dialog cannot be cancelled with back or an outside touch, so its OK button is the only
     * way to close it. The message comes from the "trademaintenance_text" preference.
     */
    fun tradeMaintanancePopup() {
        val dialog = Dialog(context)
        // The animation style is set on the window before the dialog is shown, so the fade applies
        // on both entry and exit.
        dialog.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.trade_maintanance_popup)
        // A zero-colour drawable makes the window background transparent, so only the layout's own
        // shape is visible.
        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN
        )

        val back_liner: TextView = dialog.findViewById(R.id.trade_txt)
        back_liner.setText(sharedPref!!.getPreferenz("trademaintenance_text"))
        dialog.show()
        // The button is looked up after show. This works because setContentView has already
        // inflated the layout.
        val buyalertbox: Button = dialog.findViewById(R.id.ok_btn)
        buyalertbox.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (anfe: ActivityNotFoundException) {
            }
        }

    }

}
