/*
 * Holds one record of stack and reward pair details, a percentage, and date, amount and display
 * fields, as plain values with no logic.
 */
package com.application.koinbazar.model

/**
 * As a data class it gets equals, hashCode, copy and toString over every constructor field; only
 * the first five are var, and the dates and amounts stay as unparsed strings.
 */
data class TimeDateModel(
    var stack_id: Int,
    var reward_id : Int,
    var stack_pair_name : String,
    var reward_pair_name: String,
    var percentage: Double,
    val days: String,
    val start_date: String,
    val end_date: String,
    val redemption_period: String,
    val redemption_end_date: String,
    val min_amount: String,
    val max_amount: String,
    val display_Name: String,
    val image: String,
    val auto_renewal_content: String,
    val simple_earn: String,
    val publicguid: String,
    val earningid: String,
    val flexible: String,
    val accural_starts: String,
    val first_distribution: String,
    val reward_currency_symbol: String
)
