/*
 * Validates a stock transfer or immediate production and reports progress as UiState values in a
 * flow. Servers that are not v14 process the window action directly. v14 servers run an onchange
 * to get wizard defaults, prune short line entries, create the wizard record and call its process
 * method. Either result becomes an AdditionalActionResult, and any error becomes a generic error
 * state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.flow

class ProcessImmediateTransferUseCase(
    private val windowActionRepository: WindowActionRepository,
) {
    operator fun invoke(windowAction: WindowAction) = flow {
        emit(UiState.Loading(R.string.validate_transfer))
        // The value named boolean holds a Try from either branch, which the shared flatMap below
        // consumes.
        val boolean = if (!ErpService.getInstance().isV14) {
            windowActionRepository.processWindowAction(windowAction)
        } else {
            // This flag picks the wizard model, the onchange field set and the line field used in
            // the rest of the v14 branch.
            val isProdMode = windowAction.resourceModel == "mrp.immediate.production"
            val onChangeFields = if (isProdMode) {
                mapOf(
                    "show_productions" to "",
                    "immediate_production_line_ids" to "1",
                    "immediate_production_line_ids.production_id" to "",
                    "immediate_production_line_ids.to_immediate" to ""
                )
            } else {
                mapOf(
                    "pick_ids" to "",
                    "show_transfers" to "",
                    "immediate_transfer_line_ids" to "",
                    "immediate_transfer_line_ids.picking_id" to "",
                    "immediate_transfer_line_ids.to_immediate" to ""
                )
            }
            // The onchange gets an empty record and no changed fields, so it returns the wizard's
            // server-computed defaults.
            windowActionRepository.callOnChange(windowAction, ErpRecord(), emptyList(), onChangeFields)
                .flatMap {
                    val record = ErpRecord()
                    record.putAll(it.value)
                    ValueHelper.clearRecordValue(record)

                    val lostField = if (isProdMode) record[ "immediate_production_line_ids"] else record["immediate_transfer_line_ids"]
                    // Entries that are not lists are kept, and a missing or non-list field leaves
                    // the record unchanged.
                    if (lostField is ArrayList<*>) {
                        // Drop line entries that hold fewer than two elements
                        val filtered = ArrayList<Any>()
                        for (lineEntry in lostField) {
                            val arrayList = lineEntry as? ArrayList<*>
                            if (arrayList != null) {
                                if (arrayList.size < 2) {
                                    filtered.add(arrayList)
                                }
                            }
                        }
                        // Matches are removed only after the loop, because removing while
                        // iterating the same list would throw ConcurrentModificationException.
                        lostField.removeAll(filtered)
                    }

                    val context = mapOf("context" to windowAction.context)
                    val model = if (isProdMode) "mrp.immediate.production" else "stock.immediate.transfer"
                    windowActionRepository.performCreateAction(model, listOf(record.mModel), context)
                        .notNull()
                        .flatMap {
                            windowActionRepository.performBaseAction(
                                model,
                                "process",
                                listOf(it.result),
                                context
                            )
                        }
                }
        }.flatMap { baseAction ->
            try {
                // A null action result maps to AdditionalActionNone, and exceptions from checking
                // it become Try.Error instead of escaping the flow.
                Try.Success(
                    baseAction?.checkAdditionalAction()
                        ?: AdditionalActionResult.AdditionalActionNone
                )
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }
        // The error's cause is dropped, so the UI only receives the generic UiState.error.
        when (boolean) {
            is Try.Error -> emit(UiState.error)
            is Try.Success -> emit(UiState.Success(boolean.value))
        }
    }.withTraceUiState("ProcessImmediateTransferUseCase.invoke")
}
