/*
 * Draws a vertical timeline of reward dates, one view_earn_item row per ViewEarns entry. Each bind
 * first sets the line image from date_flag and then picks a label by position. The first row marks
 * the close date, the last row marks the start date, and the rows between carry no label. The
 * first row's look also depends on the flexible flag and on the active_status given at
 * construction. Percentage and amount are shown only when the percentage string is present and is
 * not exactly "0%".
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.model.ViewEarns

import java.util.ArrayList

class View_Earnings_Adapter(
    val active_status:String,
    val _list: ArrayList<ViewEarns>,
    var context: Context

) : RecyclerView.Adapter<View_Earnings_Adapter.ViewHolder>() {

    var earning_id: String? = null
    /**
     * Captured once when the adapter is built; the last-row check compares against this count, so
     * items added to _list later do not move the Start Date label.
     */
    val get_max_count = _list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_earn_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = _list[holder.position]

        // A date_flag of "1" gives the green line and anything else the grey one; an exception
        // while loading the drawable is swallowed, and the row keeps whatever image it had.
        try {
            if (items.date_flag == "1") {
                holder.time_line.setImageDrawable(context.getDrawable(R.drawable.green_line))
            } else {
                holder.time_line.setImageDrawable(context.getDrawable(R.drawable.grey_line))
            }
        } catch (e: Exception) {}

        // Visibility and date text are reset on every bind, because a recycled holder may still
        // carry the hidden state set for the first row below.
        holder.time_line.visibility = View.VISIBLE
        holder.date_txt.text = items.Rewards_date

        // First row is the close date, last row the start date
        if (holder.position.equals(0)) {
            // Example with three rows: row 0 gets Close Date or is blanked, row 2 gets Start Date
            // and an end image, and row 1 has its label hidden. With a single row, only this first
            // branch runs.
            Log.d("viewearnAdapter",items.flexible)
            if(items.flexible=="1"){
                holder.start_date_lable.visibility = View.VISIBLE
                holder.start_date_lable.setText(
                    "Close Date"
                )
            }else {
                // When flexible is not "1" and active_status is exactly "active", the label, line
                // image and date text are all cleared for this row; any other status shows Close
                // Date.
                if (active_status == "active") {
                    holder.start_date_lable.visibility = View.GONE
                    holder.time_line.visibility = View.GONE
                    holder.date_txt.text = ""
                } else {
                    holder.start_date_lable.visibility = View.VISIBLE
                    holder.start_date_lable.setText(
                        "Close Date"
                    )
                }
            }
        } else if (holder.position == (get_max_count - 1)) {
            holder.start_date_lable.visibility = View.VISIBLE
            holder.start_date_lable.setText(
                "Start Date"
            )

            // The end row swaps in a filled or unfilled image, replacing the line chosen at the
            // top of the method.
            if (items.date_flag == "1") {
                holder.time_line.setImageDrawable(context.getDrawable(R.drawable.green_line_fill))
            } else {
                holder.time_line.setImageDrawable(context.getDrawable(R.drawable.grey_line_unfill))
            }
        } else {
            // Middle rows hide the label explicitly, since a recycled holder may still show one
            // from an end row.
            holder.start_date_lable.visibility = View.GONE
        }

        holder.est_percentage.text = items.rewards_percentage
        holder.earn_paid.setText(items.rewards_amount+ " " +items.reward_symbol)

        Log.d("EarnAdapter", "onBindViewHolder: "+items.rewards_percentage)
           // An empty percentage or exactly "0%" hides both values with INVISIBLE, which keeps
           // their space in the layout; other text such as "0.0%" is treated as non-zero and
           // shown.
           if(items.rewards_percentage.length > 0){
             if(items.rewards_percentage.equals("0%")){
                 holder.est_percentage.visibility = View.INVISIBLE
                 holder.earn_paid.visibility = View.INVISIBLE
                }else{
                 holder.est_percentage.visibility = View.VISIBLE
                 holder.earn_paid.visibility = View.VISIBLE
              }
        }else{
            holder.est_percentage.visibility = View.INVISIBLE
            holder.earn_paid.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return _list.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var start_date_lable = itemView.findViewById<TextView>(R.id.start_date_lable)
        var date_txt = itemView.findViewById<TextView>(R.id.date_txt)
        var est_percentage = itemView.findViewById<TextView>(R.id.est_percentage)
        var  earn_paid= itemView.findViewById<TextView>(R.id.earn_paid)
        var time_line = itemView.findViewById<ImageView>(R.id.time_line)
    }
}
