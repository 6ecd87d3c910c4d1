/*
 * Exposes a flow that resets a pack operation's done quantity on the server, then reports the
 * outcome as a UiState. Loading is emitted first, then one of three updates is chosen from the
 * server version flags, and the repository's Try result is mapped to the final state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ResetQtyUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {
    fun invoke(packOperation: PackOperation): Flow<UiState<Boolean>> {
        return flow {
            emit(UiState.Loading())
            // isV17 only matters when isV11Only is false, because the isV11Only branch is checked
            // first.
            val isV17: Boolean = ErpService.getInstance().isV17
            val result: Try<*> = if (ErpService.getInstance().isV11Only()) {
                // Older servers: reset the move line through the parent stock move
                val moveLineRecord = ErpRecord().apply {
                    put(PackOperation.getFieldDoneQty(), 0)
                    // lot_id is set to false only when the operation has no lot, so an existing
                    // lot is kept.
                    if (ValueHelper.isEmpty(packOperation.lot)) put("lot_id", false)
                }
                // The reset is sent as a to-many update keyed by the pack operation id, nested
                // under the stock move's move_line_ids.
                val moveLineUpdateOperation = listOf(OE2ManyUpdateOperation(packOperation.id, moveLineRecord))
                val record = ErpRecord().apply {
                    put("move_line_ids", moveLineUpdateOperation)
                }
                warehouseTransferRepository.updateStockMove(packOperation.moveId.key, record)
            } else {
                if (isV17) {
                    // On this branch the quantity field is not touched, and only the move's picked
                    // flag is cleared.
                    val record = ErpRecord().apply { put("picked", false) }
                    warehouseTransferRepository.updateStockMove(packOperation.moveId.key, record)
                } else {
                    val record = ErpRecord().apply {
                        put(PackOperation.getFieldDoneQty(), 0)
                        if (ValueHelper.isEmpty(packOperation.lot)) put("lot_id", false)
                    }
                    warehouseTransferRepository.updatePackOperation(packOperation.id, record)
                }
            }
            // A success payload is cast to Boolean, and an error becomes a UiState.Error with no
            // details.
            emit(
                when (result) {
                    is Try.Success -> UiState.Success(result.value as Boolean)
                    is Try.Error -> UiState.Error()
                }
            )
        }.withTraceUiState("ResetQtyUseCase.invoke")
    }
}
