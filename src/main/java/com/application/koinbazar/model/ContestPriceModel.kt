package com.application.koinbazar.model

/** One prize rank of a trade contest: the rank, the prize amount and the prize currency. */
data class ContestPriceModel(
    val rank: String,
    val winnig_price: String,
    val currency_symbol: String
)
