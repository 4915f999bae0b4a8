package com.application.koinbazar.model

/** One way of paying an INR deposit (receipt_types_details) with its own amount limits. */
data class PaymentType(
    val status: String,
    val type_name: String,
    val type: String,
    val min_amount: String,
    val max_amount: String
)
