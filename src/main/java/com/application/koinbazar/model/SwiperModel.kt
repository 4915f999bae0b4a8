package com.application.koinbazar.model

/** One swipe page: a drawable, a title and a description. */
data class SwiperModel(val image: Int, val tittle: String, val des: String)
