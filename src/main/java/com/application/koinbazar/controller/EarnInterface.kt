package com.application.koinbazar.controller

/** Lets the exit-earning sheet tell the active and closed earn history lists to reload after an exit. */
interface EarnInterface {
    fun updateUi(id: String)
}
