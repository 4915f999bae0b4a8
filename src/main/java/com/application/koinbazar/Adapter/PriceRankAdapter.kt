/*
 * Binds a list of ContestPriceModel entries to prize_card rows, one per entry, in list order. The
 * first three positions each get their own card tint and rank badge drawable, while every later
 * position gets a white card, black text and a "#n" rank label. Because RecyclerView reuses rows,
 * each holder records the rank text and text colours it was inflated with, and binding restores
 * them before the per-position styling is applied.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.ContestPriceModel
import java.util.ArrayList

class PriceRankAdapter(val ranklist: ArrayList<ContestPriceModel>,var context:Context) : RecyclerView.Adapter<PriceRankAdapter.ViewHolder>() {

    /**
     * Captures the layout's own rank text and colour lists once, at inflation, so they can be put
     * back whenever this row is rebound.
     */
    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rank:TextView= itemview.findViewById(R.id.rank)
        var prize:TextView= itemview.findViewById(R.id.prize)
        var prize_symbol:TextView= itemview.findViewById(R.id.prize_symbol)
        var card:CardView= itemview.findViewById(R.id.pricecard)
        val rankDefaultText: CharSequence = rank.text
        val rankDefaultColors = rank.textColors
        val prizeDefaultColors = prize.textColors
        val symbolDefaultColors = prize_symbol.textColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.prize_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rank = ranklist[position]
        holder.prize.text=rank.winnig_price
            holder.prize_symbol.text=rank.currency_symbol
        // This reset must come first: a row last bound at position 3 or later carries black text
        // and a "#n" label, which would otherwise show up at positions 0 to 2 when the row is
        // reused.
        holder.rank.text=holder.rankDefaultText
        holder.rank.setTextColor(holder.rankDefaultColors)
        holder.prize.setTextColor(holder.prizeDefaultColors)
        holder.prize_symbol.setTextColor(holder.symbolDefaultColors)

        // Styling depends only on the adapter position, not on any field of the model, so the
        // order of the list decides which entries get the top three looks.
        when (position) {
            0 -> {
                holder.card?.backgroundTintList=context.resources.getColorStateList(R.color.contest_yellow)
                holder.rank.background=context.resources.getDrawable(R.drawable.prizeone)
            }

            1 -> {
                holder.card?.backgroundTintList=context.resources.getColorStateList(R.color.contest_grey)
                holder.rank.background=context.resources.getDrawable(R.drawable.prizetwo)
            }

            2 -> {
                holder.card?.backgroundTintList=context.resources.getColorStateList(R.color.contest_brown)
                holder.rank.background=context.resources.getDrawable(R.drawable.prizethree)
            }

            else -> {
                holder.card?.backgroundTintList=context.resources.getColorStateList(R.color.cardwhite)
                holder.rank.setTextColor(context.resources.getColor(R.color.black))
                holder.prize.setTextColor(context.resources.getColor(R.color.black))
                holder.prize_symbol.setTextColor(context.resources.getColor(R.color.black))
                // The literal "rank" in the model stands for no given rank, so the one-based
                // position is shown instead. For example, position 3 displays "#4".
                if (rank.rank=="rank"){
                    holder.rank.text="#${position + 1}"
                }else{
                    holder.rank.text="#${rank.rank}"}

            }
        }



    }


    override fun getItemCount(): Int = ranklist.size

}
