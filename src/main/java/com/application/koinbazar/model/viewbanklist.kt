package com.application.koinbazar.model

/**
 * One linked bank account as the bank list shows it (read from bank_details), in the order the
 * screens build it.
 */
data class viewbanklist(
    val id: String,
    val bankStatus: String,
    val currency: String,
    val acholder_name: String,
    val bankname: String,
    val swiftnum: String,
    val accnum: String,
    val branchaddress: String,
    val bankcountry: String,
    val upiId: String,
    val defaultaccount: String,
    val bankType: String,
    val bank_status_text: String,
    val reason: String
)
