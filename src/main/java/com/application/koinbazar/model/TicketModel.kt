package com.application.koinbazar.model

/** One support ticket of the list: subject, last update, reference number, status ("0"/"1" open, "2" closed), description. */
data class TicketModel(
    val subject: String,
    val updatedAt: String,
    val referenceNo: String,
    val status: String,
    val des: String
)
