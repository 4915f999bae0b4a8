/*
 * Holds a reply's Datas list, plus its message, code, status and success flag.
 */
package com.application.koinbazar.model

data class CurrencyPairModel(
    val data : List<Datas>,
    val message : String,
    val responseCode : String,
    val status : String,
    val success : Boolean
)
