/*
 * Five mutable strings for one ranked entry; rank is text, not numeric.
 */
package com.application.koinbazar.model

data class LeaderBoard(
    var rank: String,
    var fullname: String,
    var winning_total_trades: String,
    var winning_volume: String,
    var contest_type: String
)
