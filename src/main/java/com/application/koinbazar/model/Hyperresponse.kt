/*
 * Holds a reply's reference image, message, kycStatus code and status flag, each of which may be
 * null.
 */
package com.application.koinbazar.model

data class Hyperresponse(
    val hyper_ref_image: String?,
    val message: String?,
    val kycStatus: Int?,
    val status: Boolean?)
