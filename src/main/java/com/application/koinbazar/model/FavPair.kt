/*
 * Holds a pair's symbols, icons, last price and change percent; only the icons can be reassigned,
 * and id defaults to 0.
 */
package com.application.koinbazar.model

import java.io.Serializable

data class FavPair(
    val pair_name: String,
    var darkIcon: String,
    var lightIcon: String,
    val fromSymbol: String,
    val tosymbol: String,
    val lastPrice: String,
    val changePer: Double,
    val id: Int = 0
) : Serializable
