/*
 * Sets the view model's picture from the image URI carried in an activity result.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.activity.result.ActivityResult
import com.bririzo.merp.util.toBitmap

internal suspend fun QualityCheckDialog.handlePickedPhoto(result: ActivityResult) {
    val imageUri = result.data?.data

    // A missing URI or a null decode skips setPicture, so the current picture stays.
    if(imageUri != null) {
        viewModel.setPicture(
            imageUri.toBitmap(
                requireContext(),
                1080,
                1080,
            ) ?: return
        )
    }
}
