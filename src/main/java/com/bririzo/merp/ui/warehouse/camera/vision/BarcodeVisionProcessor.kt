/*
 * Runs ML Kit barcode detection on each camera bitmap in every format. When the inverted-barcodes
 * preference is on and the first pass yields no barcode with a non-empty display value, it inverts
 * the bitmap on a dedicated single thread and scans the inverted copy. The resulting Task goes
 * back to the base class, which forwards non-null results to the listener. stop() first stops the
 * base class from taking frames, then shuts down the inversion thread and closes the scanner.
 */
package com.bririzo.merp.ui.warehouse.camera.vision

import android.content.Context
import android.graphics.Bitmap

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ShutdownExecutor
import com.bririzo.merp.util.invert

import java.util.concurrent.Executors

/**
 * A processor to run the barcode scanner.
 */
class BarcodeVisionProcessor(
    context: Context,
    processResultListener: VisionImageProcessor.ProcessResultListener<List<Barcode?>?>
) : VisionImageProcessor<List<Barcode?>?>(
    context, processResultListener
) {

    private val invertExecutor = ShutdownExecutor(Executors.newSingleThreadExecutor())

    /**
     * Read once at construction, so a preference change only applies to a processor created
     * afterwards.
     */
    private val invertedBarcodesEnabled = ErpPreference.isInvertedBarcodesEnable(context)

    private val barcodeScanner: BarcodeScanner

    init {

        // Detect every supported barcode format
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
            .enableAllPotentialBarcodes()
            .build()
        barcodeScanner = BarcodeScanning.getClient(options)
    }

    override fun stop() {
        super.stop()
        invertExecutor.shutdown()
        barcodeScanner.close()
    }

    override fun processInputImage(
        bitmap: Bitmap,
        rotation: Int
    ): Task<List<Barcode?>?> {
        return barcodeScanner.process(bitmap, rotation).continueWithTask { task ->
            val originalBarcodes = task.takeIf { it.isSuccessful }?.result
            if (invertedBarcodesEnabled) {
                // A failed first pass leaves null here and counts as nothing detected, so it still
                // falls through to the inverted retry. Barcodes with empty or null display values
                // do not count either.
                val anyBarcodesDetected = originalBarcodes?.any { it?.displayValue.isNullOrEmpty().not() } ?: false
                if (anyBarcodesDetected) {
                    return@continueWithTask Tasks.forResult(originalBarcodes)
                }

                // Nothing readable found, retry on the color-inverted image
                return@continueWithTask invertBitmap(bitmap).onSuccessTask {
                    // The second pass's result replaces the first's, even when it finds nothing.
                    barcodeScanner.process(it, rotation)
                }
            } else {
                // A failed first pass turns into a successful null result, which the base class
                // then skips without calling the failure handler.
                Tasks.forResult(originalBarcodes)
            }
        }
    }

    /**
     * Completes the Task from the single inversion thread, so the pixel work stays off the thread
     * that called it.
     */
    private fun invertBitmap(bitmap: Bitmap): Task<Bitmap> {
        val taskCompletionSource = TaskCompletionSource<Bitmap>()
        invertExecutor.execute { taskCompletionSource.setResult(bitmap.invert()) }
        return taskCompletionSource.task
    }
}
