package com.application.koinbazar.compressor

import java.io.File

/** Told when a Luban compression starts, and then of its result or failure. */
interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
