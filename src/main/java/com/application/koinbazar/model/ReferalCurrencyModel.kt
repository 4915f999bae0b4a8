package com.application.koinbazar.model

/** The referral commission summed for one currency; amount is kept as text. */
data class ReferalCurrencyModel(val name: String, val amount: String)
