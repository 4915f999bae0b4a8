/*
 * Holds one record of bank, address, amount, fee and status details, with all nineteen properties
 * as mutable, non-null Strings.
 */
package com.application.koinbazar.model

/**
 * Equality, hashCode, toString and copy cover every constructor property, and amounts and fees
 * stay text, so callers must parse them before doing arithmetic.
 */
data class withdrawhistroy(

         var estimated_time: String,
         var address: String,
         var bank_ifsc: String,
         var updatedAt: String,
         var status: String,
         var amount: String,
         var currencyType: String,
         var basecoin: String,
         var transactionId: String,
         var account_number: String,
         var bank_name: String,
         var fee: String,
         var trans_url: String,
         var type: String,
         var _id: String,
         var explore_link: String,
         var tags: String,
         var tds_fee_amt: String,
         var final_amount: String



)
