package com.application.koinbazar.controller

/** Implemented by the activity hosting the earn screens, called when one of them closes itself. */
interface OnFragmentCloseListener {
    fun onFragmentClose()
}
