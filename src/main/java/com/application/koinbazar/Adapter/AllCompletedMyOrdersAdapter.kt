/*
 * Shows a list of finished orders as rows of the homeorders_list layout in a RecyclerView. The
 * owner builds the adapter with the order list, a Context and the fragment, and swaps the list
 * later through notifyLatest or notify, which both rebind every row. For each row,
 * onBindViewHolder reads one AllOpenorders entry and formats its numbers. It then shows or hides
 * the TDS, fee and stop price lines based on their raw strings, turns the status into a label and
 * tint, and formats the time through Commonclass. The helper fields are created again on every
 * bind.
 */
package com.application.koinbazar.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenorders
import com.application.koinbazar.ui.My_complete_order_fragment
import com.application.koinbazar.ui.markettrades.fragments.TradeMyordersFragment

import java.math.BigDecimal
import java.util.ArrayList

/**
 * pairlist is a var so the notify methods can replace it; getItemCount and onBindViewHolder read
 * it at call time, so they always see the current list.
 */
class AllCompletedMyOrdersAdapter(
    var pairlist: ArrayList<AllOpenorders>,
    var context: Context,
    var tradeMyordersFragment: My_complete_order_fragment
) : RecyclerView.Adapter<AllCompletedMyOrdersAdapter.ViewHolder>() {

    var loader: Commonclass? = null
    var openorder: TradeMyordersFragment? = null
    var commonclass: Commonclass? = null
    var sharedPreference: SharedPreference? = null

    /**
     * Each TextView is looked up once, when the row is created, and then reused on every bind.
     * Every id must exist in homeorders_list, or the non-null property fails at construction.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time: TextView = itemView.findViewById(R.id.time)
        var cancel: TextView = itemView.findViewById(R.id.cancel)
        var ordertype: TextView = itemView.findViewById(R.id.ordertype)
        var mainbalamount: TextView = itemView.findViewById(R.id.mainbalamount)
        var peramount: TextView = itemView.findViewById(R.id.peramount)
        var price: TextView = itemView.findViewById(R.id.price)
        var total: TextView = itemView.findViewById(R.id.total)
        var frompairname: TextView = itemView.findViewById(R.id.frompairname)
        var topairname: TextView = itemView.findViewById(R.id.topairname)
        var pairsvalue: TextView = itemView.findViewById(R.id.pairs)
        var stopprice: TextView = itemView.findViewById(R.id.stopprice)
        var all_feez: TextView = itemView.findViewById(R.id.all_feez)
        var fee_titl: TextView = itemView.findViewById(R.id.fee_titl)
        var stoppricetittle: TextView = itemView.findViewById(R.id.stoppricetittle)
        var tds_titl: TextView = itemView.findViewById(R.id.tds_titl)
        var tds_fee: TextView = itemView.findViewById(R.id.tds_fee)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.homeorders_list, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // This must be set before the time is formatted near the end of this method, which
        // dereferences it with !!.
        commonclass = Commonclass()
        val openorders: AllOpenorders = pairlist.get(position)
        sharedPreference = SharedPreference(context)
        openorder = TradeMyordersFragment()
        // A non-numeric amount is shown as given.
        // toPlainString avoids exponent form, e.g. "1E-8" shows as "0.00000001".
        holder.mainbalamount.text = plainNumber(openorders.amount)
        holder.pairsvalue.text = openorders.pairs


        // Each number is parsed on its own; a non-numeric string is shown as given, so the
        // other fields in this block are still set.
        try {
            // The TDS text is only written when the string is non-empty. An empty value leaves the
            // recycled row's old text, which the next check then hides.
            if (openorders.tds_fee.length > 0) {
                if (openorders.tds_fee.length > 0) {
                    holder.tds_fee.text =
                        plainNumber(openorders.tds_fee)
                }
            }


            // Only the exact strings "0" and "" hide the TDS line, so a value such as "0.00" stays
            // visible.
            if (openorders.tds_fee == "0" || openorders.tds_fee == "") {
                holder.tds_fee.visibility = View.GONE
                holder.tds_titl.visibility = View.GONE
            } else {
                holder.tds_fee.visibility = View.VISIBLE
                holder.tds_titl.visibility = View.VISIBLE
            }


            // Every branch of the INR and SAITAMA checks sets total and price the same way, so the
            // pair name does not change what is shown.
            if (openorders.pairs.contains("INR")) {
                if (openorders.pairs.contains("SAITAMA")) {
                    holder.total.text = plainNumber(openorders.total)
                    holder.price.text = plainNumber(openorders.price)
                } else {
                    holder.total.text =
                        plainNumber(openorders.total)
                    holder.price.text = plainNumber(openorders.price)
                }

            } else {
                holder.total.text = plainNumber(openorders.total)
                holder.price.text = plainNumber(openorders.price)
            }


            // Only "CLOSED" is relabelled: it shows "COMPLETED" with a green tint. Any other
            // status, for example "CANCELLED", is shown as given with a red tint.
            if (openorders.status == "CLOSED") {
                holder.cancel.setText("COMPLETED")
                holder.cancel.backgroundTintList =
                    context.resources.getColorStateList(R.color.app_green)
            } else {
                holder.cancel.setText(openorders.status)
                holder.cancel.backgroundTintList =
                    context.resources.getColorStateList(R.color.app_red)
            }
            // Fees "" or "0" hide the fee line. The literal string "null" only clears the text and
            // leaves the visibility as it was. Any other value is shown formatted.
            if (openorders.fees == "" || openorders.fees == "0") {
                holder.all_feez.visibility = View.GONE
                holder.fee_titl.visibility = View.GONE
            } else {
                if (openorders.fees == "null") {
                    holder.all_feez.text = ""
                } else {
                    holder.all_feez.visibility = View.VISIBLE
                    holder.fee_titl.visibility = View.VISIBLE
                    // The INR and order type branches all produce the same formatted fee text.
                    if (openorders.pairs.contains("INR")) {
                        if (openorders.ordertype == "Buy") {
                            if (openorders.fees.length > 0) {
                                holder.all_feez.text =
                                    plainNumber(openorders.fees)
                            }
                        } else {
                            if (openorders.fees.length > 0) {
                                holder.all_feez.text =
                                    plainNumber(openorders.fees)
                            }
                        }
                    } else {
                        holder.all_feez.text =
                            plainNumber(openorders.fees)
                    }
                }

            }
        } catch (e: Exception) {
        }

        // Only an empty stop price hides its line. Any other value is shown as the raw string,
        // without number formatting.
        if (openorders.stopprice == "") {
            holder.stoppricetittle.visibility = View.GONE
            holder.stopprice.visibility = View.GONE
        } else {
            holder.stoppricetittle.visibility = View.VISIBLE
            holder.stopprice.visibility = View.VISIBLE
            holder.stopprice.setText(openorders.stopprice)
        }


        // This sits outside the try block, so a formatting failure above never leaves the time
        // unset.
        holder.time.text = commonclass!!.changeOrdersTime(openorders.time)
        // The button is disabled only when its label reads exactly "Cancel". For the labels set
        // above, a click does nothing unless the status string itself is "Cancel".
        holder.cancel.setOnClickListener { v: View? ->

            if (holder.cancel.text.toString() == "Cancel") {
                holder.cancel.isEnabled = false
            }
        }
        // Only the exact lowercase "buy" gives the green "Buy" label. Every other value, including
        // "sell" or an empty string, shows a red "Sell".
        if (openorders.ordertype == "buy") {
            holder.ordertype.setText("Buy")
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_green))
        } else {
            holder.ordertype.setText("Sell")
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_red))
        }
    }

    /**
     * This replaces the list reference instead of copying it, so later changes the caller makes to
     * that same list appear on the next bind.
     */
    fun notifyLatest(list: ArrayList<AllOpenorders>) {
        pairlist = list
        // Rebinds every row after the list is replaced, whatever its size.
        notifyDataSetChanged()
    }

    /**
     * This has the same effect as notifyLatest: the list is replaced and every row is rebound.
     */
    fun notify(list: ArrayList<AllOpenorders>) {
        pairlist = list
        notifyDataSetChanged()
    }

    /**
     * The row count follows the current pairlist, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }
}
