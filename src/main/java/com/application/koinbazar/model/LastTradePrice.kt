package com.application.koinbazar.model

/** KBus event: a price picked elsewhere for the order form, and the side it came from ("buy"/"sell"). */
data class LastTradePrice(val tradeprice: String, val type: String)
