package com.application.koinbazar.model

/** Trading fee of one pair (get_dynamic_fees "pair_details"). */
data class SpotFee(
    var market: String,
    var minimum_order_size: String,
    var buy_maker_feee: String,
    var buy_taker_fee: String,
    var status: String
)
