package com.application.koinbazar.model

/**
 * One bid level of an order book.
 *
 * The two-argument form is what the trade screen builds: [orderbuyvolume] carries the level's
 * price (cut to price_length) and [orderbuyprice] its quantity (cut to amount_length), as the
 * server sends a level as [price, quantity]. The five-argument form is a row of the full order
 * book: price, quantity, side ("BUY"), the pair it belongs to and the running total down to it.
 * The fields are @JvmField so the Java-style getters callers use don't clash with them.
 */
class TradeorderBuyModel(@JvmField var orderbuyvolume: String, @JvmField var orderbuyprice: String) {

    var xprice: String = orderbuyvolume
    var totValue: String = orderbuyprice
    var side: String = "BUY"
    var type: String? = null
    var total: String = orderbuyprice

    constructor(xprice: String, totValue: String, side: String, type: String?, total: String) : this(xprice, totValue) {
        this.side = side
        this.type = type
        this.total = total
    }

    /** The level's price, as shown in the order form when the row is picked. */
    val buyorder_price: String get() = orderbuyvolume
    val buyPrice: String get() = orderbuyvolume
    val price: String get() = orderbuyvolume
    val trade_Price: String get() = orderbuyvolume

    /** The quantity offered at that price. */
    val p_single_quantity: String get() = orderbuyprice

    fun getOrderbuyvolume(): String = orderbuyvolume
    fun getVolume(): String = orderbuyvolume
}
