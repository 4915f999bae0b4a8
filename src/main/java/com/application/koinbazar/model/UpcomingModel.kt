/*
 * Holds one contest record with all fields, including dates, prize and rank count, kept as mutable
 * strings.
 */
package com.application.koinbazar.model

/**
 * As a data class it gets value equality, copy and toString from these properties.
 */
data class UpcomingModel(
    var sec_pair_name: String,
    var contest_id: String,
    var pair: String,
    var pair_id: String,
    var start_date: String,
    var end_date: String,
    var contest_name: String,
    var status: String,
    var total_ranks: String,
    var prize: String,
    var join_status: String,
    var contest_image: String,
    var from_currency: String,
    var to_currency: String,
    var contest_type: String
)
