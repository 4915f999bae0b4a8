/*
 * Holds a funds entry with every value kept as a String; only isExpanded has a default, false, so
 * callers may omit it.
 */
package com.application.koinbazar.model

data class fundsrow(

    var funds_coinname:String,
    var funds_cointype:String,
    var funds_amt:String,
    var type:String,
    var darkIcon:String,
    var lightIcon:String,
    var depositStatus:String,
    var withdrawStatus:String,
    var deposit_text: String,
    var withdraw_text: String,
    var available_crypto:String,
    var hold_balance:String,
    var total_balance:String,
    var isExpanded: Boolean = false,
)
