/*
 * Sets the destination location of warehouse pack operations through WarehouseTransferRepository.
 * Each overload returns a Flow that emits Loading, then one result state, and is wrapped with its
 * own trace label. The first overload updates a pack operation it already knows by id. The second
 * reads the first pack operation that matches a domain and writes only when that operation's
 * destination differs. The third changes two pack operations in a single stock move write, and
 * falls back to one direct update when the domain matches nothing. Every single-record write goes
 * through updateDestination.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePackOperationDestinationLocationUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    operator fun invoke(packOperationId: ErpId, destinationLocationId: ErpId): Flow<UiState<ErpId>> {
        return flow {
            emit(UiState.Loading)
            // The lambda makes the success state carry packOperationId instead of the Boolean that
            // the write returns.
            val result = updateDestination(packOperationId, destinationLocationId)
                .toUiState { packOperationId }
            emit(result)
        }.withTraceUiState("UpdatePackOperationDestinationLocationUseCase.invoke(ErpId, ErpId)")
    }

    operator fun invoke(packOperationDomain: List<Any>, destinationLocationId: ErpId): Flow<UiState<ErpId>> {
        return flow {
            emit(UiState.Loading)
            // The query fetches at most one record and only the location_dest_id and id fields. An
            // empty result becomes Try.Error, so the caller sees an error state instead of a
            // silent no-op.
            val result = warehouseTransferRepository.getPackOperations(packOperationDomain, setOf("location_dest_id", "id"), 1)
                .flatMapSuccess { packOperations ->
                    packOperations.firstOrNull()?.let { Try.Success(it) } ?: Try.Error()
                }
                .flatMapSuccess { packOperation ->
                    if (packOperation.destination?.key == destinationLocationId) {
                        // If the found destination key already equals destinationLocationId (for
                        // example 5 and 5), no write is sent and the id is returned as success.
                        Try.Success(packOperation.id)
                    } else {
                        updateDestination(packOperation.id, destinationLocationId)
                            .mapSuccess { packOperation.id }
                    }
                }.toUiState()
            emit(result)
        }.withTraceUiState("UpdatePackOperationDestinationLocationUseCase.invoke(List<Any>, ErpId)")
    }

    operator fun invoke(
        stockMoveId: ErpId,
        packOperationIdToDestination: Pair<ErpId, ErpId>,
        packOperationDomainToDestination: Pair<List<Any>, ErpId>,
    ): Flow<UiState<Boolean>> {
        return flow {
            emit(UiState.Loading)

            val (packOperationId, destinationId) = packOperationIdToDestination
            val (domain, packOperationDestination) = packOperationDomainToDestination
            val result = warehouseTransferRepository.getPackOperations(domain, setOf("location_dest_id", "id"), 1)
                .flatMapSuccess { packOperations ->
                    // Without a matching pack operation only the given one is updated directly
                    packOperations.firstOrNull()?.let { packOperation ->
                        val destinationUpdateRecord = OE2ManyUpdateOperation(packOperationId, ErpRecord("location_dest_id", destinationId))
                        // The one2many field name on the stock move depends on the server version
                        // flag.
                        val fieldName = if (ErpService.getInstance().isV17) "move_line_ids" else "move_line_nosuggest_ids"
                        val packOperationUpdateRecord = OE2ManyUpdateOperation(packOperation.id, ErpRecord("location_dest_id", packOperationDestination))
                        // Both line updates go in one stock move write, so the two destinations
                        // change in the same call.
                        val moveUpdateRecord = ErpRecord(fieldName, listOf(destinationUpdateRecord, packOperationUpdateRecord))

                        warehouseTransferRepository.updateStockMove(stockMoveId, moveUpdateRecord)
                    } ?: updateDestination(packOperationId, destinationId)
                }.toUiState()
            emit(result)
        }.withTraceUiState("UpdatePackOperationDestinationLocationUseCase.invoke(ErpId, Pair<ErpId, ErpId>, Pair<List<Any>, ErpId>)")
    }

    /**
     * This helper writes only location_dest_id on the pack operation record.
     */
    private suspend fun updateDestination(packOperationId: ErpId, destinationLocationId: ErpId): Try<Boolean> {
        val moveUpdateRecord = ErpRecord("location_dest_id", destinationLocationId)
        return warehouseTransferRepository.updatePackOperation(packOperationId, moveUpdateRecord)
    }
}
