package com.application.koinbazar.model

/** A 24-hour ticker update of one pair, as the market socket sends it (posted on KBus). */
data class TickerModel(
    val lastprice: String,
    val perchange: String,
    val volume: String,
    val pair_name: String,
    val high: String,
    val low: String,
    val price_inr: String,
    val price_usd: String
)
