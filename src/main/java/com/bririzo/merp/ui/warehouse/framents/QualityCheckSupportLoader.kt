/*
 * Suspends while collecting the type-support flow into a new QualityCheckSupportCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

class QualityCheckSupportLoader(private val dialog: QualityCheckDialog) {
    suspend fun load() {
        dialog.viewModel.qualityCheckTypeSupported.collect(QualityCheckSupportCollector(dialog))
    }
}
