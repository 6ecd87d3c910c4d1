/*
 * Invoking this action emits a new ExpectedBarcodeScan event, built with its default arguments, on
 * the view model's stream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.StockPickingEvent

class OpenItemByCodeScanAction(private val viewModel: StockPickingDetailsViewModel) {
    suspend operator fun invoke() {
        viewModel._stockPickingEvent.emit(
            StockPickingEvent.ExpectedBarcodeScan()
        )
    }
}
