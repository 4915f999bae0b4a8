package com.application.koinbazar.model

/**
 * Here status is an Int, while responseCode is still a String.
 */
data class ImageResponse(
    val message : Message,
    val responseCode : String,
    val status : Int
)

/**
 * hash is the stored file's reference, sent back in the forms; imageurl is where it can be seen.
 */
data class Message(
    val hash : String,
    val imageurl : String
)
