/*
 * Decides whether the start action applies to a picking wave. It reads two loaded UI states
 * together with the view model's start flag and its processed pack operation ids.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState

internal class CanStartChecker(private val model: PickingWaveDetailsViewModel) {
    suspend operator fun invoke(
        itemsToPickState: UiState<PickingWaveOperationItems>,
        itemsToProcessState: UiState<PickingWaveStockPickingsData>
    ): Boolean {
        // If either state is not yet Success, the result is false. Otherwise all three checks must
        // hold, and the last one passes only if some pack operation item's id is missing from the
        // processed ids.
        return if (itemsToProcessState is UiState.Success && itemsToPickState is UiState.Success) {
            // Something is still left to pick, the wave is started and some pack operation is not yet processed here
            return itemsToPickState.value.operationsToPick.any {
                (it is TransferOperationItem.PackOperationItem && !it.packOperation.isProcessed) ||
                        (it is TransferOperationItem.PackageLevelItem && !it.packageLevel.isDone)
            } && (model._isStartWave.value) &&
                    itemsToPickState.value.operationsToPick.any {
                        it is TransferOperationItem.PackOperationItem &&
                                it.packOperation.id!! !in model.processedPackOperationIds
                    }
        } else false
    }
}
