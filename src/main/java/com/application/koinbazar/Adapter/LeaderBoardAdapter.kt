/*
 * Shows a list of LeaderBoard entries as leader_card rows in a RecyclerView, one row per list
 * position. onCreateViewHolder inflates the card and creates the Commonclass helper that
 * onBindViewHolder uses to format the winning volume, so binding relies on at least one create
 * having run first. Each bind restores the row's inflated defaults, then styles positions 0–2 with
 * tints and prize drawables and later positions with white cards, black text and a "#" rank label.
 * The contest type decides whether the trade and volume label blocks show.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.LeaderBoard
import java.util.ArrayList
import java.util.Locale

class LeaderBoardAdapter(val list: ArrayList<LeaderBoard>, var context: Context) :
    RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder>() {
        /**
         * Stays null until the first onCreateViewHolder; the !! in onBindViewHolder throws if a
         * bind comes before any create.
         */
        var commonclass: Commonclass?=null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rank: TextView = itemView.findViewById<TextView>(R.id.tv_rank)
        var tv_name: TextView = itemView.findViewById<TextView>(R.id.tv_name)
        var tv_wininigtrade: TextView = itemView.findViewById<TextView>(R.id.tv_wininigtrade)
        var tv_trade: TextView = itemView.findViewById<TextView>(R.id.tv_trade)
        var trade_lable: TextView = itemView.findViewById<TextView>(R.id.trade_lable)
        var volume_lable: TextView = itemView.findViewById<TextView>(R.id.volume_lable)
        var card: CardView = itemView.findViewById<CardView>(R.id.card)
        var board_volume_lable: LinearLayout = itemView.findViewById<LinearLayout>(R.id.board_volume_lable)
        var board_trade_lable: LinearLayout = itemView.findViewById<LinearLayout>(R.id.board_trade_lable)
        /**
         * The text colors, rank background and rank text are captured once, from the freshly
         * inflated layout, before any bind has changed them.
         */
        private val textViews = listOf(rank, tv_name, tv_wininigtrade, tv_trade, trade_lable, volume_lable)
        private val defaultTextColors = textViews.map { it.textColors }
        private val defaultRankBackground = rank.background
        private val defaultRankText = rank.text

        /**
         * Rows are recycled, so a holder last bound to position 5 (black text, "#6") and reused
         * for position 0 would keep those colors and that label without this reset.
         */
        fun resetToLayoutDefaults() {
            textViews.forEachIndexed { i, tv -> tv.setTextColor(defaultTextColors[i]) }
            rank.background = defaultRankBackground
            rank.text = defaultRankText
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.leader_card, parent, false)
        commonclass= Commonclass()
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data = list[position]
        var rank = position + 1
        holder.tv_name.text = data.fullname
        holder.tv_wininigtrade.text = data.winning_total_trades
        // The stored volume is converted to Double and formatted by the helper with 2 and an
        // English locale, so the output does not follow the device locale.
        var volume = commonclass!!.trimDecimals(data.winning_volume.toDouble(), 2, Locale.ENGLISH)
        holder.tv_trade.text = volume
        // Must run after the shared text is set and before the position styling below, which
        // overrides some of these defaults.
        holder.resetToLayoutDefaults()
        // Positions 0–2 keep the layout's default text colors and rank text and only change the
        // card tint and the rank drawable.
        when (position) {
            0 -> {
                holder.card.setBackgroundTintList(context.resources.getColorStateList(R.color.contest_yellow))
                holder.rank.background = context.resources.getDrawable(R.drawable.prizeone)
            }
            1 -> {
                holder.card.setBackgroundTintList(context.resources.getColorStateList(R.color.contest_grey))
                holder.rank.background = context.resources.getDrawable(R.drawable.prizetwo)
            }
            2 -> {
                holder.card.setBackgroundTintList(context.resources.getColorStateList(R.color.contest_brown))
                holder.rank.background = context.resources.getDrawable(R.drawable.prizethree)
            }
            else -> {
                holder.card.setBackgroundTintList(context.resources.getColorStateList(R.color.cardwhite))
                holder.rank.background = null
                holder.rank.setTextColor(context.resources.getColor(R.color.black))
                holder.tv_name.setTextColor(context.resources.getColor(R.color.black))
                holder.tv_wininigtrade.setTextColor(context.resources.getColor(R.color.black))
                holder.tv_trade.setTextColor(context.resources.getColor(R.color.black))
                holder.trade_lable.setTextColor(context.resources.getColor(R.color.black))
                holder.volume_lable.setTextColor(context.resources.getColor(R.color.black))
                // The literal "rank" means the list position supplies the number: position 7 shows
                // "#8". Any other value is shown as "#" plus data.rank.
                if (data.rank.equals("rank")) {
                    holder.rank.text = "#" + rank
                } else {
                    holder.rank.text = "#" + data.rank
                }

            }
        }
        // Contest type "1" hides both label blocks, and any other value shows them. Both branches
        // set the visibility so that recycled rows are corrected.
        if (data.contest_type.equals("1")) {
            holder.board_trade_lable.visibility = View.GONE
            holder.board_volume_lable.visibility = View.GONE
        } else {
            holder.board_trade_lable.visibility = View.VISIBLE
            holder.board_volume_lable.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
