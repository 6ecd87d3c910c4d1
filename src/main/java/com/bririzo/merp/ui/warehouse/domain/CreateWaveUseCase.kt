/*
 * Creates a wave batch transfer from the given stock pickings and reports progress as a UiState
 * flow: Loading first, then Success carrying the new record id, or Error. The record it sends
 * links every picking through its picking_ids field. Once the wave is created, pack operations are
 * recomputed for each picking.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateWaveUseCase(
    private val repository: BatchTransferRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync,
) {
    operator fun invoke(items: List<StockPicking>, isCluster: Boolean): Flow<UiState<ErpId>> = flow {
        emit(UiState.Loading())
        // Each picking adds one link operation, plus one note-update operation in cluster mode, so
        // three pickings give three entries normally and six when isCluster is true.
        val picking = items.flatMap { sp ->
            var ops: List<Any> = listOf(OE2ManyLinkOperation(sp.id))
            if (isCluster) {
                val id = sp.id
                ops += OE2ManyUpdateOperation(id, StockPicking(ErpRecord()).apply { put("note", "cluster picking was created") })
            }

            ops
        }
        val state = ErpRecord()
        state.put("state", StockPickingState.DRAFT.value)
        state.put("user_id", ErpService.getInstance().session.userId)
        state.put("picking_ids", picking)

        // company_id is sent only when the service reports isV13.
        if (ErpService.getInstance().isV13) state.put("company_id", ErpService.getInstance().session.companyId)

        emit(when (val result = repository.createWave(state)) {
            is Try.Success -> {
                val id = result.value
                // Recompute calls run only after createWave succeeds, one per picking in input
                // order.
                val operations = items.map { warehouseServiceAsync.recomputePackOperations(it.id) }
                // unzip merges the per-picking results, and an Error from it yields UiState.Error
                // even though the wave id was already returned.
                when (operations.unzip()) {
                    is Try.Success -> UiState.Success(id)
                    is Try.Error -> UiState.Error()
                }
            }
            is Try.Error -> UiState.Error()
        })
    }
}
