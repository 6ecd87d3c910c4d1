/*
 * Runs the expiry transfer for a window action as a cold Flow of UI states. It emits a loading
 * state, then asks the repository for onchange values of the expiry.picking.confirmation model.
 * Next it creates a record of that model and processes the created id. The returned action is
 * mapped to an AdditionalActionResult. The repository steps are chained through Try with flatMap
 * and map, and the flow ends with one success or error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds only the repository. Each invoke call builds a new flow, so nothing is shared between
 * runs.
 */
class ProcessExpiryTransferUseCase(
    private val windowActionRepository: WindowActionRepository,
) {

    operator fun invoke(windowAction: WindowAction): Flow<UiState<AdditionalActionResult>> {
        return flow {
            // Emitted before the field checks and network calls, so the loading state covers the
            // whole run.
            emit(UiState.Loading(R.string.progress_transfering))
            // These two flags only decide whether production_ids and workorder_id join the field
            // spec below. The spec names them just when FieldsProvider lists them for the model.
            val hasProductionsIds = FieldsProvider.getInstance().isContainsField(
                "expiry.picking.confirmation",
                "production_ids"
            )
            val hasWorkOrderId = FieldsProvider.getInstance().isContainsField(
                "expiry.picking.confirmation",
                "workorder_id"
            )
            // The V14 spec uses Any() placeholders. The other spec uses strings and also names the
            // nested lot_ids.product_id and lot_ids.name entries.
            val fields = if (ErpService.getInstance().isV14) {
                mutableMapOf<String, Any>(
                    "picking_ids" to Any(),
                    "lot_ids" to Any(),
                    "description" to Any(),
                    "show_lots" to Any(),
                )
                    .apply {
                        if (hasProductionsIds) put("production_ids", Any())
                        if (hasWorkOrderId) put("workorder_id", Any())
                    }
            } else {
                mutableMapOf<String, Any>(
                    "description" to String(),
                    "picking_ids" to String(),
                    "show_lots" to String(),

                    "lot_ids" to "1",
                    "lot_ids.product_id" to "1",
                    "lot_ids.name" to String(),
                ).apply {
                    if (hasProductionsIds) put("production_ids", String())
                    if (hasWorkOrderId) put("workorder_id", String())
                }
            }

            // Passes an empty record and an empty field-name list. The chosen spec goes in as
            // fieldOnChange.
            val result = windowActionRepository.callOnChange(
                windowAction = windowAction,
                values = ErpRecord(),
                fieldName = emptyList(),
                fieldOnChange = fields
            ).flatMap {
                val record = ErpRecord()
                record.putAll(it.value)
                ValueHelper.clearRecordValue(record)
                // Drop incomplete relation entries (fewer than two elements)
                (record["lot_ids"] as? ArrayList<*>)?.removeAll {
                    it is ArrayList<*> && it.size < 2
                }

                (record["picking_ids"] as? ArrayList<*>)?.removeAll {
                    it is ArrayList<*> && it.size < 2
                }

                windowActionRepository.performCreateAction(
                    model = "expiry.picking.confirmation",
                    args = listOf(emptyMap<String, Any>()),
                    kwArgs = mapOf("context" to windowAction.context)
                )
            }.notNull()

            // The result value of the create step is used as the record id to process. A null
            // action from processing becomes AdditionalActionNone.
            var finalResult = result.flatMap { nonNullResult ->
                windowActionRepository.processExpiryPickingConfirmation(
                    id = nonNullResult.result,
                    context = windowAction.context
                )
            }.map { baseAction ->
                baseAction?.checkAdditionalAction() ?: AdditionalActionResult.AdditionalActionNone
            }

            // An Error becomes the shared UiState.error, so the error's own details do not reach
            // this state.
            emit(
                when (finalResult) {
                    is Try.Success -> UiState.Success(finalResult.value)
                    is Try.Error -> UiState.error
                }
            )
        }.withTraceUiState("ProcessExpiryTransferUseCase.invoke")
    }

}
