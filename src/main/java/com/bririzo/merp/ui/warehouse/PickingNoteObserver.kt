/*
 * Collects the view model's picking note data into a PickingNoteCollector and suspends while the
 * flow runs.
 */
package com.bririzo.merp.ui.warehouse

class PickingNoteObserver(private val activity: StockPickingDetailsActivity) {

    suspend fun observe() {
        activity.viewModel.pickingNoteUiData.collect(PickingNoteCollector(activity))
    }
}
