/*
 * Stores a taken photo's decoded bitmap as the view model's picture; a null decode returns early
 * without changing it.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.net.Uri
import com.bririzo.merp.util.toBitmap

internal suspend fun QualityCheckDialog.handleTakenPhoto(uri: Uri) {
    viewModel.setPicture(
        uri.toBitmap(
            requireContext(),
            1080,
            1080
        ) ?: return
    )
}
