package com.bririzo.merp.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Decodes the picture behind this uri, scaled down to fit [maxWidth] x [maxHeight]; null when it
 * cannot be read.
 */
suspend fun Uri.toBitmap(context: Context, maxWidth: Int, maxHeight: Int): Bitmap? = withContext(Dispatchers.IO) {
    runCatching {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(this@toBitmap)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = resolver.openInputStream(this@toBitmap)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return@runCatching null
        val scale = min(1f, min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height))
        if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true)
        } else {
            bitmap
        }
    }.getOrNull()
}

/**
 * Null when the bytes are no picture.
 */
fun ByteArray.toBitmap(): Bitmap? = BitmapFactory.decodeByteArray(this, 0, size)

/**
 * A copy with every colour inverted and alpha kept, so light codes on dark ground read as usual.
 */
fun Bitmap.invert(): Bitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    for (i in pixels.indices) {
        pixels[i] = pixels[i] xor 0x00FFFFFF
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}

/**
 * Scaled down, keeping its proportions, until its pixels take at most [maxBytes].
 */
fun Bitmap.scaleToMaxBytes(maxBytes: Long): Bitmap {
    if (byteCount <= maxBytes) return this
    val scale = sqrt(maxBytes.toDouble() / byteCount)
    return Bitmap.createScaledBitmap(this, max(1, (width * scale).toInt()), max(1, (height * scale).toInt()), true)
}

/**
 * The picture as PNG in Base64; null when it cannot be compressed.
 */
fun Bitmap.toBase64(): String? {
    val output = ByteArrayOutputStream()
    if (!compress(Bitmap.CompressFormat.PNG, 100, output)) return null
    return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}
