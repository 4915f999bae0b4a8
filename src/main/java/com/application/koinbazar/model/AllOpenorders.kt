package com.application.koinbazar.model

/**
 * One row of the all-pairs order lists (open and completed). Built positionally from the order
 * responses: ordertype holds the side ("buy"/"sell"), status "Cancel" for an open order or
 * "CLOSED" for a completed one, type "OpenOrders" or "Completed". Amounts and fees are the
 * server's numeric strings.
 */
data class AllOpenorders(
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
    var tds_fee: String
)
