package co.belrabex.hyperkyc.hvsessionrecorder

internal fun HVBitmapToVideoEncoder.encodeTask() {
    try {
        // Only IllegalStateException is caught here; any other exception reaches the caller.
        encode()
    } catch (e: IllegalStateException) {
        // An encoding failure here is reported to the callback as low storage
        mCallback.onLowStorage()
    }
}
