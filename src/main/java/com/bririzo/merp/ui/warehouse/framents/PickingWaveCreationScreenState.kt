/*
 * Holds the picking wave creation screen's visibility, enabled and text-resource state as one
 * immutable value.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.annotation.StringRes

data class PickingWaveCreationScreenState(
    val scanButtonVisible: Boolean = false,
    val labelStatusVisible: Boolean = false,

    val startProcessWaveButtonVisible: Boolean = false,
    val startProcessWaveButtonEnabled: Boolean = false,

    val saveWaveButtonVisible: Boolean = false,
    val saveWaveButtonEnabled: Boolean = false,

    val btnSearchLocationVisible: Boolean = false,
    val btnSearchTransferVisible: Boolean = false,

    @StringRes val labelStatusText: Int? = null,

    @StringRes val toolbarTitle: Int? = null,
    @StringRes val toolbarSubtitle: Int? = null,
)
