/*
 * Produces the starting data for an internal transfer as a cold flow of UI states. If the
 * ErpService instance reports isV11AndHigher as false, it emits one Success at once with no
 * warehouse. Otherwise it emits Loading, asks InfoRepository for warehouses, picks one by matching
 * against the location's display name, and emits Success or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class StartInternalTransferUseCase(
    private val infoRepository: InfoRepository
) {
    operator fun invoke(
        location: ErpRecord,
        productId: ErpId,
        lot: ErpIdPair?,
        pack: ErpIdPair?,
        owner: ErpIdPair?,
    ): Flow<UiState<StartInternalTransferData>> = flow {
        if (!ErpService.getInstance().isV11AndHigher) {
            emit(
                UiState.Success(
                    StartInternalTransferData(
                        location = StockLocation(location),
                        productId = productId,
                        lot = lot,
                        pack = pack,
                        owner = owner,
                    )
                )
            )
            // Ends the flow so neither Loading nor the warehouse lookup follows this Success.
            return@flow
        }
        emit(UiState.Loading(R.string.progress_load_warehouse))
        val result = infoRepository.getWarehouses().map { warehouses ->
            StartInternalTransferData(
                location = StockLocation(location),
                productId = productId,
                lot = lot,
                pack = pack,
                // The warehouse whose view location appears in the location's display name
                warehouse = warehouses.firstOrNull {
                    // This is a plain substring test where the first match in list order wins, so
                    // a short id contained in a longer one can match.
                    location.displayName.contains(it.viewLocationId.value)
                },
                owner = owner,
            )
        }
        // Any result other than Try.Success becomes an Error built with no arguments, so the
        // failure's details are not passed on.
        val state = if (result is Try.Success) {
            UiState.Success(result.value)
        } else {
            UiState.Error()
        }
        emit(state)
    }
}
