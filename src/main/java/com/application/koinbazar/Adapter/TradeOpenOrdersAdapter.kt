/*
 * Shows trade orders in a RecyclerView, one trade_openorder_item row per AllOpenordersModel held
 * in pairlist. notify and notifyLatest replace the list and redraw every row, while addData
 * appends and signals only the new range. onBindViewHolder splits the pair into its two names and
 * fills in the amounts, price, total, stop price, time and status. It also colours the row and its
 * progress circle by buy or sell. Tapping the status label of a row whose text is "Cancel" hands
 * that order to the fragment's cancelTrade. ViewHolder finds each row view once, when the holder
 * is created.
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

import at.grabner.circleprogress.CircleProgressView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.AllOpenordersModel
import com.application.koinbazar.ui.OpenOrdersFragment

import java.math.BigDecimal

class TradeOpenOrdersAdapter(context: Context, openOrdersFragment: OpenOrdersFragment) :
    RecyclerView.Adapter<TradeOpenOrdersAdapter.ViewHolder>() {
    var sharedPreference: SharedPreference? = null
    var commonclass: Commonclass? = null
    var loader: Commonclass? = null
    /**
     * Both names are overwritten on every onBindViewHolder call, so they hold the pair of the row
     * bound most recently, not of any particular row.
     */
    var to_name: String? = null
    var from_name: String? = null
    var context: Context = context
    var openOrdersFragment: OpenOrdersFragment = openOrdersFragment
    /**
     * Rows are read from this list by position, so getItemCount and onBindViewHolder both depend
     * on it.
     */
    var pairlist = ArrayList<AllOpenordersModel>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem: View =
            layoutInflater.inflate(R.layout.trade_openorder_item, parent, false)
        return ViewHolder(listItem)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged", "ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new Commonclass is created on each bind and is used below to format the order time.
        commonclass = Commonclass()
        sharedPreference = SharedPreference(context)

        val allOpenordersModel = pairlist[position]
        // The pair is split on "/"; for example "BTC/INR" gives from_name "BTC", shown as "BTC",
        // and to_name "INR", shown as "/INR".
        val data = allOpenordersModel.pairs.split("/").toTypedArray()
        from_name = data[0]
        to_name = data[1]

        holder.frompairname.text = from_name
        holder.topairname.text = "/$to_name"

        // BigDecimal keeps the scale of the string it parses, so "0.50" is shown as "0.50", not
        // "0.5".
        holder.rem_amount.text = BigDecimal(allOpenordersModel.remainingAmount).toString()
        holder.mainbalamount.text = "/" + plainNumber(allOpenordersModel.amount)


        // Each number is parsed on its own; a non-numeric string is shown as given, so the
        // other fields in this block are still set.
        try {
            // The INR and SAITAMA checks choose a branch, but every branch formats total and price
            // with the same plainNumber calls.
            if (allOpenordersModel.pairs.contains("INR")) {
                if (allOpenordersModel.pairs.contains("SAITAMA")) {
                    holder.total.text =
                        plainNumber(allOpenordersModel.total)
                    holder.price.text =
                        plainNumber(allOpenordersModel.price)
                } else {
                    holder.total.text =
                        plainNumber(allOpenordersModel.total)
                    holder.price.text =
                        plainNumber(allOpenordersModel.price)
                }
            } else {
                holder.total.text = plainNumber(allOpenordersModel.total)
                holder.price.text = plainNumber(allOpenordersModel.price)
            }
            // Only the exact status "CLOSED" is relabelled "COMPLETED" with a green tint. Any
            // other status is shown as it is, on a red tint.
            if (allOpenordersModel.status == "CLOSED") {
                holder.cancel.text = "COMPLETED"
                holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.app_green)
            } else {
                holder.cancel.text = allOpenordersModel.status
                holder.cancel.backgroundTintList = context.resources.getColorStateList(R.color.app_red)
            }
        } catch (e: Exception) {


        }



        // Both branches set visibility explicitly because recycled rows keep the state of the
        // order they showed before.
        if (allOpenordersModel.stopprice.isEmpty()) {
            holder.stoppricetittle.visibility = View.GONE
            holder.stopprice.visibility = View.GONE
        } else {
            holder.stoppricetittle.visibility = View.VISIBLE
            holder.stopprice.visibility = View.VISIBLE
            holder.stopprice.text = allOpenordersModel.stopprice
        }


        val ordertype = allOpenordersModel.ordertype
        val pairs = allOpenordersModel.pairs
        val type = allOpenordersModel.pairs
        holder.time.text = commonclass!!.changeProOrdersTime(allOpenordersModel.time)
        // The click check reads the label text at tap time, so only a row whose status text is
        // exactly "Cancel" calls cancelTrade. The order id, order type and pair are the ones
        // captured when this row was bound.
        holder.cancel.setOnClickListener { view: View? ->

            if(holder.cancel.text!!.toString() == "Cancel"){
                openOrdersFragment.cancelTrade(allOpenordersModel.id, ordertype, pairs, to_name!!, from_name!!)
            }


        }

        // Only the exact string "buy" counts as a buy; every other order type, including "Buy", is
        // shown as Sell in red.
        if (allOpenordersModel.ordertype == "buy") {
            holder.ordertype.text = "Buy"
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_green))
            holder.circle_progressz.textColor = ContextCompat.getColor(context, R.color.green)
            holder.circle_progressz.unitColor = ContextCompat.getColor(context, R.color.green)
            holder.circle_progressz.barColor = ContextCompat.getColor(context, R.color.green)
        } else {

            holder.ordertype.text = "Sell"
            holder.ordertype.setTextColor(ContextCompat.getColor(context, R.color.app_red))
            holder.circle_progressz.textColor = ContextCompat.getColor(context, R.color.red)
            holder.circle_progressz.unitColor = ContextCompat.getColor(context, R.color.red)
            holder.circle_progressz.barColor = ContextCompat.getColor(context, R.color.red)

        }



        // The percentage string is converted to a Float for the progress circle's value.
        holder.circle_progressz.value = allOpenordersModel.percentage.toFloat()

    }

    /**
     * The list reference itself is kept, not a copy, so a later addData appends to the caller's
     * list.
     */
    fun notify(list: ArrayList<AllOpenordersModel>) {
        pairlist = list
        notifyDataSetChanged()
    }

    fun notifyLatest(list: ArrayList<AllOpenordersModel>) {
        pairlist = list
        // Rebinds every row after the list is replaced, whatever its size.
        notifyDataSetChanged()
    }

    fun addData(listItems: ArrayList<AllOpenordersModel>) {
        // This is the size before the append. For example, 10 old items plus 5 new gives
        // notifyItemRangeInserted(10, 5).
        val MyIndex = pairlist.size
        pairlist.addAll(listItems)
        notifyItemRangeInserted(MyIndex,listItems.size)
    }

    /**
     * This reports the current size of pairlist, which RecyclerView uses to decide how many rows
     * to bind.
     */
    override fun getItemCount(): Int {
        return pairlist.size
    }

    /**
     * Each view is looked up by id once, when the holder is created, and reused on every rebind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time: TextView = itemView.findViewById(R.id.trade_time_txt)
        var cancel: TextView = itemView.findViewById(R.id.trade_cancel)
        var ordertype: TextView = itemView.findViewById(R.id.trade_order_type)
        var circle_progressz: CircleProgressView = itemView.findViewById(R.id.circle_progress)
        var mainbalamount: TextView = itemView.findViewById(R.id.amount_txt)
        var rem_amount: TextView = itemView.findViewById(R.id.remaining_amount_txt)
        var price: TextView = itemView.findViewById(R.id.price_txt)
        var total: TextView = itemView.findViewById(R.id.total_txt)
        var frompairname: TextView = itemView.findViewById(R.id.trade_from_pair)
        var topairname: TextView = itemView.findViewById(R.id.trade_to_pair)
        var stopprice: TextView = itemView.findViewById(R.id.stopprice_txt)
        var stoppricetittle: TextView = itemView.findViewById(R.id.stop_price_title)

    }
}
