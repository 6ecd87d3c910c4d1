/*
 * Exposes the repository's paged stock picking waves as batch picking items for display,
 * converting each wave and labelling the resulting flow with a trace name.
 */
package com.bririzo.merp.ui.warehouse.domain

import androidx.paging.PagingData
import androidx.paging.map
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.model.toBatchPickingItem
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.withTrace
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Use case for retrieving batch picking items (stock picking waves)
 * Transforms StockPickingWave to BatchPickingItem for UI display
 */
class GetBatchPickingItemsUseCase(
    private val batchTransferRepository: BatchTransferRepository
) {
    /**
     * Callers use the instance as a function, for example useCase(domain, query), and both
     * arguments go unchanged to the repository.
     */
    operator fun invoke(
        domain: List<Any>,
        query: String
    ): Flow<PagingData<BatchPickingItem>> {
        // The flow map handles each emitted PagingData, while the paging map converts the
        // individual waves inside it.
        return batchTransferRepository
            .getStockPickingWaves(domain, query)
            .map { pagingData ->
                pagingData.map { wave ->
                    wave.toBatchPickingItem()
                }
            }
            .withTrace("GetBatchPickingItemsUseCase.invoke")
    }
}
