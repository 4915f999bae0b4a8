/*
 * Binds each activitylog entry of loglist to a row inflated from layout_activitylog_row, copying
 * createdAt, ipAddress and status into three text views without formatting. The adapter holds the
 * caller's list itself, so after changing that list the caller must notify the adapter before the
 * rows update.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.activitylog

/**
 * Activity log rows: when the event happened, from which IP address, and its status.
 */
class ActivityLog_Adapter(val loglist: MutableList<activitylog>, var context: Context) :
    RecyclerView.Adapter<ActivityLog_Adapter.ViewHolder>() {

    /**
     * Looks up the three text views once per inflated row, so binding only assigns text to them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date: TextView = itemView.findViewById(R.id.log_date)
        var ipaddress: TextView = itemView.findViewById(R.id.log_ipaddress)
        var status: TextView = itemView.findViewById(R.id.log_status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_activitylog_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val log = loglist[position]
        holder.date.text = log.createdAt
        holder.ipaddress.text = log.ipAddress
        holder.status.text = log.status
    }

    override fun getItemCount(): Int {
        return loglist.size
    }
}
