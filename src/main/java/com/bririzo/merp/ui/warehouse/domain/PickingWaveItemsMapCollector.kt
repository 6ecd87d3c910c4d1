package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.groupTransferOperationItemsToEntirePackagesOdoo19
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector that, when requested on Odoo 19 and higher, groups the operation items of a successful
 * state into entire packages. Any other state is passed on unchanged.
 */
class PickingWaveItemsMapCollector<T>(
    private val collector: FlowCollector<UiState<PickingWaveOperationItems>>,
    private val isShowEntirePackages: Boolean
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T lets this collect a flow of nullable items; each value is read as a UiState of
        // PickingWaveOperationItems.
        val state = value as UiState<PickingWaveOperationItems>
        val data = if (state is UiState.Success) {
            state.value.let {
                // The version is only checked when entire packages are requested, and again on
                // every emitted state.
                val operationToPick = if (isShowEntirePackages && ErpService.getInstance().isV19andHigher) {
                    // Positional arguments replace the first two constructor fields; other fields
                    // are kept.
                    it.copy(
                        it.operationsToPick.groupTransferOperationItemsToEntirePackagesOdoo19(),
                        it.completeOperations.groupTransferOperationItemsToEntirePackagesOdoo19()
                    )
                } else it
                UiState.Success(operationToPick)
            }
        } else state
        collector.emit(data)
    }
}
