/*
 * Carries one order record as plain text fields, with no behaviour beyond the equality, hashing,
 * copy and toString that Kotlin generates.
 */
package com.application.koinbazar.model

/**
 * Every field is a mutable String, including numeric-looking ones such as price and amount, so
 * callers must parse them before doing arithmetic.
 */
data class OpenOrderHistory(
    var operator:String,
    var count:String,
    var remainingAmount:String,
    var amount:String,
    var price:String,
    var total:String,
    var ordertype:String,
    var time:String,
    var status:String,
    var id:String,
    var type:String,
    var pairs:String,
    var fees:String,
    var stopprice:String,
    var feeSymbol:String,
    var tds_fee:String,
    var percentage:String,
)
