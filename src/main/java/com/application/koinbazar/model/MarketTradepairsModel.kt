package com.application.koinbazar.model

/** One row of the market-trades list: time, price, amount and whether it was a buy (up arrow). */
data class MarketTradepairsModel(
    var time: String,
    var price: String,
    var volume: String,
    var arrow: Boolean
)
