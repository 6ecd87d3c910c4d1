/*
 * Runs the consumption-warning transfer as a flow of UI states: a loading state is emitted, then
 * the repository's onchange result is requested with a fixed field filter. A warning record is
 * built from that result, created, and confirmed. Whatever the confirmation returns is turned into
 * an AdditionalActionResult. The steps are chained with then, and the final fold maps an error to
 * UiState.error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProcessConsumptionTransferUseCase(
    private val windowActionRepository: WindowActionRepository,
) {
    operator fun invoke(
        windowAction: WindowAction,
    ): Flow<UiState<AdditionalActionResult>> = flow {
        emit(UiState.Loading(R.string.progress_transfering))
        // Field filter passed as given to callOnChange, naming the wizard's fields and the nested
        // fields of its warning lines.
        val filterList = mapOf(
            "mrp_production_ids" to "1",
            "consumption" to "",
            "mrp_production_count" to "",
            "mrp_consumption_warning_line_ids" to "1",
            "mrp_consumption_warning_line_ids.mrp_production_id" to "1",
            "mrp_consumption_warning_line_ids.consumption" to "1",
            "mrp_consumption_warning_line_ids.product_id" to "1",
            "mrp_consumption_warning_line_ids.product_uom_id" to "",
            "mrp_consumption_warning_line_ids.product_expected_qty_uom" to "",
            "mrp_consumption_warning_line_ids.product_consumed_qty_uom" to "",
        )

        val result = windowActionRepository.callOnChange(
            windowAction,
            ErpRecord(),
            emptyList(),
            filterList,
        ).then { result ->
            val record = ErpRecord()
            // The onchange values are copied into a fresh record so the record passed to
            // performCreateAction is built only from them.
            record.putAll(result.value)
            ValueHelper.clearRecordValue(record)

            // Drop warning line entries that have fewer than two elements
            val warningLines = record["mrp_consumption_warning_line_ids"]
            // The filter builds a separate list before removeAll runs, so the list is not changed
            // while it is being iterated; the removal edits the list held inside the record
            // itself.
            if (warningLines is ArrayList<*>) {
                (warningLines as MutableCollection<Any?>).removeAll(
                    warningLines.filter { it is ArrayList<*> && it.size < 2 }
                )
            }

            // The same context map is shared by the create call and the confirm call.
            val localContext = mapOf("context" to windowAction.context)
            windowActionRepository.performCreateAction(
                "mrp.consumption.warning",
                listOf(record.mModel),
                localContext,
            ).notNull().then { creationResult ->
                windowActionRepository.confirmMrpConsumptionWarning(
                    creationResult.result,
                    localContext,
                )
            }
        }.then { result ->
            try {
                // A null confirmation result becomes AdditionalActionNone, and an exception thrown
                // by checkAdditionalAction becomes Try.Error instead of escaping the flow.
                Try.Success(
                    result?.checkAdditionalAction()
                        ?: AdditionalActionResult.AdditionalActionNone
                )
            } catch (e: Throwable) {
                Try.Error(e)
            }
        }.fold(
            onSuccess = { UiState.Success(it) },
            onError = { UiState.error },
        )
        // After Loading, exactly one final state, success or error, is emitted.
        emit(result)
    }.withTraceUiState("ProcessConsumptionTransferUseCase.invoke")
}
