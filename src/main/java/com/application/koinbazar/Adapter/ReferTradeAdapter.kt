/*
 * Lists referral trade rows from ReferalTradeModel entries: a masked e-mail, an amount with its
 * currency, the trade type and a formatted date. The amount arrives as text and may be the literal
 * "null", which is shown as blank. Row backgrounds alternate between darkgrey and new_grey by
 * position.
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
import com.application.koinbazar.model.ReferalTradeModel
import java.math.BigDecimal
import java.util.ArrayList

class ReferTradeAdapter(val referlist: ArrayList<ReferalTradeModel>, var context: Context) :
    RecyclerView.Adapter<ReferTradeAdapter.ViewHolder>() {
    var commonclass: Commonclass? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date = itemView.findViewById<TextView>(R.id.date)
        var email = itemView.findViewById<TextView>(R.id.mail)
        var kbc = itemView.findViewById<TextView>(R.id.kbc)
        var usdt = itemView.findViewById<TextView>(R.id.usdt)
        var tv_type = itemView.findViewById<TextView>(R.id.tv_type)
        var dttm = itemView.findViewById<TextView>(R.id.dttm)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.ref_histry_trade, parent,  /* attachToRoot = */
                false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The Commonclass instance is recreated on every bind; only changeFiatFormat and
        // getDateTime are used from it here.
        commonclass=Commonclass()
        val ref = referlist[position]

        // Mask the local part of the e-mail after its first three characters
        val regex = "(?<=.{3}).(?=.*@)".toRegex()
        val email:String = ref.mail.replace(regex, "*")
        holder.email.setText(email)

        if (ref.kbc.equals("null")){
            holder.kbc.setText("")
        }else if (ref.kbc.equals("0")){
            holder.kbc.setText("${ref.kbc}")
        }else{
            if (ref.kbc.length > 0) {
                holder.kbc.setText("${commonclass!!.changeFiatFormat(ref.kbc.toDouble())} ${ref.currency}")
            }
        }

        // For any non-empty value other than "null", this replaces whatever the chain above set.
        // BigDecimal.toPlainString prints the number without exponent notation, so "1E-5" shows as
        // "0.00001" followed by the currency. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        if (!ref.kbc.equals("null") && ref.kbc.length > 0) {
            holder.kbc.setText(BigDecimal(ref.kbc).toPlainString()+" ${ref.currency}")
        }
        holder.tv_type.setText(ref.type)
        holder.dttm.setText(commonclass!!.getDateTime(ref.date))
        // Position 0 gets darkgrey, 1 gets new_grey, 2 gets darkgrey again, and so on.
        if (position % 2 == 0) {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.new_grey))
        }

    }

    override fun getItemCount(): Int {
        return referlist.size
    }
}
