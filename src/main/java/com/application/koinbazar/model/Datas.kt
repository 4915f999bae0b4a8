package com.application.koinbazar.model

/** A market currency tab of the market pairs reply. */
data class Datas(val currency: String)
