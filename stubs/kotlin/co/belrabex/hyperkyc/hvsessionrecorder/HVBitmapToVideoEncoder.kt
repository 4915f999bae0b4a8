// Stand-in for the HyperKYC SDK core (co.belrabex.hyperkyc), which can't be had: the session
// recorder's encoder. The stand-in records no video, so encode() only checks there is room
// for it and otherwise fails the way the real encoder does on a full disk.
package co.belrabex.hyperkyc.hvsessionrecorder

import java.io.File

class HVBitmapToVideoEncoder(val outputFile: File, val mCallback: Callback) {
    interface Callback {
        fun onLowStorage()
    }

    fun encode() {
        val dir = outputFile.absoluteFile.parentFile ?: throw IllegalStateException("no output folder")
        if (dir.usableSpace < MIN_FREE_BYTES) throw IllegalStateException("not enough storage")
        outputFile.createNewFile()
    }

    companion object {
        private const val MIN_FREE_BYTES = 10L * 1024 * 1024
    }
}
