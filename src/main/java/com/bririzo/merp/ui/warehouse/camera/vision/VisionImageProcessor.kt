/*
 * Base class for camera frame analysis. processImageProxy converts each ImageProxy to a bitmap and
 * hands it to the subclass's processInputImage. Non-null results reach the listener through a
 * sampled main-thread executor. Each frame is closed when its task completes, or at once if
 * conversion or submission throws. After stop(), incoming frames are closed without being
 * processed.
 */
package com.bririzo.merp.ui.warehouse.camera.vision

import android.content.Context
import android.graphics.Bitmap

import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.MlKitException
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.SampledExecutor

/** Base class that processes camera images with a vision detector and reports the results. */
abstract class VisionImageProcessor<T>(
    context: Context,
    private val processResultListener: ProcessResultListener<T>
) {

    private val executor = SampledExecutor(ContextCompat.getMainExecutor(context), sampleMillis = 100)
    private var isStopped: Boolean = false

    /** Processes the images  */
    abstract fun processInputImage(bitmap: Bitmap, rotation: Int): Task<T>

    open fun onFailure(e: Exception) {
        Logger.e(TAG, "failure", e)
    }

    open fun stop() {
        isStopped = true
        executor.pause()
    }

    fun processImageProxy(image: ImageProxy) {
        if (isStopped) {
            image.close()
            return
        }

        try {
            val bitmap = image.toBitmap()
            Logger.d(TAG, "processing input image ${image.width}x${image.height}")
            // Width and height are copied now because the success callback may run after the
            // complete listener has closed the image.
            val imageWidth = image.width
            val imageHeight = image.height
            processInputImage(bitmap, image.imageInfo.rotationDegrees)
                .addOnSuccessListener(executor) { result ->
                    if (result != null) {
                        // Null results, such as a failed pass in a subclass that turns failures
                        // into null, never reach the listener.
                        processResultListener.onResult(result, imageWidth, imageHeight)
                    }
                }
                .addOnFailureListener { e -> onFailure(e) }
                .addOnCompleteListener { image.close() }
        } catch (e: Exception) {
            image.close()
            onFailure(e)
        }
    }

    fun interface ProcessResultListener<T> {

        fun onResult(result: T, imageWidth: Int, imageHeight: Int)
    }
}
