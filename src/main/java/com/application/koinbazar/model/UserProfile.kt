package com.application.koinbazar.model

/** The account status of the signed-in user: the "security" object of the user status reply. */
data class UserProfile(
    val kycVerifiedText: String? = null,
    val securityType: String? = null,
    val bankStatus: String? = null,
    val upiStatus: String? = null,
    val bank_counts: String? = null,
    val corporate_type: String? = null,
    val corporate_verified: String? = null,
    val corporate_verified_text: String? = null
)
