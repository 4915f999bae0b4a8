/*
 * Lists lending terms as selectable rows, each showing a term label and a rate, and reports the
 * chosen term to the host through the getPosition callback. The host passes in the list, a context
 * and the callback. Binding reads each TimeDateModel and styles the row by comparing its position
 * with selectedPosition. The first bind of position 0 reports that item automatically, so the
 * callback must be ready before the adapter is attached. A click reports its row, moves
 * selectedPosition and redraws every row, while updateSelectedPosition clears the highlight
 * without calling back.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TimeDateModel

import java.util.ArrayList

class LendTimeAdapter(val timelist: ArrayList<TimeDateModel>, var context: Context, var positionclick: getPosition) : RecyclerView.Adapter<LendTimeAdapter.ViewHolder>()  {
    interface clickTime{
        fun chooseTimechart(time:String)
    }

    /**
     * Index of the highlighted row; 0 highlights the first row before any click, and -1 matches no
     * row.
     */
    var selectedPosition = 0
    var previous_timemodel: String = "empty"
    /**
     * Limits the automatic report of position 0 to once per adapter, since every
     * notifyDataSetChanged rebinds that row and would otherwise send the first item again after
     * the user picked another.
     */
    private var isFirstItemLoaded = false
    var sharedPref: SharedPreference? =null
    var commonclass: Commonclass? =null
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var date_text: TextView = itemView.findViewById(R.id.date_text) as TextView
        var day_per:TextView=itemView.findViewById(R.id.time_text) as TextView
        var bg_day:LinearLayout=itemView.findViewById(R.id.bg_day) as LinearLayout

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lend_timelist, parent, false)
        return ViewHolder(view)
    }

    /**
     * Receives the row position and the model's fields in this order, with the percentage already
     * passed through changePercentage, so the host can fill its detail views without reading the
     * list itself.
     */
    interface getPosition{
        fun getClickedPosition(position: Int,day:String,per:String,start_date:String,end_dat:String,redem_date:String,redem_period:String,min_amoun:String,max_amoun:String,display_nam:String,ico:String,auto_renewal_conten:String,simple_ear:String,publicgui:String,earningg:String,flexible:String,accrual_startz:String,first_distributionz:String,stack_id_:Int,reward_id_:Int,stack_pair_name_:String,reward_pair_name_:String,reward_currency_symbol:String)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both helpers are built again on every bind and kept in the fields, where the click
        // listener below reads them.
        commonclass = Commonclass()
        sharedPref = SharedPreference(context)
        val model = timelist[position]

        // Make the first item selected by default
        if (position == 0 && !isFirstItemLoaded) {
            isFirstItemLoaded = true
            positionclick.getClickedPosition(
                position,
                model.days,
                commonclass!!.changePercentage(model.percentage),
                model.start_date,
                model.end_date,
                model.redemption_end_date,
                model.redemption_period,
                model.min_amount,
                model.max_amount,
                model.display_Name,
                model.image,
                model.auto_renewal_content,
                model.simple_earn,
                model.publicguid,
                model.earningid,
                model.flexible,
                model.accural_starts,
                model.first_distribution,
                model.stack_id,
                model.reward_id,
                model.stack_pair_name,
                model.reward_pair_name,
                model.reward_currency_symbol
            )
            selectedPosition = position
        }

        // Style the selected item differently
        if (selectedPosition == position) {
            // Selected rows get the filled background and dark text on both labels; the else
            // branch restores the plain background and the sub-text and primary colours, which is
            // needed because recycled holders keep the previous row's styling.
            holder.bg_day.setBackgroundResource(R.drawable.earn_list_riple)
            holder.date_text.setTextColor(ContextCompat.getColor(context!!, R.color.earn_same_black_text_color))
            holder.day_per.setTextColor(ContextCompat.getColor(context!!, R.color.earn_same_black_text_color))
        } else {
            holder.bg_day.setBackgroundResource(R.drawable.earn_list_empty_riple)
            holder.date_text.setTextColor(ContextCompat.getColor(context!!, R.color.earn_sub_text_color))
            holder.day_per.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
        }

        // Set the text for date_text based on the flexible flag
        if (model.flexible.equals("1")) {
            // Only a flexible value of exactly "1" shows the day count, e.g. days "30" gives "30
            // D"; any other value, including an empty one, shows "Flexible".
            holder.date_text.text = model.days + " " + "D"
        } else {
            holder.date_text.text = "Flexible"
        }
        holder.day_per.text = commonclass!!.changePercentage(model.percentage) + " %"

        // The listener keeps the position from this bind; notifyDataSetChanged then rebinds all
        // rows so the old highlight is cleared and the new one drawn.
        holder.itemView.setOnClickListener {
            positionclick.getClickedPosition(
                position,
                model.days,
                commonclass!!.changePercentage(model.percentage),
                model.start_date,
                model.end_date,
                model.redemption_end_date,
                model.redemption_period,
                model.min_amount,
                model.max_amount,
                model.display_Name,
                model.image,
                model.auto_renewal_content,
                model.simple_earn,
                model.publicguid,
                model.earningid,
                model.flexible,
                model.accural_starts,
                model.first_distribution,
                model.stack_id,
                model.reward_id,
                model.stack_pair_name,
                model.reward_pair_name,
                model.reward_currency_symbol
            )
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    fun updateSelectedPosition() {
        // Setting -1 matches no position, so after the refresh every row is drawn unselected; the
        // callback is not called, so the host keeps the last values it was sent.
        previous_timemodel = "0"
        selectedPosition = -1 // Reset to no selection
        notifyDataSetChanged() // Refresh the RecyclerView
    }

    override fun getItemCount(): Int {
    return timelist.size
    }
}
