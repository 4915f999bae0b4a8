package com.application.koinbazar.model

/**
 * One open order of the user in the trade screen's lists: the AllOpenorders fields plus the
 * amount still unfilled (remainingAmount) and the filled share in percent (percentage).
 */
data class AllOpenordersModel(
    var remainingAmount: String,
    var amount: String,
    var price: String,
    var total: String,
    var ordertype: String,
    var time: String,
    var status: String,
    var id: String,
    var type: String,
    var pairs: String,
    var fees: String,
    var stopprice: String,
    var feeSymbol: String,
    var tds_fee: String,
    var percentage: String
)
