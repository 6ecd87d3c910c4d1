/*
 * Wraps the packing repository's picking-type query in a cold flow that emits exactly one UI state
 * per collection. No loading state is emitted before the call, so the caller sees nothing until
 * the request finishes.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPickingTypeUseCase(
    private val packingRepository: PackingRepository
) {
    /**
     * By default every matching record is requested, unsorted, with the field set taken from
     * StockPickingType.
     */
    operator fun invoke(
        domain: Any,
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
        fields: Set<String> = StockPickingType.fields(StockPickingType.getFields())
    ): Flow<UiState<List<StockPickingType>>> {
        return flow {
            val erpResult = packingRepository.getStockPickingType(domain, pageController, fields)

            val result = when (erpResult) {
                is Try.Success -> UiState.Success(erpResult.value)
                is Try.Error -> UiState.Error()
            }
            emit(result)
        }
    }
}
