/*
 * Binds sell levels in the order given, without the reversal that OrderBook_Sell_Adapter applies.
 * It reuses OrderBook_Buy_Adapter's row layout, ViewHolder and bindLevel, so price colour, depth
 * bar and the user-order dot follow the same rules. The secondary constructor accepts a null list
 * and works out maxAmount itself.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.model.TradeorderSellModel

/**
 * The ask side of the full order book tab, laid out like [TradeOrdersAdapter]. A tap reports the
 * row's price to [listener].
 */
class TradeSellOrdersAdapter(
    val sellList: List<TradeorderSellModel>,
    var maxAmount: Double,
    var listener: getPosition,
    var context: Context,
    var type: String
) : RecyclerView.Adapter<OrderBook_Buy_Adapter.ViewHolder>() {

    /**
     * A null list becomes empty. maxAmount is the largest parsed ordersellprice, where an
     * unparsable value counts as 0 and an empty list gives 0. For example, 10.5 and 12 give 12,
     * and a 0 maximum leaves every depth bar empty.
     */
    constructor(list: List<TradeorderSellModel>?, context: Context, listener: getPosition) :
            this(list ?: ArrayList(), (list ?: ArrayList()).maxOfOrNull { it.ordersellprice.toDoubleOrNull() ?: 0.0 } ?: 0.0,
                listener, context, "sell")

    interface getPosition {
        fun getCliPosition(position: Int, view: View, price: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderBook_Buy_Adapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.orderbook_list_item, parent, false)
        return OrderBook_Buy_Adapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderBook_Buy_Adapter.ViewHolder, position: Int) {
        val model = sellList[position]
        OrderBook_Buy_Adapter.bindLevel(holder, context, model.ordersellvolume, model.ordersellprice, "sell", maxAmount)
        // The listener gets the adapter position at tap time and this model's ordersellvolume as
        // its price argument.
        holder.itemView.setOnClickListener { view ->
            listener.getCliPosition(holder.adapterPosition, view, model.ordersellvolume)
        }
    }

    override fun getItemCount(): Int {
        return sellList.size
    }
}
