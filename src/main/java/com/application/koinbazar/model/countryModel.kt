package com.application.koinbazar.model

/** A country of the sign-up list, as user/getCountry gives it. */
class countryModel(private val id: String, private val name: String, private val phonecode: String) {
    fun getID() = id
    fun getName() = name
    fun getPhonecode() = phonecode
}
