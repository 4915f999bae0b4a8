/*
 * Holds one active earning position as a flat record in which every field, including amounts,
 * percentages, dates and flags, is kept as a mutable String.
 */
package com.application.koinbazar.model

/**
 * Equality, hashing and copy cover all 21 properties.
 */
data class ActiveEarns(
    var _icon: String,
    var fullname: String,
    var stack_symbol: String,
    var reward_symbol: String,
    var fixed_duration: String,
    var percentage: String,
    var active_amount: String,
    var maturity_amount: String,
    var start_date: String,
    var redemption_date: String,
    var accrued_earnings: String,
    var auto_renewal: String,
    var ref_no: String,
    var earn_id: String,
    var penalty_percentage: String,
    var exit_content: String,
    var auto_id: String,
    var type: String,
    var close_status: String,
    var flexible:String,
    var flexible_exit_content:String,

    )
