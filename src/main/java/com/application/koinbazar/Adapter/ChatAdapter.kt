/*
 * Renders chat messages into userchat_list rows. Each row holds both a user layout and an admin
 * layout, and the message status decides which one is visible. An optional attached image is
 * loaded with Glide, and the date is reformatted through Commonclass.changeDateTime. The name,
 * message and date text are set on every bind, whichever layout is shown.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.ChatModel
import com.bumptech.glide.Glide

import java.util.ArrayList

class ChatAdapter(
    val chatlist: ArrayList<ChatModel>,
    context: Context
) : RecyclerView.Adapter<ChatAdapter.ViewHolder?>() {
    var commonclass: Commonclass? = null

    var context: Context

    init {
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val convertView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.userchat_list, parent, false)
        return ViewHolder(
            convertView
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = chatlist[position]
        // Created before the date is formatted below, so the non-null assertion on it holds.
        commonclass = Commonclass()
        // An empty image string hides the image view. Otherwise the view is shown and Glide loads
        // model.image into it. Both branches set visibility because rows are recycled.
        if (model.image.equals("")) {
            holder.attach_image.visibility = View.GONE
        } else {
            holder.attach_image.visibility = View.VISIBLE
            Glide.with(context)
                .load(model.image)
                .into(holder.attach_image)
        }
        holder.name.text = model.name
        holder.des.text = model.message
        holder.date.text = commonclass!!.changeDateTime(model.date)
        // A status of "1" shows the admin layout and hides the user one. Any other value,
        // including empty, shows the user layout instead.
        if (model.status.equals("1")) {
            holder.userlist.visibility = View.GONE
            holder.adminlist.visibility = View.VISIBLE
        } else {
            holder.userlist.visibility = View.VISIBLE
            holder.adminlist.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return chatlist.size
    }

    /**
     * Finds each row view once when the row is inflated, and onBindViewHolder reuses those
     * references on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        var commonclass: Commonclass? = null
        var attach_image = itemView.findViewById<ImageView>(R.id.attach_image)
        var name = itemView.findViewById<TextView>(R.id.name)
        var des = itemView.findViewById<TextView>(R.id.des)
        var date = itemView.findViewById<TextView>(R.id.date)
        var userlist = itemView.findViewById<LinearLayout>(R.id.userlist)
        var adminlist = itemView.findViewById<LinearLayout>(R.id.adminlist)


    }
}
