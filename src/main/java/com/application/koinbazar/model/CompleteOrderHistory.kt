/*
 * Holds one order-history record as fifteen mutable String properties; amounts, prices and fees
 * stay text, so any arithmetic needs parsing first.
 */
package com.application.koinbazar.model

data class CompleteOrderHistory(var remainingAmount: String, var amount: String, var price: String, var total: String, var ordertype: String, var time: String, var status: String, var id: String, var type: String, var pairs: String, var fees: String, var stopprice: String, var feeSymbol: String, var tds_fee: String, var percentage: String)
