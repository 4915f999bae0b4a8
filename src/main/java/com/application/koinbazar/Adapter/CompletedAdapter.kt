/*
 * Binds finished contests into the upcoming_row layout. Each bind hides the start and end blocks,
 * the colon and the join button, then fills in the name, prize, rank count, pair names,
 * Glide-loaded currency icons and reformatted start and end dates and times. Tapping the row, its
 * leaderboard label or its read-more label opens LeaderBoardActivity with the same four extras, so
 * that screen gets this contest's leaderboard in completed mode.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.CompletedModel
import com.application.koinbazar.ui.LeaderBoardActivity
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat

/**
 * compllist is indexed directly on every bind, and its size gives getItemCount.
 */
class CompletedAdapter(val compllist: ArrayList<CompletedModel>, var context: Context) :
    RecyclerView.Adapter<CompletedAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_fromdate: TextView = itemView.findViewById(R.id.tv_fromdate)
        var tv_todate: TextView = itemView.findViewById(R.id.tv_todate)
        var tv_conName: TextView = itemView.findViewById(R.id.tv_conName)
        var tv_Pair: TextView = itemView.findViewById(R.id.tv_Pair)
        var to_name: TextView = itemView.findViewById(R.id.to_name)
        var tv_pricepool: TextView = itemView.findViewById(R.id.tv_pricepool)
        var tv_totalprice: TextView = itemView.findViewById(R.id.tv_totalprice)
        var leaderboard: TextView = itemView.findViewById(R.id.leaderboard)
        var readmore: TextView = itemView.findViewById(R.id.Read_more)
        var join: TextView = itemView.findViewById(R.id.join)
        var timee: TextView = itemView.findViewById(R.id.timee)
        var en_timee: TextView = itemView.findViewById(R.id.en_timee)
        var color_dot: TextView = itemView.findViewById(R.id.color_dot)
        var colan: TextView = itemView.findViewById(R.id.colan)
        var start_cons: ConstraintLayout = itemView.findViewById(R.id.start_cons)
        var end_cons: ConstraintLayout = itemView.findViewById(R.id.end_cons)
        var from_icon: ImageView = itemView.findViewById(R.id.from_icon)
        var to_icon: ImageView = itemView.findViewById(R.id.to_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.upcoming_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = compllist[position]
        holder.tv_conName.text = model.contest_name
        holder.tv_pricepool.text = model.prize
        holder.tv_totalprice.text = model.total_ranks
        // These views are hidden on every bind, so a recycled holder always shows them hidden
        // whatever it was used for before.
        holder.start_cons.visibility = View.GONE
        holder.end_cons.visibility = View.GONE
        holder.colan.visibility = View.GONE
        holder.join.visibility = View.GONE
        // pair must contain a "/", or reading index 1 throws. Only the text before the first slash
        // is shown, and the second name comes from sec_pair_name.
        val strArr = model.pair.split("/").toTypedArray()
        val firstPart = strArr[0]
        val secondPart = strArr[1]
        holder.tv_Pair.text = firstPart
        holder.to_name.text = model.sec_pair_name
        if (position % 2 == 0) {
            holder.color_dot?.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        } else {
            holder.color_dot?.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }
        // from_currency and to_currency are given to Glide as image sources for the two icons.
        Glide.with(context).load(model.from_currency).into(holder.from_icon!!)
        Glide.with(context).load(model.to_currency).into(holder.to_icon!!)
        val dateInString = model.start_date
        val dateInend = model.end_date

        // start_date and end_date must match yyyy-MM-dd HH:mm:ss or parse throws ParseException
        // during the bind. Parsing and formatting use the device's default locale and time zone.
        val formatter1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdf1: SimpleDateFormat
        // Dates are shown as a two-digit day, the month's short name in the default locale and a
        // two-digit year, joined by hyphens.
        sdf1 = SimpleDateFormat("dd-MMM-yy")
        val strDate = sdf1.format(formatter1.parse(dateInString))
        val enddate = sdf1.format(formatter1.parse(dateInend))
        holder.tv_fromdate.text = strDate
        holder.tv_todate.text = enddate

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Times use a 12-hour clock with a dot between hour and minute, then the AM/PM marker, so
        // a source time of 14:05 reads 02.05 PM in an English locale.
        val sdf = SimpleDateFormat("hh.mm aa")
        val time = sdf.format(formatter.parse(dateInString))
        val endtime = sdf.format(formatter.parse(dateInend))

        holder.timee.text = time
        holder.en_timee.text = endtime
        // The leaderboard label, the whole row and the read-more label all send the same intent.
        // contest_id and contest_type come from the model, while show and type are fixed to
        // "leader" and "completed".
        holder.leaderboard.setOnClickListener {
            val intent = Intent(context, LeaderBoardActivity::class.java)
            intent.putExtra("contest_id", model.contest_id)
            intent.putExtra("show", "leader")
            intent.putExtra("type", "completed")
            intent.putExtra("contest_type", model.contest_type)
            context.startActivity(intent)
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, LeaderBoardActivity::class.java)
            intent.putExtra("contest_id", model.contest_id)
            intent.putExtra("show", "leader")
            intent.putExtra("type", "completed")
            intent.putExtra("contest_type", model.contest_type)
            context.startActivity(intent)
        }
        holder.readmore.setOnClickListener {
            val intent = Intent(context, LeaderBoardActivity::class.java)
            intent.putExtra("contest_id", model.contest_id)
            intent.putExtra("show", "leader")
            intent.putExtra("type", "completed")
            intent.putExtra("contest_type", model.contest_type)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return compllist.size
    }
}
