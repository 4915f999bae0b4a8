package com.application.koinbazar.model

/** KBus event: one live trade of the open pair (price, time, amount; soc_buy 1 for a buy). */
data class TickerTradeHistory(
    val soc_price: Double,
    val soc_date: String,
    val soc_amount: Double,
    val soc_buy: Int
)
