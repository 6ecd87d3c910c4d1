/*
 * Sends package updates to the packing repository concurrently and returns a flow that emits
 * loading, then one final success or error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateStockQuantPackageUseCase(
    private val packingRepository: PackingRepository
) {

    operator fun invoke(packageId: ErpId, record: ErpRecord): Flow<UiState<ErpId>> {
        // Wraps the single update as a one-entry map, then uses mapState to replace the resulting
        // list with the package id.
        return invoke(mapOf(packageId to record)).mapState { packageId }
    }

    operator fun invoke(records: Map<ErpId, ErpRecord>): Flow<UiState<List<Boolean>>> = flow {
        emit(UiState.loading)

        val state = coroutineScope {
            // Each entry starts its own async update inside coroutineScope, so awaitAll waits for
            // every update before the results are combined.
            records.map { (packageId, record) ->
                async {
                    packingRepository.updateStockQuantPackage(packageId, record)
                }
            }.awaitAll()
                .unzip()
                .fold(
                    { result -> UiState.Success(result) },
                    { UiState.error }
                )
        }

        emit(state)
    }
}
