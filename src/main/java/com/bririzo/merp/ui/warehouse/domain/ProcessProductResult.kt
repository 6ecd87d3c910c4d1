/*
 * Lists the outcomes a product-processing step can hand back. Two carry no data and ask for the
 * product data to be cleared, with or without the lot. Three carry pack operations, an ERP record
 * and an optional weight.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking

sealed interface ProcessProductResult {
    data object ToClearProductData : ProcessProductResult
    data object ToClearProductDataWithLot : ProcessProductResult
    /**
     * Only this variant also carries the stock picking.
     */
    data class ToProcessPackOperationsWithPicking(
        val picking: StockPicking,
        val packOperations: List<PackOperation>,
        val record: ErpRecord,
        val weight: Float?,
    ) : ProcessProductResult
    data class ToProcessPackOperations(
        val packOperations: List<PackOperation>,
        val record: ErpRecord,
        val weight: Float?,
    ) : ProcessProductResult
    /**
     * Its list is named resultOperations rather than packOperations, and its weight may be null as
     * in the other carriers.
     */
    data class ToChoosePackOperation(
        val resultOperations: List<PackOperation>,
        val record: ErpRecord,
        val weight: Float?,
    ) : ProcessProductResult
}
