/*
 * Pairs a list of Datas with message, responseCode and status strings.
 */
package com.application.koinbazar.model

data class Marketresponse(
    val datas: ArrayList<Datas>,
    val message: String,
    val responseCode: String,
    val status: String
)
