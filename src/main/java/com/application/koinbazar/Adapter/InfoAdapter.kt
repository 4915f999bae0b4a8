/*
 * RecyclerView adapter that fills info_list_item rows from a list of InfoModel items, showing the
 * title, the subject, an image loaded by Glide and the message converted from HTML to plain text.
 * Only one row is expanded at a time. get_position holds that row's index, and a tap on a row's
 * readmore sets it, then rebinds every row.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.InfoModel
import com.bumptech.glide.Glide
import java.util.ArrayList

class InfoAdapter(val infolist: ArrayList<InfoModel>, var context: Context) : RecyclerView.Adapter<InfoAdapter.ViewHolder>() {
    var mExpandedPosition = -1
    var exp_position: Int?=null
    /**
     * -1 matches no adapter position, so every row starts collapsed.
     */
    var get_position=-1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v= LayoutInflater.from(parent.context).inflate(R.layout.info_list_item,parent,false)
        return ViewHolder(v)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var title: TextView = itemView.findViewById<TextView>(R.id.info_title)
        var subject:TextView = itemView.findViewById<TextView>(R.id.info_subj)
        var newsImage: ImageView = itemView.findViewById<ImageView>(R.id.newsimage)
        var info_lyt: ConstraintLayout= itemView.findViewById<ConstraintLayout>(R.id.lyt_new)
        var readmore = itemView.findViewById<TextView>(R.id.readmore)
        var info_msg =itemView.findViewById<TextView>(R.id.info_msg)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Overwritten on every bind, so it holds only the last bound position.
        exp_position= position
        val cur_item = infolist[position]
        holder.title.text=cur_item.title
        holder.subject.text=cur_item.subject
        Glide.with(context).load(cur_item.newsImage).into(holder.newsImage)

        val html_txt = cur_item.message
        // toString keeps only the text, so the formatting from the HTML is dropped.
        val msg = Html.fromHtml(html_txt).toString()
        holder.info_msg.text=msg

        // Only the selected item shows its expanded layout
        if (get_position == position) {
            holder.info_lyt.visibility = View.VISIBLE
            holder.readmore.visibility = View.GONE
        } else {
            holder.info_lyt.visibility = View.GONE
            holder.readmore.visibility = View.VISIBLE
        }
        // Expand this item when "read more" is clicked
        holder.readmore.setOnClickListener {
            // Uses the position captured at bind time. Tapping row 3 sets 3, and the full rebind
            // shows row 3's info_lyt and collapses whichever row was open before.
            get_position = position
            notifyDataSetChanged()

        }

    }

    override fun getItemCount(): Int {
        return infolist.size
    }
}
