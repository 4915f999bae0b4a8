package com.application.koinbazar.model

/** Deposit and withdraw fee and limits of one asset (get_dynamic_fees "fees_details"). */
data class Deposit_Model(
    var currency_name: String,
    var currency_withdraw_fee: String,
    var currency_min_withdraw_amount: String,
    var currency_max_withdraw_amount: String,
    var currency_min_dep_amount: String,
    var deposite: String,
    var withdraw: String
)
