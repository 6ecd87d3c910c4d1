/*
 * A camera scanner view that offers two ways to scan and a quantity menu. In one mode the embedded
 * camera scanner component is shown and reports scans to the listener itself. In regular mode the
 * decorated barcode view decodes continuously, and repeats of the same barcode are held back for
 * two seconds before reaching the same listener. start() opens whichever mode was last chosen and
 * stop() shuts both down. While regular mode is active, a lifecycle observer pauses and resumes
 * the decorated view. The increment and decrement buttons open menus that send quantity changes to
 * ControlsListener.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.transition.TransitionManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.CameraScannerQtyControlsComponentBinding
import com.bririzo.merp.ui.warehouse.camera.CameraPreviewComponentsHolder
import com.bririzo.merp.ui.warehouse.camera.ExpectedScanSearchResultFilter
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate
import com.bririzo.merp.util.toPx

class CameraScannerQtyControlsComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val binding: CameraScannerQtyControlsComponentBinding

    /**
     * Maps each barcode to the elapsedRealtime of its last report. It is cleared on stop() and on
     * entering regular mode, so a barcode seen earlier is reported at once after a switch.
     */
    private val barcodesWithTimestamps: HashMap<String, Long> = HashMap()

    private var btnIncrementExpanded = false
    private var btnDecrementExpanded = false
    /**
     * False means the camera scanner component is in use. start() reads this flag to reopen the
     * mode last picked with modeToggle.
     */
    private var isRegularMode = false
    private var isTorchOn = false
    /**
     * Records whether the observer was added. setCameraPreviewComponentsHolder needs this to move
     * the observer to the new lifecycle owner.
     */
    private var decoratedBarcodeViewBindToLifecycle = false

    private var cameraPreviewComponentsHolder: CameraPreviewComponentsHolder? = null

    private var scanListener: CameraScannerComponent.ScanListener? = null

    private var controlsListener: ControlsListener? = null

    /**
     * Resumes only what it paused itself: paused is set only when onPause found the camera open. A
     * view that was already closed therefore stays closed on resume.
     */
    private val decoratedBarcodeViewLifecycleObserver = object : DefaultLifecycleObserver {

        private var paused: Boolean = false

        override fun onResume(owner: LifecycleOwner) {
            if (paused) {
                if (binding.decoratedBarcodeView.barcodeView.isCameraClosed) {
                    binding.decoratedBarcodeView.resume()
                }
                paused = false
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            if (!binding.decoratedBarcodeView.barcodeView.isCameraClosed) {
                binding.decoratedBarcodeView.pause()
                paused = true
            }
        }
    }

    init {
        binding = CameraScannerQtyControlsComponentBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        binding.btnIncrement.setOnClickListener {
            toggleIncrementFab()
        }

        binding.btnDecrement.setOnClickListener {
            toggleDecrementFab()
        }

        binding.btnIncrement10.setOnClickListener {
            controlsListener?.onQtyChange(10)
        }

        binding.btnIncrement5.setOnClickListener {
            controlsListener?.onQtyChange(5)
        }

        binding.btnIncrement1.setOnClickListener {
            controlsListener?.onQtyChange(1)
        }

        binding.btnDecrement5.setOnClickListener {
            controlsListener?.onQtyChange(-5)
        }

        binding.btnDecrement1.setOnClickListener {
            controlsListener?.onQtyChange(-1)
        }

        binding.btnDecrementC.setOnClickListener {
            controlsListener?.onQtyClear()
        }

        // The flash toggle is shown only if some camera reports an available flash. A missing
        // CameraManager or an empty id list hides it.
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        val hasFlash = cameraManager?.cameraIdList?.any {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        } ?: false
        binding.flashToggle.visibility = if (hasFlash) VISIBLE else GONE
        binding.flashToggle.setOnClickListener {
            // The new torch state is the inverse of the toggle's selected state. It is sent to
            // both scanners, and arMode reapplies it, so the torch state carries across mode
            // switches.
            val isTorchOn = !it.isSelected
            this.isTorchOn = isTorchOn
            binding.flashToggle.isSelected = isTorchOn
            binding.cameraScannerComponent.enableTorch(isTorchOn)
            if (isTorchOn) {
                binding.decoratedBarcodeView.setTorchOn()
            } else {
                binding.decoratedBarcodeView.setTorchOff()
            }
        }

        // The tap hint stays visible only while the component reports at least one recognized
        // barcode.
        binding.cameraScannerComponent.setBarcodesRecognizeListener { recognized ->
            binding.labelTapBarcodeToScan.isVisible = recognized > 0
        }

        binding.modeToggle.setImageDrawable(TextDrawable(context.getString(R.string.scanner_mode_reg)))
        binding.modeToggle.setOnClickListener {
            // Selected means regular mode. The icon shows the other mode's label: while in regular
            // mode it reads scanner_mode_ar, which is the mode a tap switches to.
            val isRegularMode = !it.isSelected
            this.isRegularMode = isRegularMode
            binding.modeToggle.setImageDrawable(
                TextDrawable(
                    if (isRegularMode) {
                        context.getString(R.string.scanner_mode_ar)
                    } else {
                        context.getString(R.string.scanner_mode_reg)
                    }
                )
            )
            binding.modeToggle.isSelected = isRegularMode
            if (isRegularMode) {
                regularMode()
            } else {
                arMode()
            }
        }

        binding.decoratedBarcodeView.decodeContinuous { result ->
            result?.text?.trim()?.takeIf { it.isNotEmpty() }?.let { barcode ->
                // The same barcode is reported again only after 2 seconds
                val now = SystemClock.elapsedRealtime()
                // The timestamp is updated only when a barcode is reported. Example: a report at
                // 1000 ms, a repeat at 2500 ms (difference 1500, dropped), then another at 3100 ms
                // (difference 2100, reported). A barcode held in view is therefore reported about
                // every two seconds.
                val last = barcodesWithTimestamps[barcode]
                if (last == null || now - last > 2000) {
                    barcodesWithTimestamps[barcode] = now
                    scanListener?.onScan(barcode)
                }
            }
        }
        // Decoder options are passed as Intent extras, because initializeFromIntent reads its
        // settings from an Intent.
        binding.decoratedBarcodeView.initializeFromIntent(Intent().apply {
            putExtra("ASSUME_GS1", true)
            putExtra("SCAN_TYPE", 2)
        })
        (binding.decoratedBarcodeView.barcodeView as? RegularBarcodeView)?.apply {
            // Frame margins are given in dp and converted to pixels. They are applied only when
            // the barcode view is a RegularBarcodeView.
            frameRectMarginLeft = context.toPx(48f).toInt()
            frameRectMarginTop = context.toPx(8f).toInt()
            frameRectMarginRight = context.toPx(68f).toInt()
            frameRectMarginBottom = context.toPx(48f).toInt()
        }
    }

    /**
     * If the holder or its lifecycle owner is null, no observer is added, but the flag is still
     * set to true.
     */
    private fun bindDecoratedBarcodeViewToLifecycle() {
        cameraPreviewComponentsHolder?.lifecycleOwner?.lifecycle?.addObserver(decoratedBarcodeViewLifecycleObserver)
        decoratedBarcodeViewBindToLifecycle = true
    }

    private fun unbindDecoratedBarcodeViewFromLifecycle() {
        cameraPreviewComponentsHolder?.lifecycleOwner?.lifecycle?.removeObserver(decoratedBarcodeViewLifecycleObserver)
        decoratedBarcodeViewBindToLifecycle = false
    }

    /**
     * In regular mode onStart runs immediately, even though the decorated view resumes later in
     * hideCamera's callback. In the other mode onStart waits until showCamera's callback. Both
     * paths collapse the quantity menus.
     */
    fun start(onStart: Runnable) {
        if (isRegularMode) {
            regularMode()
            onStart.run()
        } else {
            arMode { onStart.run() }
        }
        toggleIncrementFab(expanded = false)
        toggleDecrementFab(expanded = false)
    }

    /**
     * The observer is unbound before pause(). Otherwise a later lifecycle onResume, with paused
     * still set from an earlier onPause, could restart the decorated view after stop.
     */
    fun stop() {
        binding.cameraScannerComponent.isVisible = false
        binding.cameraScannerComponent.enableTorch(false)
        binding.cameraScannerComponent.hideCamera()
        binding.decoratedBarcodeView.isVisible = false
        binding.decoratedBarcodeView.setTorchOff()
        isTorchOn = false
        unbindDecoratedBarcodeViewFromLifecycle()
        binding.decoratedBarcodeView.pause()
        binding.flashToggle.isSelected = false
        if (btnIncrementExpanded) {
            toggleIncrementFab(expanded = false)
        }
        if (btnDecrementExpanded) {
            toggleDecrementFab(expanded = false)
        }
        barcodesWithTimestamps.clear()
    }

    fun setCameraPreviewComponentsHolder(
        cameraPreviewComponentsHolder: CameraPreviewComponentsHolder
    ) {
        // When bound, the observer is removed from the old owner before the holder is replaced and
        // then added to the new one. When not bound, only the holder is stored, and regularMode
        // binds it later.
        if (decoratedBarcodeViewBindToLifecycle) {
            unbindDecoratedBarcodeViewFromLifecycle()
            this.cameraPreviewComponentsHolder = cameraPreviewComponentsHolder
            bindDecoratedBarcodeViewToLifecycle()
        } else {
            this.cameraPreviewComponentsHolder = cameraPreviewComponentsHolder
        }
        binding.cameraScannerComponent.setCameraPreviewComponentsHolder(
            cameraPreviewComponentsHolder
        )
    }

    fun setExpectedScanRecordsFilter(expectedScanSearchResultFilter: ExpectedScanSearchResultFilter?) {
        binding.cameraScannerComponent.expectedScanSearchResultFilter =
            expectedScanSearchResultFilter
    }

    fun setScanSearchRecordsConfig(config: ScanSearchRecordsConfig) {
        binding.cameraScannerComponent.scanSearchRecordsConfig = config
    }

    fun setScanListener(listener: CameraScannerComponent.ScanListener?) {
        this.scanListener = listener
        binding.cameraScannerComponent.setScanListener(listener)
    }

    fun setControlsListener(controlsListener: ControlsListener?) {
        this.controlsListener = controlsListener
    }

    fun setScanCacheGate(gate: ScanCacheGate) {
        binding.cameraScannerComponent.scanCacheGate = gate
    }

    /**
     * Returns whatever the camera scanner component's reset reports for this barcode.
     */
    fun resetScanSearchResult(barcode: String): Boolean {
        return binding.cameraScannerComponent.resetScanSearchResult(barcode)
    }

    /**
     * The decorated view resumes and binds to the lifecycle only inside hideCamera's callback.
     * This means it starts after the camera scanner component has finished hiding its camera.
     */
    private fun regularMode() {
        barcodesWithTimestamps.clear()
        binding.cameraScannerComponent.isVisible = false
        binding.labelTapBarcodeToScan.isVisible = false
        binding.decoratedBarcodeView.isVisible = true
        binding.cameraScannerComponent.hideCamera {
            binding.decoratedBarcodeView.resume()
            bindDecoratedBarcodeViewToLifecycle()
        }
    }

    /**
     * The decorated view is paused first. The visibility swap, the observer unbinding and the
     * torch state all wait for showCamera's callback, and onInit runs last.
     */
    private fun arMode(onInit: (() -> Unit)? = null) {
        if (!binding.decoratedBarcodeView.barcodeView.isCameraClosed) {
            binding.decoratedBarcodeView.pause()
        }
        binding.cameraScannerComponent.showCamera { _ ->
            unbindDecoratedBarcodeViewFromLifecycle()
            binding.labelTapBarcodeToScan.isVisible = false
            binding.decoratedBarcodeView.isVisible = false
            binding.cameraScannerComponent.isVisible = true
            binding.cameraScannerComponent.enableTorch(isTorchOn)
            onInit?.invoke()
        }
    }

    /**
     * Without an argument the menu toggles. Opening it disables btnDecrement, so only one quantity
     * menu can be open at a time.
     */
    private fun toggleIncrementFab(expanded: Boolean = !btnIncrementExpanded) {
        TransitionManager.beginDelayedTransition(binding.root)
        binding.incrementContainer.isVisible = expanded
        binding.incrementContainer.requestLayout()
        binding.btnDecrement.isEnabled = !expanded
        binding.btnIncrement.isSelected = expanded
        binding.btnIncrement10.isEnabled = expanded
        binding.btnIncrement5.isEnabled = expanded
        binding.btnIncrement1.isEnabled = expanded
        btnIncrementExpanded = expanded
    }

    private fun toggleDecrementFab(expanded: Boolean = !btnDecrementExpanded) {
        TransitionManager.beginDelayedTransition(binding.root)
        binding.decrementContainer.isVisible = expanded
        // verticalBias is the decrement button's y divided by the root height, for example 600 /
        // 1200 = 0.5. The step is skipped while the root has no height, which avoids division by
        // zero before layout.
        val rootHeight = binding.root.height
        if (rootHeight > 0) {
            // Align the decrement options vertically with the decrement button
            (binding.decrementContainer.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                verticalBias = binding.btnDecrement.y / rootHeight
            }
        }
        binding.decrementContainer.requestLayout()
        // Opening this menu disables btnIncrement, matching the rule in toggleIncrementFab.
        binding.btnIncrement.isEnabled = !expanded
        binding.btnDecrement.isSelected = expanded
        binding.btnDecrement5.isEnabled = expanded
        binding.btnDecrement1.isEnabled = expanded
        binding.btnDecrementC.isEnabled = expanded
        btnDecrementExpanded = expanded
    }

    /**
     * onQtyChange receives signed steps: +10, +5 or +1 from the increment menu, and -5 or -1 from
     * the decrement menu. Clearing the quantity uses onQtyClear instead.
     */
    interface ControlsListener {
        fun onQtyChange(diff: Int)

        fun onQtyClear()
    }
}
