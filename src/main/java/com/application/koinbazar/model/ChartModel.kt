/*
 * Holds one price point: open, low, high and close prices plus volume as Doubles, and time as a
 * Long.
 */
package com.application.koinbazar.model

data class ChartModel(
    var openPrice: Double,
    var lowPrice: Double,
    var highPrice: Double,
    var closePrice: Double,
    var volume: Double,
    var time: Long)
