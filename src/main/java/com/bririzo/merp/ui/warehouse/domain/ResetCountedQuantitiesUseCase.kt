/*
 * Walks the stock quants matching a caller domain in ascending id order, a batch at a time,
 * zeroing the counted quantity of each batch's ids outside the skip set and emitting each zeroed
 * batch.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrThrow
import com.bririzo.merp.remote.mapCatching
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.StockQuantitiesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ResetCountedQuantitiesUseCase @JvmOverloads constructor(
    private val stockQuantitiesRepository: StockQuantitiesRepository,
    private val batchSize: Int = 2000
) {
    /**
     * Each collection starts again from id 0; a failed fetch or update is thrown out of the flow
     * by getOrThrow.
     */
    operator fun invoke(domain: List<Any>, skip: Set<ErpId> = emptySet()): Flow<List<ErpId>> = flow {
        var lastId = ErpId(0L)
        while (true) {
            val quantIds = getQuantIdsAfter(lastId, domain)
                .getOrThrow()
            val ids = quantIds.filterNot { it in skip }

            if (ids.isNotEmpty()) {
                stockQuantitiesRepository.setCountedQuantityToZero(ids).getOrThrow()
                emit(ids)
            }

            // Paging follows the fetched page, skipped ids included
            lastId = quantIds.lastOrNull() ?: break
            // A page shorter than batchSize is the last one: with 2000, a page of 1500 ids ends
            // the loop. A full page leads to one more fetch, which may come back empty and break
            // above.
            if (quantIds.size != batchSize) break
        }
    }

    /**
     * The offset stays 0 because the id-greater-than clause moves the window. This works only
     * because results are sorted by "id asc".
     */
    private suspend fun getQuantIdsAfter(lastId: ErpId, domain: List<Any>): Try<List<ErpId>> =
        stockQuantitiesRepository.getStockQuantities(
            domain.plusElement(OEDomain.gt("id", lastId.longValue())),
            setOf("id"),
            ErpPageController(0, batchSize, "id asc")
        ).mapCatching { quants -> quants.map { it.id } }
}
