/*
 * Defines a closed set of outcomes for applying a product, where each case carries only the
 * records, pickings or nullable counts that outcome needs.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking

/**
 * Being sealed, a when over these cases can be exhaustive without an else branch.
 */
sealed interface ApplyProductResult {
    data class IsTodoMode(
        val productData: ErpRecord,
        val shouldSetConfirmListenerForTrackingProducts: Boolean,
        val countToIncrementWithConfirm: Float?
    ) : ApplyProductResult

    data class IncrementOnly(
        val countToInctement: Float?
    ) : ApplyProductResult

    data class ProcessProduct(
        val processProductResult: ProcessProductResult
    ) : ApplyProductResult

    data class ProcessProductBatch(
        val pickings: List<StockPicking>,
        val processProductResult: ProcessProductResult
    ) : ApplyProductResult

    /**
     * Carries no data, so one shared object stands for this outcome.
     */
    data object None : ApplyProductResult

    /**
     * Both locations are required non-null records here, unlike the nullable count.
     */
    data class IsAddNewItem(
        val productData: ErpRecord,
        val sourceLocation: ErpRecord,
        val destinationLocation: ErpRecord,
        val countToInctement: Float?
    ) : ApplyProductResult
}
