package com.application.koinbazar.model

/** One linked UPI id as the UPI list shows it. */
data class viewupilist(
    val id: String,
    val upiId: String,
    val status: String
)
