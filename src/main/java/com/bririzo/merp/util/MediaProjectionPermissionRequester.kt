/*
 * Asks the user for screen capture permission from a fragment and passes the outcome to the result
 * router, which calls the granted or denied callback and shows a cancellation toast on denial.
 */
package com.bririzo.merp.util

import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.bririzo.merp.R

class MediaProjectionPermissionRequester(
    private val fragment: Fragment,
    private val onGranted: (resultCode: Int, data: Intent) -> Unit,
    private val onDenied: () -> Unit
) {
    /**
     * Registration happens as the object is built, so the requester must be created before the
     * fragment is started, as the Activity Result API requires.
     */
    private val launcher: ActivityResultLauncher<Intent> = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        MediaProjectionResultRouter.route(
            resultCode = result.resultCode,
            data = result.data,
            onGranted = onGranted,
            onDenied = onDenied,
            onShowCancelledToast = ::showCancelledToast
        )
    }

    fun request() {
        val projectionManager =
            fragment.requireContext().getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The system consent screen comes from the projection manager's capture intent.
        launcher.launch(projectionManager.createScreenCaptureIntent())
    }

    private fun showCancelledToast() {
        Toast.makeText(
            fragment.requireContext(),
            R.string.recording_cancelled_text_only,
            Toast.LENGTH_LONG
        ).show()
    }
}
