package com.application.koinbazar.model

/**
 * One ask level of an order book; laid out like [TradeorderBuyModel]: [ordersellvolume] carries
 * the level's price and [ordersellprice] its quantity. The five-argument form is a row of the
 * full order book: price, quantity, side ("SELL"), pair and running total.
 */
class TradeorderSellModel(@JvmField var ordersellvolume: String, @JvmField var ordersellprice: String) {

    var xprice: String = ordersellvolume
    var totSellamt: String = ordersellprice
    var side: String = "SELL"
    var type: String? = null
    var total: String = ordersellprice

    constructor(xprice: String, totSellamt: String, side: String, type: String?, total: String) : this(xprice, totSellamt) {
        this.side = side
        this.type = type
        this.total = total
    }

    /** The level's price, as shown in the order form when the row is picked. */
    val sellorder_price: String get() = ordersellvolume

    /** The quantity offered at that price. */
    val p_single_quantity: String get() = ordersellprice

    fun getOrdersellvolume(): String = ordersellvolume
}
