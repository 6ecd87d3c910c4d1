/*
 * Marks pack operations as picked on a stock picking in one update call. invoke emits Loading and
 * turns the operations into one-to-many update operations keyed by id. It puts them under
 * move_line_ids in a record, sends that through the repository, and emits Success with the result
 * or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Use case for pick operation type and pack items.
 */
class ConfirmPackOperationsUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    operator fun invoke(
        pickingId: ErpId,
        destinationLocationId: ErpId?,
        packOperations: Iterable<PackOperation>
    ): Flow<UiState<Boolean>> = flow {
        emit(UiState.Loading)

        val operations = packOperations.toUpdateOperations(destinationLocationId)

        val updatePickingRecord = ErpRecord().apply {
            // Only the map's values are sent. The keys serve to merge entries, so a repeated id
            // keeps its last operation.
            put("move_line_ids", operations.values.toList())
        }

        val updateResult = warehouseTransferRepository.updateStockPicking(pickingId, updatePickingRecord)

        emit(
            updateResult
                .map<UiState<Boolean>> { UiState.Success(it) }
                .getOrElse { UiState.Error }
        )
    }

    fun Iterable<PackOperation>.toUpdateOperations(
        destinationLocationId: ErpId?
    ): Map<ErpId, OE2ManyUpdateOperation> {
        return fold(mutableMapOf<ErpId, OE2ManyUpdateOperation>()) { result, packItem ->
            val odoo11Items = packItem.packOperationsOdoo11

            // Items carrying nested Odoo 11 operations are not updated themselves. Their nested
            // operations are expanded recursively, using the same destination rule.
            if (!odoo11Items.isNullOrEmpty()) {
                result += odoo11Items.toUpdateOperations(destinationLocationId)
            } else {
                val updatePack = ErpRecord().apply {
                    put("picked", true)
                    // The destination is written only when one is given and it differs from the
                    // item's current one. For example, target 7 against a current destination of 7
                    // sends only picked=true.
                    if (destinationLocationId != null && destinationLocationId != packItem.destination?.key) {
                        put("location_dest_id", destinationLocationId)
                    }
                }
                result += (packItem.id to OE2ManyUpdateOperation(packItem.id, updatePack))
            }
            result
        }
    }

}
