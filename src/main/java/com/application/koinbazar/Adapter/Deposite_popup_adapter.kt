/*
 * Shows one row per Deposit_Model in a RecyclerView. Each row has the currency name plus deposit
 * and withdraw status cells. Each status cell is reduced to "Enable" or "Disable" and tinted to
 * match. Rows alternate between two background shades by position.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.model.Deposit_Model

import java.util.ArrayList

class Deposite_popup_adapter(val userList: ArrayList<Deposit_Model>, var context: Context) : RecyclerView.Adapter<Deposite_popup_adapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var max_wth_amount: TextView = itemView.findViewById(R.id.max_wth_amount)
        var confirmation: TextView = itemView.findViewById(R.id.confirmation)
        var deposit: TextView = itemView.findViewById(R.id.deposit)
        var withdraw: TextView = itemView.findViewById(R.id.withdraw)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_depwithdraw_secondpage_row, parent, false))
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Binding sets the text of three cells from the model, then the status checks below replace
     * the deposit and withdraw text with a fixed label.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ItemsViewModel = userList[position]

        holder.max_wth_amount.text = ItemsViewModel.currency_name
        holder.deposit.text = ItemsViewModel.deposite
        holder.withdraw.text = ItemsViewModel.withdraw

        // The match is exact and case-sensitive, so a value such as "enable" or "Enabled" is shown
        // as "Disable" with the red tint.
        if(ItemsViewModel.withdraw.equals("Enable")){
            holder.withdraw.text = "Enable"
            holder.withdraw.backgroundTintList = context.resources.getColorStateList(R.color.colorAccent)
        }
        else{
            holder.withdraw.text = "Disable"
            holder.withdraw.backgroundTintList = context.resources.getColorStateList(R.color.red)
        }
        // The deposit cell follows the same rule as withdraw, on its own field.
        if(ItemsViewModel.deposite.equals("Enable")){
            holder.deposit.text = "Enable"
            holder.deposit.backgroundTintList = context.resources.getColorStateList(R.color.colorAccent)
        }
        else{
            holder.deposit.text = "Disable"
            holder.deposit.backgroundTintList = context.resources.getColorStateList(R.color.red)
        }

        // alternate row colours
        if (position % 2 == 0) {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.grey))

        }

    }
}
