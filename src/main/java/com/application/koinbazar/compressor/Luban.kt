package com.application.koinbazar.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks a photo before upload: the picture is scaled down by powers of two until its longer side
 * fits the gear's limit and is written as JPEG into the app's cache. Gear 1 ([FIRST_GEAR]) makes
 * small files (longer side up to 1280 px, quality 60); gear 3 ([THIRD_GEAR]) keeps more detail
 * (up to 1920 px, quality 80). A file that is not a picture is handed back unchanged.
 * onStart is called at once; onSuccess or onError on the main thread when the work is done.
 */
class Luban private constructor(private val context: Context, private val file: File) {

    private var gear = THIRD_GEAR

    fun putGear(gear: Int): Luban {
        this.gear = gear
        return this
    }

    fun launch(listener: OnCompressListener) {
        listener.onStart()
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val out = compressFile()
                main.post { listener.onSuccess(out) }
            } catch (e: Throwable) {
                main.post { listener.onError(e) }
            }
        }.start()
    }

    private fun compressFile(): File {
        if (!file.exists()) throw IllegalArgumentException("No such file: $file")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return file
        val limit = if (gear == FIRST_GEAR) 1280 else 1920
        val quality = if (gear == FIRST_GEAR) 60 else 80
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > limit) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return file
        val dir = File(context.cacheDir, "luban").apply { mkdirs() }
        val out = File(dir, System.currentTimeMillis().toString() + "_" + file.nameWithoutExtension + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        const val FIRST_GEAR = 1
        const val THIRD_GEAR = 3

        fun compress(context: Context, file: File): Luban = Luban(context, file)
    }
}
