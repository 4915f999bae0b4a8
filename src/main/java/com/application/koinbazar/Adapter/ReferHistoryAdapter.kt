/*
 * Shows referral history rows built from ReferalHistoryModel entries: a masked e-mail, a date
 * passed through Commonclass.getDateTime, the amount and the status text. Row backgrounds
 * alternate by position.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.ReferalHistoryModel
import java.util.ArrayList

class ReferHistoryAdapter(val reflist: ArrayList<ReferalHistoryModel>, var context: Context) :
    RecyclerView.Adapter<ReferHistoryAdapter.ViewHolder>() {
    var commonclass: Commonclass? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var email = itemView.findViewById<TextView>(R.id.email)
        var date = itemView.findViewById<TextView>(R.id.date)
        var amount = itemView.findViewById<TextView>(R.id.amount)
        var status = itemView.findViewById<TextView>(R.id.status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferHistoryAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.ref_histry, parent,  /* attachToRoot = */
                false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new Commonclass is created on every bind and stored in the field, replacing the
        // previous one.
        commonclass = Commonclass()
        val details = reflist[position]
        // Mask the local part of the e-mail after its first three characters
        val regex = "(?<=.{3}).(?=.*@)".toRegex()
        val Email: String = details.mail.replace(regex, "*")
        holder.email.setText(Email)
        holder.date.setText(commonclass!!.getDateTime(details.date))
        holder.amount.setText(details.amount)
        holder.status.setText(details.status)

        // Even positions, starting at 0, use darkgrey and odd ones use grey, which gives a striped
        // list.
        if (position % 2 == 0) {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.grey))
        }
    }

    override fun getItemCount(): Int {
        return reflist.size
    }
}
