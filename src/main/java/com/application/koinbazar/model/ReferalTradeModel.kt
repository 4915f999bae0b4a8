package com.application.koinbazar.model

/** One trade commission from a referral: date, e-mail, amount, currency and type. */
data class ReferalTradeModel(
    val date: String,
    val mail: String,
    val kbc: String,
    val currency: String,
    val type: String
)
