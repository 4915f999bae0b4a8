package com.application.koinbazar.model

/** The market tab just selected (posted on KBus): its position and title. */
data class TabModel(val pos: Int, val name: String)
