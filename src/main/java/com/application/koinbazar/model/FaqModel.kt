package com.application.koinbazar.model

/** One question of the FAQ list with its HTML answer; sno is its number, shown as text before the question. */
class FaqModel(val questions: String, val answers: String, sno: Int) {
    val sno: String = sno.toString()
}
