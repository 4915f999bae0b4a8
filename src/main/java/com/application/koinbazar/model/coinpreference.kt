package com.application.koinbazar.model

/** One currency offered on the currency-preference screen ("symbol" of auth/defaultCurrencyDetail). */
data class coinpreference(var coinname: String)
