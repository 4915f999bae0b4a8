package com.application.koinbazar.model

/** One referred friend: e-mail, date, commission, status and a type (unused). */
data class ReferalHistoryModel(
    val mail: String,
    val date: String,
    val amount: String,
    val status: String,
    val type: String
)
