/*
 * Bundles the permission provider and the lifecycle owner needed for a camera preview; from takes
 * both from one scanner fragment, which must implement CameraPermissionProvider and
 * LifecycleOwner, or a cast throws ClassCastException.
 */
package com.bririzo.merp.ui.warehouse.camera

import androidx.lifecycle.LifecycleOwner
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.util.CameraPermissionProvider

class CameraPreviewComponentsHolder(
    val cameraPermissionProvider: CameraPermissionProvider,
    val lifecycleOwner: LifecycleOwner,
) {

    companion object {

        @JvmStatic
        fun from(baseScannerFragment: BaseScannerFragment) =
            CameraPreviewComponentsHolder(
                cameraPermissionProvider = baseScannerFragment as CameraPermissionProvider,
                lifecycleOwner = baseScannerFragment as LifecycleOwner,
            )

    }

}
