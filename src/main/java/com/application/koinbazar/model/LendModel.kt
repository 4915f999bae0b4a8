/*
 * Holds one lend offer: the ids and icon are fixed, the rest are var, and only percentage is
 * numeric (Double).
 */
package com.application.koinbazar.model

data class LendModel(
    val earn_id: String,
    val cry_id: String,
    val icon: String,
    var crypto_name: String,
    var display_Name: String,
    var percentage: Double,
    var deposit_min_amount: String,
    var deposit_max_amount: String,
    var balance: String,
    var terms_condition_url: String,
    var price_length: String,
  )
