package com.application.koinbazar.model

/** A chart indicator name such as "RSI" or "MACD". */
data class IndicatorModel(var type: String)
