package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the "to-do" (already-declared product) scan flow.
 *
 * Validates that the scanned [record] matches [currentPackOperation]'s product.
 * When it matches, emits a successful [ApplyProductResult.IsTodoMode]:
 *
 * - For serial-tracked products, the quantity is `null` — the scanner itself
 *   represents the unit, so no quantity is attached.
 * - Otherwise the [weight] is used. If [weight], [gs1QtyOrWeight] and [hibcQty]
 *   are all null, falls back to `1f` (a single unit).
 *
 * When [currentPackOperation] is null or its product does not match [record],
 * an error [UiState] is emitted instead so the pick UI can surface the
 * "scanned the wrong product" message.
 */
internal suspend fun FlowCollector<UiState<ApplyProductResult.IsTodoMode>>.processIsTodoMode(
    currentPackOperation: PackOperation?,
    record: ErpRecord,
    isSerialTracking: Boolean,
    weight: Float?,
    gs1QtyOrWeight: Any?,
    hibcQty: Float?
) {
    // Ensure the scanned product matches the expected product for this operation line.
    if (currentPackOperation != null && ValueHelper.eq(record, currentPackOperation.product)) {
        val qty = if (isSerialTracking) {
            // Any supplied weight is dropped for serial tracking.
            null
        } else {
            // With weight 2.5 the quantity is 2.5. With no weight and no GS1 or HIBC quantity it
            // is 1. With no weight but a GS1 or HIBC quantity present it is null, not 1.
            weight ?: if (gs1QtyOrWeight == null && hibcQty == null) 1f else null
        }

        emit(
            UiState.Success(
                ApplyProductResult.IsTodoMode(
                    record,
                    isSerialTracking,
                    qty
                )
            )
        )
    } else {
        // Reached both when there is no pack operation and when the product differs, so the caller
        // cannot tell the two apart.
        emit(UiState.Error(R.string.toast_invalid_product_scanned))
    }
}
