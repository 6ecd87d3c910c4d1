/*
 * Refreshes the picking that a chosen pack operation belongs to, then passes that one operation,
 * with the result's record and weight, to the shared pack-operation processing.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.ProcessProductResult
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.update

internal suspend fun WarehouseTransferViewModel.processProductPicking(
    packOperation: PackOperation,
    processProductResult: ProcessProductResult.ToChoosePackOperation
) {
    getPickingUseCase(packOperation.picking.key)
        .collectUseCaseResult { statePicking: StockPicking ->
            _picking.value = statePicking
            // A lot already on the operation counts as confirmed, and the flag is set before
            // processing runs.
            if (packOperation.lot != null) {
                _confirmState.update { it.copy(isLotConfirmed = true) }
            }
            processPackOperations(
                packOperations = listOf(packOperation),
                record = processProductResult.record,
                weight = processProductResult.weight
            )
        }
}
