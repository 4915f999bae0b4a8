/*
 * Binds support ticket records to the rows of a RecyclerView list, filling in the subject,
 * formatted update time, reference number, description and a coloured status badge. Tapping a
 * whole row opens the SupportChat screen for that ticket. Tapping the arrow on a row shows or
 * hides its description in place. Each bind builds its own helper objects and sets fresh click
 * listeners, so every listener refers to the ticket most recently bound to that view.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.TicketModel
import com.application.koinbazar.ui.SupportChat

import java.util.ArrayList

class TicketAdapter(val pairlist: ArrayList<TicketModel>, var context: Context) :
        RecyclerView.Adapter<TicketAdapter.ViewHolder>() {
    /**
     * Replaced with a new instance on every bind, so it only ever holds the helper from the most
     * recent row bound.
     */
    var commonclass: Commonclass? = null
    var sharedPreferences: SharedPreference? = null
    /**
     * One flag for the whole adapter, not one per row. It records the last arrow tap on any row:
     * 1 after a collapse, and 0 after an expand.
     */
    var tag = 1

    /**
     * Looks up each child view once, when the row view is inflated, so binding does no view
     * searches.
     */
    class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        var subject: TextView = itemView.findViewById(R.id.issuetxt)
        var desc: TextView = itemView.findViewById(R.id.suport_desc)
        var time: TextView = itemView.findViewById(R.id.date_txt)
        var ticket_id: TextView = itemView.findViewById(R.id.ticket_id)
        var complete_status: TextView = itemView.findViewById(R.id.complete_status)
        var drop: ImageView = itemView.findViewById(R.id.drop_imj)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketAdapter.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.support_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var supportmodel: TicketModel = pairlist.get(position)
        // These helpers are rebuilt for every row on every bind, not shared across rows.
        commonclass = Commonclass()
        sharedPreferences = SharedPreference(context!!)

        holder.subject!!.text = supportmodel.subject
        // Commonclass reformats the raw updatedAt value before it is shown.
        holder.time.text = commonclass!!.changeDateTime(supportmodel.updatedAt)
        holder.ticket_id!!.text = supportmodel.referenceNo
        holder.desc!!.text = supportmodel.des
        // Status "0" and "1" both show "Open" with the button background tint, and "2" shows
        // "Closed" with the rose tint. Any other value sets neither, so the badge keeps whatever
        // the view already shows.
        if (supportmodel.status.equals("0")) {
            holder.complete_status.text = "Open"
            holder!!.complete_status.backgroundTintList = context!!.resources!!.getColorStateList(R.color.buttonbackground)

        } else if (supportmodel.status.equals("1")) {
            holder.complete_status.text = "Open"
            holder!!.complete_status.backgroundTintList = context!!.resources!!.getColorStateList(R.color.buttonbackground)

        } else if (supportmodel.status.equals("2")) {
            holder.complete_status.text = "Closed"
            holder!!.complete_status.backgroundTintList = context!!.resources!!.getColorStateList(R.color.rose)

        }

        // The listener captures this bind's ticket, so the chat screen receives its reference
        // number under "referralId" and its status under "status".
        holder!!.itemView!!.setOnClickListener {
            val intent = Intent(context, SupportChat::class.java)
            intent.putExtra("referralId", supportmodel.referenceNo)
            intent.putExtra("status", supportmodel.status)
            context.startActivity(intent)
        }

        // The arrow icon mirrors the state: it points down after a collapse and up after an
        // expand.
        holder.drop.setOnClickListener {

            // The branch taken depends on whether this row's description is currently shown.
            if (holder.desc.visibility == View.VISIBLE) {
                holder!!.drop!!.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
                holder!!.desc!!.visibility = View.GONE
                tag = 1
            } else {
                holder!!.drop!!.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
                holder!!.desc!!.visibility = View.VISIBLE
                tag = 0
            }


        }

    }

    /**
     * The count is read straight from pairlist, so any change to that list needs a notify call
     * before the list is redrawn.
     */
    override fun getItemCount(): Int {
        return pairlist!!.size
    }
}
