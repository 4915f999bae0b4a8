package com.application.koinbazar.model

/**
 * Every field here is nullable, so callers must handle any missing part.
 */
data class HyperInitresponse (
    val message :String?,
    val data : initData?,
    val status: Boolean?)

/**
 * The payment-link form of an init reply. The KYC init reply's data is initData (initData.kt).
 */
data class PaymentLinkData(
    val is_created: Boolean?,
    val payment_links: PaymentLinks?,

    val status: Boolean?
)

data class  PaymentLinks(
    val exp: String?,
    val iat: String?,
    val sdk: String?,
    val web: String?
)
