/*
 * Receives each StockPicking emitted by the picking flow and passes it to the fragment, first
 * through updateUI and then through updateCardPickingData.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.FlowCollector

internal class PickingUiCollector(
    private val fragment: StockPickingDetailsFragment
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        fragment.updateUI(value)
        fragment.updateCardPickingData(value)
    }
}
