package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the "new item" scan flow.
 *
 * Builds a [ApplyProductResult.IsAddNewItem] from the provided inputs and
 * emits it as a successful [UiState]. When [currentStockPicking] is `null`, no
 * meaningful result can be produced and [ApplyProductResult.None] is emitted
 * instead.
 *
 * Weight semantics: for non-serial tracking the supplied [weight] is forwarded,
 * falling back to `1f` when it is `null`; for serial tracking no value is attached.
 */
internal suspend fun FlowCollector<UiState.Success<ApplyProductResult>>.processIsAddNewItem(
    currentStockPicking: StockPicking?,
    isSerialTracking: Boolean,
    weight: Float?,
    record: ErpRecord
) {
    // A null picking is not treated as an error: it still produces a successful None result.
    val result = currentStockPicking?.let {
        // The picking's source and destination are wrapped as ErpRecord so they can travel inside
        // the result next to the scanned record.
        val sourceLocation = ErpRecord(currentStockPicking.location)
        val destinyLocation = ErpRecord(currentStockPicking.destination)
        // Only attach a weight/qty value when tracking is non-serial.
        val qtyOrWeight = if (!isSerialTracking) weight ?: 1f else null

        ApplyProductResult.IsAddNewItem(
            record,
            sourceLocation,
            destinyLocation,
            qtyOrWeight
        )
    } ?: ApplyProductResult.None
    // Exactly one Success is emitted per call, whether the result is IsAddNewItem or None.
    emit(UiState.Success(result))
}
