package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.TradeorderSellModel
import java.util.ArrayList

/**
 * The ask side of the trade screen's order book. The list arrives lowest price first and is
 * shown reversed, so the best ask sits at the bottom next to the spread; a tap reports the shown
 * position, which the fragment reads against the reversed list.
 */
class OrderBook_Sell_Adapter(
    var sellList: ArrayList<TradeorderSellModel>,
    var maxAmount: Double,
    var listener: getPosition,
    var context: Context,
    var type: String
) : RecyclerView.Adapter<OrderBook_Buy_Adapter.ViewHolder>() {

    interface getPosition {
        fun getPosition1(pos: Int, fiat: String)
        fun getCliqSellPosition(position: Int, view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderBook_Buy_Adapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orderbook_list_item, parent, false)
        return OrderBook_Buy_Adapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderBook_Buy_Adapter.ViewHolder, position: Int) {
        val model = sellList[sellList.size - 1 - position]
        OrderBook_Buy_Adapter.bindLevel(holder, context, model.ordersellvolume, model.ordersellprice, "sell", maxAmount)
        holder.itemView.setOnClickListener { view ->
            listener.getCliqSellPosition(holder.adapterPosition, view)
        }
    }

    override fun getItemCount(): Int {
        return sellList.size
    }

    /** Shows [list] from now on (the fragment hands over the rows it keeps on screen). */
    fun notify(list: ArrayList<TradeorderSellModel>) {
        sellList = list
        notifyDataSetChanged()
    }
}
