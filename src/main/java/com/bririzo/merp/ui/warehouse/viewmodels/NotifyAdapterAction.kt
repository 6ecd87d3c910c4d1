/*
 * Asks the packing screen to refresh its adapter by emitting NotifyAdapter on the view model's
 * action stream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

internal class NotifyAdapterAction(
    private val viewModel: PackingProcessingViewModel,
) {
    suspend fun run() {
        viewModel._packingProcessingScreenAction.emit(PackingProcessingScreenAction.NotifyAdapter)
    }
}
