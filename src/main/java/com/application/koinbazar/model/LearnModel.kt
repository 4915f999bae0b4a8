/*
 * Holds one learn entry as a data class of string fields, so equality, hashing and copy compare
 * every field.
 */
package com.application.koinbazar.model

/**
 * Only view_count and view_status are var, so a recorded view can update them in place.
 */
data class LearnModel(
    val id_: String,
    val type: String,
    val pair_name: String,
    val learn_title: String,
    val learn_posted_time: String,
    val learn_image: String,
    val curency_icon: String,
    val like_count: String,
    var view_count: String,
    val learn_main_title: String,
    val learn_fullname: String,
    val learn_currency_symbol: String,
    val learn_perchange: String,
    val learn_description: String,
    val like_status: String,
    val share_url: String,
    val time_ago: String,
    var view_status: String
)
