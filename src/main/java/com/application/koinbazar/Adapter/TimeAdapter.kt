/*
 * Shows a list of time labels in a RecyclerView, colouring the selected row with colorPrimary and
 * every other row with notverify. A row tap passes its label to the clickTime callback, records
 * that row as selected and redraws the whole list. The callback is skipped when the same label is
 * tapped twice in a row. updateSelectedPosition clears both the highlight and the remembered
 * label.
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
import com.application.koinbazar.model.TimeModel

import java.util.ArrayList

class TimeAdapter(val timelist : ArrayList<TimeModel>, var context: Context, var choosetime: clickTime) :
        RecyclerView.Adapter<TimeAdapter.ViewHolder>() {

    /**
     * Set from the tapped row's bound position, and compared with each position during bind to
     * choose the text colour.
     */
    var selectedPosition: Int = -1// no selection by default

    class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        var time: TextView = itemView.findViewById(R.id.times_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.char_timelist,parent,false)
        return ViewHolder(view)
    }

    /**
     * Holds the label of the last tapped row. For example, tapping "1H" fires the callback with
     * "1H", while tapping "1H" again fires nothing, though the list still redraws.
     */
    var previous_timemodel : String = "empty"
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var timemodel  : TimeModel = timelist.get(position)

        if (selectedPosition == position)
        {
            holder!!.time.setTextColor(ContextCompat.getColor(context!!,R.color.colorPrimary))
        } else {
            holder!!.time.setTextColor(ContextCompat.getColor(context!!,R.color.notverify))
        }



        holder!!.time.setText(timemodel.time)
        holder!!.itemView!!.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {

                if(previous_timemodel != timemodel.time){ choosetime.chooseTimechart(timemodel.time) }

                previous_timemodel  = timemodel.time
                selectedPosition = position
                // The whole list is redrawn, so the previously highlighted row also turns back to
                // the notverify colour.
                notifyDataSetChanged()


            }
        })
    }

    /**
     * Clears the selection, so no row is highlighted, and resets the remembered label, so the next
     * tap on a row fires the callback again.
     */
    fun updateSelectedPosition() {
        previous_timemodel = "0"
        selectedPosition = -1
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return timelist!!.size
    }

    /**
     * The host supplies this callback, and it only receives time labels that differ from the last
     * tapped one.
     */
    interface clickTime{
        fun chooseTimechart(time : String)

    }
}
