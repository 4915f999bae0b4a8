package com.application.koinbazar.controller

object Constant {
    /** The corporate KYC form: each step posts its form_type (personal_details, pan_details, ...) here. */
    val REGISTER: String = Api.NODE_PROFILEBASE + "user/corporate_kyc"
}
