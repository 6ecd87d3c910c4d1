/*
 * Starts feeding the view model's quality-check data into a new QualityCheckDataCollector, which
 * redraws the dialog for each value.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

class QualityCheckDataLoader(
    private val dialog: QualityCheckDialog,
) {
    suspend fun load(scope: CoroutineScope) {
        // This suspends for as long as the flow runs. Cancelling the calling coroutine stops the
        // updates.
        dialog.viewModel.qualityCheckData
            .collect(
                QualityCheckDataCollector(
                    dialog,
                    scope,
                )
            )
    }
}
