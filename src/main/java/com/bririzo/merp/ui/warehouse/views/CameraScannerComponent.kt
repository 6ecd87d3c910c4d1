/*
 * A ConstraintLayout that runs the back camera through CameraX, passes each analysis frame to a
 * barcode vision processor, draws the recognized items on a graphic overlay and reports taps on
 * them. The caller must set a CameraPreviewComponentsHolder before showCamera, which gets the
 * camera provider once, then, after camera permission, binds a preview and an analysis use case to
 * the holder's lifecycle owner. Each frame's barcodes go through a CameraBarcodeItemProcessor that
 * is rebuilt on every bind from the current filter, records config and cache gate. Its lookup
 * state decides which ScanListener method a tap fires. hideCamera unbinds everything, drops that
 * processor and can wait for the camera to report CLOSED.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.common.util.concurrent.ListenableFuture
import com.bririzo.merp.databinding.CameraScannerComponentBinding
import com.bririzo.merp.ui.warehouse.camera.CameraBarcodeItemProcessor
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.camera.vision.BarcodeVisionProcessor
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.scan.cache.camera.ScanResultCacheProvider
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.UiState
import java.util.concurrent.ExecutionException

class CameraScannerComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Receives taps on overlay barcodes; the init block picks the method from the processor's
     * lookup state for the tapped barcode.
     */
    interface ScanListener {

        fun onScan(barcode: String)

        /**
         * @see onScan
         */
        fun onScanSearchResultEmpty(barcode: String)

        /**
         * @see onScan
         */
        fun onScanSearchResult(barcode: String, scanSearchResult: ScanSearchResult)

    }

    /**
     * Called from the frame callback in bindUseCases.
     */
    fun interface BarcodesRecognizeListener {

        /**
         * The count is the number of graphics submitted for that frame, so it can be 0 when
         * nothing was recognized.
         */
        fun onBarcodesRecognized(count: Int)

    }

    private val binding = CameraScannerComponentBinding.inflate(LayoutInflater.from(context), this, true)
    private val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
    /**
     * Lazy, so getInstance runs only when showCamera first needs a provider; after it resolves,
     * the provider is kept in cameraProvider and the future is not consulted again.
     */
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy {
        ProcessCameraProvider.getInstance(context)
    }

    private var barcodeVisionProcessor: BarcodeVisionProcessor? = null
    private var barcodesRecognizeListener: BarcodesRecognizeListener? = null
    private var scanListener: ScanListener? = null

    /**
     * Set to true on each bind, so the first analysis frame afterwards sizes the overlay; later
     * frames skip that step.
     */
    private var needUpdateGraphicOverlayImageSourceInfo = false
    private var cameraPreviewComponentsHolder: CameraPreviewComponentsHolder? = null
    private var cameraBarcodeItemProcessor: CameraBarcodeItemProcessor? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * The setter also updates the live processor; a processor built later in bindUseCases reads
     * this field, so the value carries across rebinds.
     */
    var expectedScanSearchResultFilter: ExpectedScanSearchResultFilter? = null
        set(value) {
            field = value
            cameraBarcodeItemProcessor?.expectedScanSearchResultFilter = value
        }

    var scanSearchRecordsConfig: ScanSearchRecordsConfig = ScanSearchRecordsConfig()
        set(value) {
            field = value
            cameraBarcodeItemProcessor?.scanSearchRecordsConfig = value
        }

    /**
     * Unlike the two properties above, this has no forwarding setter, so a new gate only takes
     * effect at the next bind.
     */
    var scanCacheGate: ScanCacheGate = ScanCacheGate.DISABLED

    init {
        binding.graphicOverlay.setOnGraphicItemTouchListener { graphic ->
            val scanListener = scanListener ?: return@setOnGraphicItemTouchListener
            // Only BarcodeGraphic items with a non-empty barcode are reported; other graphics and
            // blank codes are ignored.
            val barcode = (graphic as? BarcodeGraphic)?.barcodeItem?.barcode?.takeIf { it.isNotEmpty() } ?: return@setOnGraphicItemTouchListener

            // Success gives the found record, Error counts as no result, and Loading or no
            // processor (camera hidden) falls back to the plain onScan.
            when (val state = cameraBarcodeItemProcessor?.getScanSearchResult(barcode)) {
                is UiState.Success -> scanListener.onScanSearchResult(barcode, state.value)
                is UiState.Error -> scanListener.onScanSearchResultEmpty(barcode)
                is UiState.Loading -> scanListener.onScan(barcode)
                null -> scanListener.onScan(barcode)
            }
        }
    }

    fun setBarcodesRecognizeListener(barcodesRecognizeListener: BarcodesRecognizeListener?) {
        this.barcodesRecognizeListener = barcodesRecognizeListener
    }

    fun setScanListener(scanListener: ScanListener?) {
        this.scanListener = scanListener
    }

    fun setCameraPreviewComponentsHolder(cameraPreviewComponentsHolder: CameraPreviewComponentsHolder) {
        this.cameraPreviewComponentsHolder = cameraPreviewComponentsHolder
    }

    /**
     * Returns without doing anything if no holder was set, so onCameraStarted is never called in
     * that case.
     */
    fun showCamera(onCameraStarted: (CameraInfo) -> Unit) {
        val cameraPreviewComponentsHolder = cameraPreviewComponentsHolder ?: return

        // A provider cached by an earlier call is reused at once, skipping the future.
        cameraProvider?.let { provider ->
            bindUseCases(provider, cameraPreviewComponentsHolder, onCameraStarted)
            return
        }

        // The listener runs on the main thread; if the future failed, the exceptions are
        // swallowed, the camera stays off and onCameraStarted is not called.
        cameraProviderFuture.addListener({
            try {
                val provider = cameraProviderFuture.get() ?: return@addListener
                cameraProvider = provider
                bindUseCases(provider, cameraPreviewComponentsHolder, onCameraStarted)
            } catch (e: ExecutionException) {
                // Provider unavailable; the camera is not started
            } catch (e: InterruptedException) {
                // Provider unavailable; the camera is not started
            }
        }, ContextCompat.getMainExecutor(context))
    }

    private fun bindUseCases(
        cameraProvider: ProcessCameraProvider,
        cameraPreviewComponentsHolder: CameraPreviewComponentsHolder,
        onSuccess: (CameraInfo) -> Unit
    ) {
        // Binding, and so onSuccess, happens only once the permission provider runs this action.
        cameraPreviewComponentsHolder.cameraPermissionProvider.requestCameraPermissionForAction {
            cameraProvider.unbindAll()

            val previewUseCase = Preview.Builder()
                .build()
                .also {
                    it.setSurfaceProvider(binding.previewView.surfaceProvider)
                }


            imageAnalysis?.let {
                cameraProvider.unbind(it)
            }
            // The previous vision processor is stopped before it is replaced below, so two
            // processors never share the analyzer.
            barcodeVisionProcessor?.let {
                it.stop()
            }

            // The processor uses the holder's lifecycle scope and takes the GS1 preference as read
            // at bind time.
            cameraBarcodeItemProcessor = CameraBarcodeItemProcessor(
                scope = cameraPreviewComponentsHolder.lifecycleOwner.lifecycleScope,
                gs1Enabled = ErpPreference.isGS1Enable(context),
                expectedScanSearchResultFilter = expectedScanSearchResultFilter,
                scanSearchRecordsConfig = scanSearchRecordsConfig,
                getScanSearchResultUseCase = ScanResultCacheProvider.useCase(scanCacheGate)
            )
            // Nulls are dropped from the frame's barcode list; if hideCamera has already cleared
            // the processor, the frame's result is discarded without touching the overlay.
            val barcodeScanningVisionProcessor = BarcodeVisionProcessor(context) { barcodes, width, height ->
                val barcodeItems = cameraBarcodeItemProcessor?.processBarcodes(barcodes.orEmpty().filterNotNull(), width, height) ?: return@BarcodeVisionProcessor
                val barcodeGraphics = barcodeItems.map { BarcodeGraphic(binding.graphicOverlay, it) }
                binding.graphicOverlay.submitGraphics(barcodeGraphics)
                barcodesRecognizeListener?.onBarcodesRecognized(barcodeGraphics.size)
            }
            barcodeVisionProcessor = barcodeScanningVisionProcessor

            val resolutionSelector = ResolutionSelector.Builder()
                .setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY)
                .build()
            // HIGHEST_AVAILABLE_STRATEGY asks CameraX for the largest analysis resolution the
            // camera offers.
            val imageAnalysis = ImageAnalysis.Builder()
                .setResolutionSelector(resolutionSelector)
                .build()
            needUpdateGraphicOverlayImageSourceInfo = true
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context)) { imageProxy ->
                if (needUpdateGraphicOverlayImageSourceInfo) {
                    // The overlay needs the image size as displayed: a 1280×720 frame with
                    // rotation 90 is set as 720×1280, while at 0 or 180 it stays 1280×720.
                    if (imageProxy.imageInfo.rotationDegrees == 0 || imageProxy.imageInfo.rotationDegrees == 180) {
                        binding.graphicOverlay.setImageSourceInfo(imageProxy.width, imageProxy.height)
                    } else {
                        binding.graphicOverlay.setImageSourceInfo(imageProxy.height, imageProxy.width)
                    }
                    needUpdateGraphicOverlayImageSourceInfo = false
                }
                // Frames are handed to whichever vision processor is current.
                barcodeVisionProcessor?.processImageProxy(imageProxy)
            }

            // The preview and analysis use cases are bound together to the holder's lifecycle
            // owner.
            camera = cameraProvider.bindToLifecycle(cameraPreviewComponentsHolder.lifecycleOwner, cameraSelector, previewUseCase, imageAnalysis)

            // Kept so the next bind can unbind this analysis use case.
            this.imageAnalysis = imageAnalysis

            val cameraInfo = camera?.cameraInfo!!
            onSuccess.invoke(cameraInfo)
        }
    }

    /**
     * Safe to call when the camera was never shown.
     */
    fun hideCamera(onClosed: (() -> Unit)? = null) {
        cameraProvider?.unbindAll()
        barcodeVisionProcessor?.stop()
        cameraBarcodeItemProcessor?.clear()
        cameraBarcodeItemProcessor = null
        // With no bound camera there is nothing to wait for, so onClosed runs right away.
        val camera = camera ?: run {
            onClosed?.invoke()
            return
        }

        // Cleared before waiting, so enableTorch becomes a no-op at once.
        this.camera = null
        if (onClosed != null) {
            // If the camera already reports CLOSED the callback runs now; otherwise an observer
            // waits for CLOSED, fires once and removes itself. With no holder set, onClosed is not
            // called on this path.
            if (camera.cameraInfo.cameraState.value?.type == CameraState.Type.CLOSED) {
                onClosed.invoke()
            } else {
                cameraPreviewComponentsHolder?.lifecycleOwner?.let {
                    camera.cameraInfo.cameraState.observe(it, object : Observer<CameraState> {
                        override fun onChanged(value: CameraState) {
                            if (value.type == CameraState.Type.CLOSED) {
                                onClosed.invoke()
                                camera.cameraInfo.cameraState.removeObserver(this)
                            }
                        }
                    })
                }
            }
        }
    }

    fun enableTorch(torch: Boolean) {
        // Does nothing when no camera is bound.
        camera?.cameraControl?.enableTorch(torch)
    }

    /**
     * Returns false when no processor exists, as after hideCamera or before the first bind.
     */
    fun resetScanSearchResult(barcode: String): Boolean = cameraBarcodeItemProcessor?.resetScanSearchResult(barcode) ?: false

}
