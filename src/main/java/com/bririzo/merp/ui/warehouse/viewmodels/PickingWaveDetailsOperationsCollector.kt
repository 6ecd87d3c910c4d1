/*
 * Adapts a collector of transfer-item lists so it can take picking-wave item states, passing on
 * only the operations still to pick.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class PickingWaveDetailsOperationsCollector(
    private val collector: FlowCollector<UiState<List<TransferOperationItem>?>>
) : FlowCollector<UiState<PickingWaveOperationItems>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: UiState<PickingWaveOperationItems>) {
        // A Success is rebuilt around operationsToPick; any other state is forwarded as the same
        // object under an unchecked cast to the list type.
        collector.emit(
            if (value is UiState.Success) UiState.Success(value.value.operationsToPick)
            else value as UiState<List<TransferOperationItem>?>
        )
    }
}
