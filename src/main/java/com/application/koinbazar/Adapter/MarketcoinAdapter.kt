/*
 * Lists currency names as a single-choice row, highlighting the item at selectedPosition, which
 * starts from the value given to the constructor. A click passes the position and the clicked view
 * to the getPosition callback, then moves the highlight and redraws all rows.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.model.Datas
import com.application.koinbazar.ui.MarketFragment

import java.util.ArrayList

class MarketcoinAdapter(val coinlist: ArrayList<Datas>, var positiondata:getPosition, var context: Context, var value: Int) : RecyclerView.Adapter<MarketcoinAdapter.ViewHolder>() {
    var selectedPosition=value

    interface getPosition{
       fun getClickPosition(position: Int, view: View)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView),
        MarketFragment.changecolor {
        var coinname:TextView=itemView.findViewById(R.id.currency_name) as TextView



        override fun changepaircolor(value: Int) {

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.currency_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model=coinlist[position]

        // The selected name gets the arrowblack colour and every other name blackandwhite; both
        // cases are set because holders are reused across positions.
        if (selectedPosition==position){
            holder.coinname.setTextColor(ContextCompat.getColor(context!!, R.color.arrowblack))
        }else{
            holder.coinname.setTextColor(ContextCompat.getColor(context!!, R.color.blackandwhite))
        }


        holder.coinname.text = model.currency

        // The callback runs before selectedPosition changes, so while it runs selectedPosition
        // still holds the previous choice.
        holder.itemView.setOnClickListener {

            positiondata.getClickPosition(position,it)

            selectedPosition=position
            notifyDataSetChanged()

        }

    }

    override fun getItemCount(): Int {
        return coinlist.size
    }


}
