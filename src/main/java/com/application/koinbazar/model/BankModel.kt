/*
 * Wraps one bank string in an immutable data class with value equality.
 */
package com.application.koinbazar.model

data class BankModel(val bank:String)
