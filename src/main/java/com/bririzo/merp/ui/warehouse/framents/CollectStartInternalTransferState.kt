/*
 * Forwards the view model's internal-transfer start states to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun InfoFragment.collectStartInternalTransferState() {
    viewModel.startInternalTransferState.collect(StartInternalTransferCollector(this))
}
