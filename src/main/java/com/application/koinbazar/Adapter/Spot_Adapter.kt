/*
 * Renders spot-market fee rows from SpotFee entries: the market name, minimum order size, buy
 * maker and taker fees, and an active flag. Fees are shown as stored with a " %" suffix, and rows
 * alternate background colour by position.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.SpotFee
import java.util.ArrayList

class Spot_Adapter(val userList: ArrayList<SpotFee>, var context : Context) : RecyclerView.Adapter<Spot_Adapter.ViewHolder>() {

    /**
     * Views are looked up once per inflated row and kept for reuse on every later bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
       var market:TextView=itemView.findViewById(R.id.spotfee_market)
       var min_order_size :TextView=itemView.findViewById(R.id.spotfee_minorder)
       var buy_maker_fee :TextView =itemView.findViewById(R.id.buymakerfee)
       var buy_taker_fee :TextView=itemView.findViewById(R.id.buytaker_fee)
        var status :TextView=itemView.findViewById(R.id.spotstatus)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_spotfee_row, parent,  /* attachToRoot = */
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      val spot=userList[position]
      holder.market.setText(spot.market)
        holder.min_order_size.setText(spot.minimum_order_size)
        // The fee values are not parsed or rounded, so a stored 0.1 is shown as "0.1 %".
        holder.buy_maker_fee.setText("${spot.buy_maker_feee} %")
        holder.buy_taker_fee.setText("${spot.buy_taker_fee} %")
        // Only the exact string "1" counts as active; "0", an empty string or any other value
        // shows "Deactive".
        if (spot.status.equals("1")){
            holder.status.setText("Active")
        }else{
            holder.status.setText("Deactive")
        }

        // Even positions use darkgrey and odd positions use new_grey, matching the referral trade
        // list.
        if (position % 2 == 0) {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.darkgrey))
        } else {
            holder.itemView?.setBackgroundColor(context.resources.getColor(R.color.new_grey))
        }


    }

    override fun getItemCount(): Int {
        return userList.size
    }
}
