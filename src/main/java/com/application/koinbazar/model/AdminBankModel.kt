package com.application.koinbazar.model

/** One of the exchange's own bank accounts users deposit INR into (manual_bank_details). */
data class AdminBankModel(
    val bank_account_number: String,
    val bank_swift: String,
    val bank_account_name: String,
    val bank_name: String,
    val bank_city: String,
    val bank_type: String,
    val ifsc: String,
    val bank_logo: String
)
