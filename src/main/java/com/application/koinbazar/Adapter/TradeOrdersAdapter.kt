package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.TradeorderBuyModel

/**
 * The bid side of the full order book tab. Rows show price and quantity with a depth bar sized
 * against [maxAmount] (or, when built from merged price rows without a maximum, against the
 * largest quantity in the list). A tap reports the row's price to [listener].
 */
class TradeOrdersAdapter(
    val buyList: List<TradeorderBuyModel>,
    var maxAmount: Double,
    var listener: getPosition,
    var context: Context,
    var type: String
) : RecyclerView.Adapter<OrderBook_Buy_Adapter.ViewHolder>() {

    constructor(list: List<TradeorderBuyModel>?, context: Context, listener: getPosition) :
            this(list ?: ArrayList(), (list ?: ArrayList()).maxOfOrNull { it.orderbuyprice.toDoubleOrNull() ?: 0.0 } ?: 0.0,
                listener, context, "buy")

    interface getPosition {
        fun getCliqPosition(position: Int, view: View, price: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderBook_Buy_Adapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orderbook_list_item, parent, false)
        return OrderBook_Buy_Adapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderBook_Buy_Adapter.ViewHolder, position: Int) {
        val model = buyList[position]
        OrderBook_Buy_Adapter.bindLevel(holder, context, model.orderbuyvolume, model.orderbuyprice, "buy", maxAmount)
        holder.itemView.setOnClickListener { view ->
            listener.getCliqPosition(holder.adapterPosition, view, model.orderbuyvolume)
        }
    }

    override fun getItemCount(): Int {
        return buyList.size
    }
}
