/*
 * Fills a fees table from a list of Deposit_Model, one row per currency, showing its name,
 * withdraw fee, amount limits and deposit and withdraw status. Each status has two text views
 * carrying the same text. onBindViewHolder shows exactly one view of each pair, depending on
 * whether the flag reads Enabled. Rows alternate background colors by position.
 */
package com.application.koinbazar.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.Deposit_Model

import java.util.ArrayList

public class DepWithdraw_Adapter(val userList: ArrayList<Deposit_Model>, var context: Context) 
    : RecyclerView.Adapter<DepWithdraw_Adapter.ViewHolder>() {


    var commonclass: Commonclass? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_feespagerow, parent, false)

        return ViewHolder(v)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        commonclass = Commonclass()
        val userModel: Deposit_Model = userList[position]

        holder.assets.text = userModel.currency_name
        // Even positions get darkgrey and odd ones new_grey, e.g. rows 0, 1 and 2 come out dark,
        // grey, dark. Both branches set a color because a recycled row would otherwise keep its
        // previous one.
        if (position % 2 == 0) {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.new_grey))
        }

        holder.withdraw_fee.text = userModel.currency_withdraw_fee
        holder.min_dep_amount.text = userModel.currency_min_withdraw_amount
        holder.min_wth_amount.text = userModel.currency_max_withdraw_amount
        holder.deposit_min_amount.text = userModel.currency_min_dep_amount
        // Both views of each pair get the same text, and only the visibility set below tells them
        // apart.
        holder.deposit_status.text = userModel.deposite
        holder.deposit_status_d.text = userModel.deposite
        holder.withdraw_status.text = userModel.withdraw
        holder.withdraw_status_d.text = userModel.withdraw

        // Only the exact string "Enabled" shows withdraw_status; any other value shows
        // withdraw_status_d. GONE also removes the hidden view from the layout, so it takes no
        // space.
        if (userModel.withdraw.equals("Enabled")) {
            holder.withdraw_status.visibility = View.VISIBLE
            holder.withdraw_status_d.visibility = View.GONE
        } else {
            holder.withdraw_status.visibility = View.GONE
            holder.withdraw_status_d.visibility = View.VISIBLE
        }

        // Deposits follow the same rule, independent of the withdraw flag.
        if (userModel.deposite.equals("Enabled")) {
            holder.deposit_status.visibility = View.VISIBLE
            holder.deposit_status_d.visibility = View.GONE
        } else {
            holder.deposit_status.visibility = View.GONE
            holder.deposit_status_d.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Looks up all nine row views once, when the row is inflated, so that binding only sets text
     * and visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var assets: TextView = itemView.findViewById(R.id.assets)
        var withdraw_fee: TextView = itemView.findViewById(R.id.withdraw_feeonprofit)
        var min_dep_amount: TextView = itemView.findViewById(R.id.min_dep_amount)
        var min_wth_amount: TextView = itemView.findViewById(R.id.min_wth_amount)
        var deposit_min_amount: TextView = itemView.findViewById(R.id.deposit_min_amount)
        var deposit_status: TextView = itemView.findViewById(R.id.deposit_status)
        var deposit_status_d: TextView = itemView.findViewById(R.id.deposit_status_d)
        var withdraw_status: TextView = itemView.findViewById(R.id.withdraw_status)
        var withdraw_status_d: TextView = itemView.findViewById(R.id.withdraw_status_d)
    }
}
