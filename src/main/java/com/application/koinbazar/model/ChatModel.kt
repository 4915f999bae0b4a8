package com.application.koinbazar.model

/** One reply of a support ticket: who wrote it, the text, when, its attachment URL and the replied flag ("1" = admin). */
data class ChatModel(
    val name: String,
    val message: String,
    val date: String,
    val image: String,
    val status: String
)
