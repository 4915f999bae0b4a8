package com.application.koinbazar.model

/**
 * Here status is an Int, while responseCode is still a String.
 */
data class ImageResponse(
    val message : Message,
    val responseCode : String,
    val status : Int
)

data class Message(
    val refcode : String,
    val uploadimage : String
)
