/*
 * Fetches stock putaway rules for a caller-supplied domain as a cold flow that emits a loading
 * state, then the repository result mapped to a UI state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetPutawayRulesUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {
    /**
     * The domain is typed Any and is passed to the repository unchanged.
     */
    operator fun invoke(domain: Any): Flow<UiState<List<StockPutawayRule>>> {
        return flow {
            emit(UiState.Loading(R.string.progress_loading_product))
            emit(warehouseTransferRepository.getStockPutawayRules(domain).toUiState())
        }
    }
}
