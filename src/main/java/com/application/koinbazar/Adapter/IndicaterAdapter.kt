/*
 * Lists indicator types as tappable text rows and reports the choice to its owner. A tap passes
 * the row's type and mainType to the selectedType callback, stores that row as selectedPosition
 * and rebinds all rows. After that only the chosen row is green and the rest use the notverify
 * color.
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
import com.application.koinbazar.model.IndicatorModel

class IndicaterAdapter(
    val indicatorlist: ArrayList<IndicatorModel>,
    var context: Context, var chooseType: selectedType) : RecyclerView.Adapter<IndicaterAdapter.ViewHolder>() {
    /**
     * -1 matches no row, so nothing is highlighted until the first tap.
     */
    var selectedPosition: Int = -1
    /**
     * It is passed unchanged as the second callback argument and stays "empty" unless the owner
     * assigns it.
     */
    var mainType: String="empty"

    interface selectedType
    {
        fun chooseIndicator(type:String, main:String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var type = itemView.findViewById<TextView>(R.id.indicator_text)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicaterAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.indicator_item, parent, false)
        return IndicaterAdapter.ViewHolder(view)

    }

    override fun onBindViewHolder(
        holder: IndicaterAdapter.ViewHolder,
        position: Int
    )
    {
        val indicator=indicatorlist[position]
        if(selectedPosition==position)
            holder.type.setTextColor(ContextCompat.getColor(context,R.color.green))
        else
            holder.type.setTextColor(ContextCompat.getColor(context,R.color.notverify))
        holder.type.text=indicator.type
        // The callback runs before the highlight moves, and notifyDataSetChanged then repaints
        // both the old and the new row.
        holder.itemView.setOnClickListener {
            chooseType.chooseIndicator(indicator.type,mainType)
            selectedPosition=position
            notifyDataSetChanged()

        }

    }



    override fun getItemCount(): Int {
        return indicatorlist.size
    }
}
