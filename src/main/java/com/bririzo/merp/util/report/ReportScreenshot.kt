package com.bririzo.merp.util.report

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.View
import android.view.Window
import com.bririzo.merp.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Captures the current Activity's window into a PNG file.
 *
 * API 26+ uses [PixelCopy], which copies the window surface — it is async,
 * delivered on a worker [HandlerThread] and bridged back with
 * [suspendCancellableCoroutine]. The [Bitmap] is created on the main thread;
 * `compress()` runs on [Dispatchers.IO]. A PixelCopy request is bounded by a
 * 2s timeout, after which the view is drawn in software instead.
 */
object ReportScreenshot {

    private const val TAG = "ReportScreenshot"
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value.
     */
    private const val PNG_QUALITY = 100
    private const val PIXEL_COPY_TIMEOUT_MS = 2000L

    /**
     * Capture [activity]'s window to [outFile] as a PNG. Returns `true` on a
     * written file, `false` when rendering or writing fails.
     */
    suspend fun capture(activity: Activity, outFile: File): Boolean {
        // The view is read and drawn on the main thread. Only PNG encoding and file I/O move to
        // the IO dispatcher.
        val bitmap = withContext(Dispatchers.Main) {
            try {
                renderToBitmap(activity)
            } catch (e: RuntimeException) {
                Logger.e(TAG, "Screenshot render failed", e)
                null
            }
        } ?: return false

        return withContext(Dispatchers.IO) {
            try {
                FileOutputStream(outFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out)
                }
                true
            } catch (e: IOException) {
                Logger.e(TAG, "Failed to write screenshot", e)
                false
            } finally {
                // Recycled even when writing fails, because the bitmap is never used after this
                // block.
                bitmap.recycle()
            }
        }
    }

    /**
     * Render the window's decor view to [outFile] as a PNG with a software
     * [Canvas], synchronously, for crash-time capture; live capture uses
     * [capture]. Returns `false` on any failure.
     */
    fun captureSoftware(activity: Activity, outFile: File): Boolean = runCatching {
        // These returns leave captureSoftware directly with false, because the runCatching lambda
        // is inline.
        val decor = activity.window?.decorView ?: return false
        val width = decor.width
        val height = decor.height
        // Bitmap.createBitmap rejects zero or negative sizes, so such views are refused first.
        if (width <= 0 || height <= 0) return false

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            decor.draw(Canvas(bitmap))
            FileOutputStream(outFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out)
            }
        } finally {
            bitmap.recycle()
        }
        true
    }.getOrElse {
        Logger.e(TAG, "Crash-time screenshot failed", it)
        false
    }

    /** Main-thread: choose the best copy path for the API level; null if unmeasurable. */
    private suspend fun renderToBitmap(activity: Activity): Bitmap? {
        val decor = activity.window?.decorView
        if (decor == null || decor.width <= 0 || decor.height <= 0) {
            Logger.w(TAG, "No drawable decor view; skipping screenshot")
            return null
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×2400 window needs about 10.4 MB.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val window = activity.window

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && window != null) {
            // A timeout yields null, so null and false both fall back to a software draw into the
            // same bitmap.
            val copied = withTimeoutOrNull(PIXEL_COPY_TIMEOUT_MS.milliseconds) { requestPixelCopy(window, bitmap) }
            if (copied == true) {
                bitmap
            } else {
                Logger.w(TAG, "PixelCopy did not succeed; falling back to view draw")
                drawFallback(decor, bitmap)
            }
        } else {
            drawFallback(decor, bitmap)
        }
    }

    /**
     * Fire a [PixelCopy] request on a background [HandlerThread] and resume with
     * `true` on success (`PixelCopy.SUCCESS`). Resumes `false` if the request
     * cannot be issued. Cancellation quits the thread.
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.O)
    private suspend fun requestPixelCopy(window: Window, bitmap: Bitmap): Boolean =
        suspendCancellableCoroutine { cont ->
            val thread = HandlerThread("ReportScreenshot-PixelCopy").apply { start() }
            // Quits the worker thread when the timeout cancels the wait, so the thread does not
            // outlive the request.
            cont.invokeOnCancellation { thread.quitSafely() }
            runCatching {
                PixelCopy.request(
                    window,
                    bitmap,
                    PixelCopy.OnPixelCopyFinishedListener { result ->
                        thread.quitSafely()
                        // The 2s timeout may already have cancelled the coroutine, so a late
                        // PixelCopy result is dropped rather than resumed.
                        if (cont.isActive) cont.resume(result == PixelCopy.SUCCESS)
                    },
                    Handler(thread.looper)
                )
            }.onFailure {
                thread.quitSafely()
                if (cont.isActive) cont.resume(false)
            }
        }

    /** Best-effort fallback: render the decor view tree onto the bitmap. */
    private fun drawFallback(decor: View, bitmap: Bitmap): Bitmap {
        decor.draw(Canvas(bitmap))
        return bitmap
    }
}
