/*
 * Collects the view model's one-off screen actions into a WriteRfidScreenActionCollector for this
 * fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

class WriteRfidScreenActionsObserver(
    private val fragment: WriteRfidTagsFragment,
) {
    suspend fun observe() {
        fragment.viewModel.writeRfidScreenAction.collect(WriteRfidScreenActionCollector(fragment))
    }
}
