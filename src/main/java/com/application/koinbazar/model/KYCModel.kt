/*
 * Carries one read-only string, update, with data-class equality and copy.
 */
package com.application.koinbazar.model

data class KYCModel(
    val update: String,
)
