/*
 * Carries one mutable cancel identifier string, and equality compares only that field.
 */
package com.application.koinbazar.model

data class CancelOrderHistory(

    var cancelId:String
)
