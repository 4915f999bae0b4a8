package com.application.koinbazar.controller

/** Told which market tab is selected. */
interface TabInterface {
    fun getTabPosition(position: Int)
}
