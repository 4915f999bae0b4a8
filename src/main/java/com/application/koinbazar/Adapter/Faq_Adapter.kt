/*
 * Shows a list of FAQ entries in which at most one answer is open at a time. Each bind draws the
 * numbered question, the answer as plain text, and an arrow and answer card set from
 * lastSelectedPosition and tag. A tap changes those two fields and rebinds every row, so the row
 * that was open before closes.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.FaqModel

class Faq_Adapter(
    val faqlist: ArrayList<FaqModel>,
    var context: Context
) : RecyclerView.Adapter<Faq_Adapter.ViewHolder>() {
    var sharedPreferences: SharedPreference?=null
     var pos: Int? = null
    /**
     * 1 means the selected row is open and 0 means a second tap closed it; it is read only for the
     * row that matches lastSelectedPosition.
     */
    var tag=0
     var isExpanded=true
    /**
     * -1 matches no adapter position, so every answer starts collapsed.
     */
    var lastSelectedPosition: Int = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var questions = itemView.findViewById<TextView>(R.id.questions)
        var answers = itemView.findViewById<TextView>(R.id.answers)
        var more = itemView.findViewById<ImageView>(R.id.more)
         var answers_layout = itemView.findViewById<CardView>(R.id.answers_layout)
        var questionlayout = itemView.findViewById<LinearLayout>(R.id.questionlayout)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.faq_list, parent, false)
        return ViewHolder(view)

    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val faq = faqlist[position]
        sharedPreferences = SharedPreference(context)
        holder.questions.text = faq.sno + ". " + faq.questions
        // Html.fromHtml parses the answer markup, and toString drops the styling, leaving plain
        // text.
        holder.answers.text = Html.fromHtml(faq.answers).toString()
        if (lastSelectedPosition == position) {
            holder.more.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            holder.answers_layout.visibility=View.VISIBLE

            // tag toggles so that tapping the open item again collapses it
            if (tag == 0) {
                holder.itemView.findViewById<LinearLayout>(R.id.questionlayout).contentDescription =
                    "plus"

                holder.more.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
                holder.answers_layout.visibility=View.GONE


            } else {
                holder.more.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
                holder.answers_layout.visibility=View.VISIBLE

            }

        }
        else{
            holder.itemView.findViewById<LinearLayout>(R.id.questionlayout).contentDescription =
                "plus"

            holder.more.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            holder.answers_layout.visibility=View.GONE
        }
        holder.itemView.setOnClickListener {
            // Tapping closed row 3 sets tag to 1 and opens it. Tapping row 3 again gives 0 and
            // closes it. Tapping row 5 next gives 1 because the position differs, which opens 5
            // and closes 3.
            tag = if (lastSelectedPosition == position && tag == 1) 0 else 1
            lastSelectedPosition=position
            // A full rebind is needed because both the tapped row and the previously open row
            // change state.
            notifyDataSetChanged()

            }


    }


    override fun getItemCount(): Int {
        return faqlist.size

    }


}
