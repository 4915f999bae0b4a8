package com.application.koinbazar.model

/** A chart timeframe label such as "5m", "1h" or "1D". */
data class TimeModel(var time: String)
