package com.application.koinbazar.model

/**
 * A price at which the user has an open order and its side ("buy"/"sell"); the order books mark
 * these rows with a dot. Gson-serialised into the "userorders" preference.
 */
data class OrderPrice(var price: String, var type: String)
