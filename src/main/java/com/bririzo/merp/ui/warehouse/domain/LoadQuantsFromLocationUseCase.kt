/*
 * Produces a flow that first emits a loading state, then fetches stock quants for one location and
 * product. It drops quants whose quantity is zero or negative, and emits either the remaining list
 * or an error carrying a generic toast message.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LoadQuantsFromLocationUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    operator fun invoke(
        locationId: ErpId,
        productId: ErpId
    ): Flow<UiState<List<StockQuantity>>> = flow {
        emit(UiState.Loading())

        val domain = buildList {
            // The on_hand condition is added only on servers at version 13 or higher; older
            // servers get just the location and product conditions.
            if (ErpService.getInstance().isV13AndHigher()) {
                add(OEDomain.eq("on_hand", true))
            }
            add(OEDomain.eq("location_id", locationId))
            add(OEDomain.eq("product_id", productId))
        }

        // Only quants with a positive quantity are reported
        emit(warehouseTransferRepository.getStockQuantity(domain)
            .map { list -> list.filter { it.quantity > 0f } }
            .fold(
                onSuccess = { UiState.Success(it) },
                onError = { UiState.Error(R.string.toast_error) }
            )
        )
    }.withTraceUiState("LoadQuantsFromLocationUseCase.invoke")
}
