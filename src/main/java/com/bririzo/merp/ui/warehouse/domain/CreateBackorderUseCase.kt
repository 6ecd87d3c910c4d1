/*
 * Runs a backorder wizard as a cold flow that first emits Loading with a progress message chosen
 * by isRequireBackorder. When isV14() holds, it fetches default wizard values through an onchange
 * call, trims the line list, creates the wizard record and then processes the new record id.
 * Otherwise it processes the action's resId directly with no kwargs. processBackorder picks the
 * wizard model and method from isMo and isRequireBackorder, and maps any returned action to an
 * AdditionalActionResult. The flow finishes with one Success or the shared error state and is
 * traced under a named span that carries isRequireBackorder.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateBackorderUseCase(private val windowActionRepository: WindowActionRepository) {
    /**
     * Each collection repeats the whole sequence: Loading first, then one Success or UiState.error
     * once the server calls finish.
     */
    operator fun invoke(windowAction: WindowAction, isRequireBackorder: Boolean): Flow<UiState<AdditionalActionResult>> = flow {
        emit(
            UiState.Loading(
                value = if (isRequireBackorder) R.string.progress_create_backorder else R.string.progress_transfering
            )
        )

        // isMo is true only when resourceModel equals the MRP backorder wizard model exactly. Any
        // other value, including null, takes the picking path.
        val isMo = windowAction.resourceModel == "mrp.production.backorder"

        // This spec is used only as fieldOnChange in the onchange call. The MO and older picking
        // specs list dotted keys so the line columns come back with the lines.
        val backorderFields = if (ErpService.getInstance().isV17){
            mapOf(
                "pick_ids" to Any(),
                "show_transfers" to Any(),
                "backorder_confirmation_line_ids" to Any(),
            )
        }else if (isMo) {
            mapOf(
                "show_backorder_lines" to "",
                "mrp_production_backorder_line_ids" to "",
                "mrp_production_backorder_line_ids.mrp_production_id" to "",
                "mrp_production_backorder_line_ids.to_backorder" to ""
            )
        } else {
            mapOf(
                "pick_ids" to "",
                "show_transfers" to "",
                "backorder_confirmation_line_ids" to "",
                "backorder_confirmation_line_ids.picking_id" to "",
                "backorder_confirmation_line_ids.to_backorder" to ""
            )
        }

        // Only on this branch is a wizard record created before processing. On the other branch
        // the existing resId is treated as the wizard id.
        val erpData = if (ErpService.getInstance().isV14()) {
            when (val onChangeBackorder = windowActionRepository.callOnChange(
                windowAction = windowAction,
                values = ErpRecord(),
                fieldName = emptyList(),
                fieldOnChange = backorderFields
            )) {
                is Try.Success<ErpOnChangeResult> -> {
                    // The response values are copied into a fresh record, so clearRecordValue
                    // edits a local map rather than the onchange result itself.
                    val onChangeResult = ErpRecord()
                    onChangeResult.putAll(onChangeBackorder.value.value)
                    ValueHelper.clearRecordValue(onChangeResult)
                    val vals = if (isMo){
                        onChangeResult["mrp_production_backorder_line_ids"]
                    }else{
                        onChangeResult["backorder_confirmation_line_ids"]
                    }
                    // Only an ArrayList is filtered in place. A null value or any other type is
                    // sent to create unchanged.
                    if (vals is ArrayList<*>){
                        // Drop line entries that are lists with fewer than two elements
                        vals.removeAll {
                            it is List<*> && it.size < 2
                        }
                    }
                    // These same context kwargs go to both the create call and the later
                    // processing call.
                    val kwargs = mapOf("context" to windowAction.context)
                    // A successful create with a null value becomes a bare Try.Error, so
                    // processing runs only once a created id exists.
                    val backorderActionResponse: Try<ErpNewRecordResponse> = when (val createResponse = windowActionRepository.performCreateAction(
                        model = if (isMo) "mrp.production.backorder" else "stock.backorder.confirmation",
                        args = listOf(onChangeResult.mModel),
                        kwArgs = kwargs,
                    )) {
                        is Try.Success -> createResponse.value?.let { Try.Success(it) } ?: Try.Error()
                        is Try.Error -> createResponse
                    }
                    when (backorderActionResponse){
                        is Try.Success ->{
                            // The id returned by create becomes the single argument of the
                            // processing method.
                            processBackorder(backorderActionResponse.value.result, kwargs, isMo, isRequireBackorder)
                        }
                        is Try.Error -> backorderActionResponse
                    }
                }
                is Try.Error -> onChangeBackorder
            }
        } else {
            // isMo selects the wizard model, so an MRP action calls mrp.production.backorder
            // and a picking action calls stock.backorder.confirmation.
            processBackorder(windowAction.resId, emptyMap(), isMo, isRequireBackorder)
        }

        // Either error is reduced to the shared UiState.error, and the cause is not emitted to the
        // collector.
        when (erpData) {
            is Try.Error -> emit(UiState.error)
            is Try.Success -> emit(UiState.Success(erpData.value))
        }
    }.withTraceUiState(
        name = "CreateBackorderUseCase.invoke",
        attributes = mapOf("isRequireBackorder" to isRequireBackorder.toString())
    )

    private suspend fun processBackorder(id: ErpId,
                                         kwArg: Map<String, Any>,
                                         isMo: Boolean,
                                         isRequireBackorder: Boolean,): Try<AdditionalActionResult> {
        // For example, an MO action with isRequireBackorder false calls action_close_mo, and a
        // picking action with true calls process.
        val backorderAction = if (isMo) {
            if (isRequireBackorder) {
                "action_backorder"
            } else {
                "action_close_mo"
            }
        } else {
            if (isRequireBackorder) {
                "process"
            } else {
                "process_cancel_backorder"
            }
        }
        val backorderResult = windowActionRepository.performBaseAction(
            model = if (isMo) "mrp.production.backorder" else "stock.backorder.confirmation",
            method = backorderAction,
            args = listOf(id),
            kwArgs = kwArg,
        )
        // Only a successful call is examined further. A repository error is returned unchanged.
        return when (backorderResult) {
            is Try.Success -> {
                // An exception thrown while the returned action is checked becomes Try.Error
                // instead of escaping the flow.
                kotlin.runCatching {
                    val additionalAction = backorderResult.value
                    // The returned value is checked only on isV14AndHigher servers. A null value,
                    // an older server, or a null result from checkAdditionalAction all give
                    // AdditionalActionNone.
                    if (ErpService.getInstance().isV14AndHigher && additionalAction != null) {
                        additionalAction.checkAdditionalAction() ?: AdditionalActionResult.AdditionalActionNone
                    } else {
                        AdditionalActionResult.AdditionalActionNone
                    }
                }.fold(
                    onSuccess = { Try.Success(it) },
                    onFailure = { Try.Error(it) }
                )
            }
            is Try.Error -> backorderResult
        }
    }


}
