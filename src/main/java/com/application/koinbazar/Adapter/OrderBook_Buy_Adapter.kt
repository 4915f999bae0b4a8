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
import com.application.koinbazar.model.TradeorderBuyModel
import com.application.koinbazar.ui.MarketTradeHomeFragment
import java.util.ArrayList

/**
 * The bid side of the trade screen's order book: price (green) and quantity per level, a depth
 * bar sized by quantity against [maxAmount], and a dot on prices where the user has an open buy
 * order. Tapping a row hands its position to [listener].
 */
class OrderBook_Buy_Adapter(
    var buyList: ArrayList<TradeorderBuyModel>,
    var maxAmount: Double,
    var listener: getPosition,
    var context: Context,
    var type: String
) : RecyclerView.Adapter<OrderBook_Buy_Adapter.ViewHolder>() {

    interface getPosition {
        fun getPosition(pos: Int, fiat: String)
        fun getCliqBuyPosition(position: Int, view: View)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var price: TextView = itemView.findViewById(R.id.orderbook_price)
        var amount: TextView = itemView.findViewById(R.id.orderbook_amount)
        var dot: ImageView = itemView.findViewById(R.id.orderbook_dot)
        var depth: View = itemView.findViewById(R.id.orderbook_depth)
        var space: View = itemView.findViewById(R.id.orderbook_space)
        var depthLay: LinearLayout = itemView.findViewById(R.id.orderbook_depth_lay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orderbook_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = buyList[position]
        bindLevel(holder, context, model.orderbuyvolume, model.orderbuyprice, "buy", maxAmount)
        holder.itemView.setOnClickListener { view ->
            listener.getCliqBuyPosition(holder.adapterPosition, view)
        }
    }

    override fun getItemCount(): Int {
        return buyList.size
    }

    /** Shows [list] from now on (the fragment hands over the rows it keeps on screen). */
    fun notify(list: ArrayList<TradeorderBuyModel>) {
        buyList = list
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Fills a level's row: [price] in its side's colour, [amount] with its depth bar against
         * [max], and the dot where the user has an order of [side] at that price.
         */
        fun bindLevel(holder: ViewHolder, context: Context, price: String, amount: String, side: String, max: Double) {
            val colour = context.resources.getColor(if (side == "buy") R.color.app_green else R.color.app_red)
            holder.price.text = price
            holder.amount.text = amount
            holder.price.setTextColor(colour)
            holder.depth.setBackgroundColor(colour)
            holder.depth.alpha = 0.15f
            setDepth(holder, amount.toDoubleOrNull() ?: 0.0, max)
            holder.dot.visibility = if (hasUserOrder(price, side)) View.VISIBLE else View.INVISIBLE
        }

        /** Bars grow from the right edge: the share of the row is amount / max (0..1). */
        private fun setDepth(holder: ViewHolder, amount: Double, max: Double) {
            val share = if (max > 0) (amount / max).coerceIn(0.0, 1.0).toFloat() else 0f
            (holder.depth.layoutParams as LinearLayout.LayoutParams).weight = share
            (holder.space.layoutParams as LinearLayout.LayoutParams).weight = 1f - share
            holder.depthLay.requestLayout()
        }

        /** True when the user has an open order of that side at this price. */
        private fun hasUserOrder(price: String, side: String): Boolean {
            return MarketTradeHomeFragment.user_order_pricelist.any {
                it.type.equals(side, true) && (it.price == price ||
                        (it.price.toDoubleOrNull() != null && it.price.toDoubleOrNull() == price.toDoubleOrNull()))
            }
        }
    }
}
