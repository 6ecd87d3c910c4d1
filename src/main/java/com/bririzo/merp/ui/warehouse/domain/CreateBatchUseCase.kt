/*
 * Creates a draft batch (wave) transfer from the chosen pickings and reports progress as a flow of
 * UI states. It emits Loading first, builds link and update commands for each picking, and sends
 * them in one create call through the repository. Once creation succeeds, it recomputes pack
 * operations for those pickings concurrently. It then emits the outcome as Success with the batch
 * id or as a bare Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListItem
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateBatchUseCase(private val repository: BatchTransferRepository,
                         private val warehouseServiceAsync: WarehouseServiceAsync) {
    operator fun invoke(items: List<CreateWaveListItem.CreateBatchPickingItem>): Flow<UiState<ErpId>> = flow {
        emit(UiState.Loading())
        // Each picking paired with updates that point its pack lines at the item's location
        val batches = items.mapNotNull { item ->
            val stockPicking = item.stockPicking ?: return@mapNotNull null
            // A null pack operation list counts as empty, and null entries are skipped.
            val packLineCommands = (stockPicking.packOperations ?: emptyList()).filterNotNull().map {
                OE2ManyUpdateOperation(it, ErpRecord().apply {
                    put("location_dest_id", item.location.id)
                })
            }
            return@mapNotNull stockPicking.id to packLineCommands
        }

        // Each picking adds two commands, a link and then an update, so two pickings give four
        // entries.
        val batchValues = batches.flatMap {
            listOf(OE2ManyLinkOperation(it.first),
                    OE2ManyUpdateOperation(it.first, ErpRecord().apply {
                        put(StockPicking.getLinesIDField(), it.second)
                        put("note", "cluster picking was created")
                    }))
        }

        val values = ErpRecord().apply {
            put("state", StockPickingState.DRAFT.value)
            put("user_id", ErpService.getInstance().session.userId)
            put("picking_ids", batchValues)
            // The company is sent only when the server reports V13.
            if (ErpService.getInstance().isV13) {
                put("company_id", ErpService.getInstance().session.companyId)
            }
        }
        // Pack operations are recomputed only if the wave was created, and the new wave id becomes
        // the value of the final Try.
        val result = repository.createWave(values).flatMap { batchId ->
            coroutineScope {
                val ids = items.mapNotNull { it.stockPicking?.id }
                // All recompute calls start at once and are awaited together before their Try
                // results are combined.
                val unzip = ids.map { async { warehouseServiceAsync.recomputePackOperations(it) } }
                        .awaitAll().unzip()
                unzip.map { batchId }
            }
        }
        // The error state drops the Try's error details.
        val state = when (result) {
            is Try.Success -> UiState.Success(result.value)
            is Try.Error -> UiState.Error()
        }
        emit(state)
    }
}
