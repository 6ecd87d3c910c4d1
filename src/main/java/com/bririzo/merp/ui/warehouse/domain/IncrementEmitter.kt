/*
 * Emits exactly one state: a success carrying an increment amount when the product data and the
 * record match under ValueHelper.equals, otherwise an error message that names the record's
 * display name.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Encapsulates emitting successful increment or mismatch states.
 */
internal class IncrementEmitter(
    private val productData: ErpRecord?,
    private val record: ErpRecord,
    private val weight: Float?,
    private val withoutIncrement: Boolean,
    private val isSerialTracking: Boolean
) {

    suspend operator fun invoke(collector: FlowCollector<UiState<ApplyProductResult.IncrementOnly>>) {
        if (ValueHelper.equals(productData, record)) {
            // A weight is used only without serial tracking, so a weight of 2.5 gives 2.5. Serial
            // tracking or a missing weight falls back to 1, or to null when withoutIncrement is
            // set.
            val incrementAmount = when {
                weight != null && !isSerialTracking -> weight
                !withoutIncrement -> 1f
                else -> null
            }
            collector.emit(
                UiState.Success(
                    ApplyProductResult.IncrementOnly(incrementAmount)
                )
            )
        } else {
            collector.emit(
                UiState.Error(
                    R.string.toast_format_no_items_found_for_barcode,
                    listOf(record.displayName)
                )
            )
        }
    }
}
