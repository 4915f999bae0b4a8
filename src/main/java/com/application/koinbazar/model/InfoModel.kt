package com.application.koinbazar.model

/** One blog entry: image URL, title, keywords (shown as the subject) and the HTML description. */
data class InfoModel(
    val newsImage: String,
    val title: String,
    val subject: String,
    val message: String
)
