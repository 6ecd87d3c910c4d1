/*
 * Loads the package levels of one picking and emits them as a single UiState, skipping the
 * repository on newer servers.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPackageLevelsUseCase(
    val repository: PackingRepository
) {
    operator fun invoke(pickingId: ErpId): Flow<UiState<List<StockPackageLevel>>> = flow {
        // No package levels are loaded for v19 and higher
        if (ErpService.getInstance().isV19andHigher) {
            // Emits an empty success rather than an error, and returns so no request is made.
            emit(UiState.Success(arrayListOf()))
            return@flow
        }
        val domain = listOf(OEDomain.eq("picking_id", pickingId))
        // Requested fields are limited to those of id, picking_id and package_id that the model's
        // field list also contains.
        val fields = StockPackageLevel.fields(StockPackageLevel.getIntersectionFields(StockPackageLevel.getFields(), "id", "picking_id", "package_id"))

        val response = repository.getStockPackageLevels(domain, fields)
        // Any Try error maps to the shared generic UiState.error, so its details are dropped.
        val uiState = when (response) {
            is Try.Success -> UiState.Success(response.value)
            is Try.Error -> UiState.error
        }
        emit(uiState)
    }
}
