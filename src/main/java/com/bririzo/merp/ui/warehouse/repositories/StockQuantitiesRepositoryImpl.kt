/*
 * Implements StockQuantitiesRepository on DataService against the stock.quant model. A read builds
 * a LoadDataRequest, awaits the deferred result and wraps each returned ErpRecord in a
 * StockQuantity. The reset sends one UpdateModelRequest covering every given id.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.StockQuantity

class StockQuantitiesRepositoryImpl (
        private val dataService: DataService
) : StockQuantitiesRepository {
    override suspend fun getStockQuantities(
            domain: List<Any?>,
            fields: Set<String>,
            pageController: ErpPageController
    ): Try<List<StockQuantity>> {
        val loadRequest = LoadDataRequest(
                model = "stock.quant",
                fields = fields.intersect(StockQuantity.fields(StockQuantity.getFields())),
                domain = domain,
                pageController = pageController
        )

        return dataService.loadDataAsync(loadRequest)
                .await()
                .flatMap { Try.just(it.map { record -> StockQuantity(record) }) }
    }

    override suspend fun setCountedQuantityToZero(quantIds: Collection<ErpId>): Try<Boolean> {
        val record = ErpRecord().apply {
            // Both keys go into one shared record, so every id in quantIds gets the same zero
            // count with the set flag on.
            put("inventory_quantity", 0)
            put("inventory_quantity_set", true)
        }

        return dataService.updateModelAsync(
                UpdateModelRequest(
                        ids = quantIds,
                        model = "stock.quant",
                        record = record
                )
        ).await()
    }
}
