package com.application.koinbazar.model

/**
 * A pair row of the home lists (trending, new, gainers, losers). The field names are the keys the
 * pair screen is opened with, and the keys of the cached JSON lists.
 */
data class NewPairModel(
    val price_length: String,
    val amount_length: String,
    val liq: String,
    val liqname: String,
    val compress_volume: String,
    val pairname: String,
    val fromPair: String,
    val toPair: String,
    val lastPrice: String,
    val percentage: Double,
    val makerFee: String,
    val takerFee: String,
    val coinImage: String,
    val coinName: String,
    val high: String,
    val low: String,
    val volume: String,
    val pairfullname: String,
    val to_light_icon: String,
    val to_fullname: String,
    val favourite_status: String
)
