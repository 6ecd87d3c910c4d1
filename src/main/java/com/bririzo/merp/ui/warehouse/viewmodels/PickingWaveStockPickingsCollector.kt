/*
 * Adapts a stream of picking ids that have pack operations into a stream of picking wave data. On
 * a success, every stock picking whose id appears in the list is flagged, and a copy of the wave
 * data holding those pickings is emitted downstream. Any other state is forwarded unchanged
 * through an unchecked cast.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class PickingWaveStockPickingsCollector(private val collector: FlowCollector<UiState<PickingWaveStockPickingsData>>, private val pickingWaveStockPickingsData: PickingWaveStockPickingsData): FlowCollector<UiState<List<ErpId>>> {

    override suspend fun emit(value: UiState<List<ErpId>>) {
        val state = when (value) {
            is UiState.Success -> {

                val operationIds = value.value

                // Flag every picking that has pack operations
                val stockPickings = pickingWaveStockPickingsData.stockPickings
                // This code only ever sets the flag to true; pickings missing from the list keep
                // whatever value they already had.
                for (picking in stockPickings) {
                    // contains scans the list, so the cost is pickings times ids, e.g. 50 pickings
                    // and 200 ids give up to 10,000 comparisons.
                    if (operationIds.contains(picking.id)) {
                        picking["pack_operation_exist"] = true
                    }
                }

                val pickingWaveStockPickingsData = pickingWaveStockPickingsData.copy(
                    stockPickings = stockPickings
                )

                UiState.Success(pickingWaveStockPickingsData)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                value as UiState<PickingWaveStockPickingsData>
            }
        }
        collector.emit(state)
    }
}
