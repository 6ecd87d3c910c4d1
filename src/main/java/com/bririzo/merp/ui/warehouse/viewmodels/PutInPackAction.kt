/*
 * Puts completed lines into packages for packing screens and picking waves. PutInPackAction
 * collects a package update flow and ignores its values, then reports the finish to the view model
 * and asks the screen to try validating. For a wave, putInPackAction finds the complete pack
 * operation ids. When ErpService reports isV17AndHigher and none are complete, it first writes
 * picked flags through a wave update; otherwise it launches the put-in-pack request directly, with
 * ReloadAfterPutInPackCollector receiving its result.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class PutInPackAction(
    private val updatePackageFlow: Flow<UiState<List<Boolean>>>,
    private val viewModel: PackingProcessingViewModel,
) {
    suspend fun run() {
        collectUiState(
            updatePackageFlow,
            viewModel._loadingState,
            PutInPackResultCollector
        )
        // This runs only after collectUiState returns, so the finish and the validation request
        // always follow the update.
        viewModel.onPutInPackFinish()
        viewModel._packingProcessingScreenAction.emit(PackingProcessingScreenAction.TryValidateAction)
    }
}

suspend fun putInPackAction(
    model: PickingWaveDetailsViewModel,
    activity: AppCompatActivity
) {
    // Prefers the ids in the wave processing state. Only when that state or its id set is null
    // does it fall back to the pack operations among the completed items, which gives an empty
    // list when the items hold no value.
    val completePackOperationIds = model
        ._waveProcessingState
        .value
        ?.completePackOperationIds
        ?.toList()
        ?: model
            ._pickingWaveOperationItems
            .value
            .getOrNull()
            ?.completeOperations
            .orEmpty()
            .filterIsInstance<TransferOperationItem.PackOperationItem>()
            .map { it.packOperation.id }

    // Without complete pack operations, the lines to pick are first marked as picked on the wave
    if (ErpService.getInstance().isV17AndHigher && completePackOperationIds.isEmpty()) {
        // Each pack operation still to pick becomes a to-many update that sets picked to true on
        // that line's id.
        val operations = model
            ._pickingWaveOperationItems
            .value
            .getOrNull()
            ?.operationsToPick
            .orEmpty()
            .filterIsInstance<TransferOperationItem.PackOperationItem>()
            .map { it.packOperation }
            .map { operation ->
                OE2ManyUpdateOperation(
                    operation.id,
                    ErpRecord(
                        "picked", true
                    )
                )
            }

        // All the updates go into the wave's move_line_ids field in one write, and
        // PutInPackIdCollector receives the result.
        val values = ErpRecord().apply {
            put("move_line_ids", operations)
        }
        model.updateWaveUseCase(model.waveId, values).collectUiState(
            model._loadingState,
            PutInPackIdCollector(model, activity)
        )
    } else {
        launchPutInPack(model, activity)
    }
}

/**
 * Launches in the view model's scope and returns at once, without waiting for the request.
 */
internal fun launchPutInPack(
    model: PickingWaveDetailsViewModel,
    activity: AppCompatActivity
) {
    model.viewModelScope.launch {
        putInPackFlow(model, activity)
    }
}

internal suspend fun putInPackFlow(
    model: PickingWaveDetailsViewModel,
    activity: AppCompatActivity
) {
    // Requests put-in-pack for the whole wave, named by the stock.picking.batch model and the wave
    // id.
    model.putInPackUseCase(
        activity,
        "stock.picking.batch",
        model.waveId
    ).collectUiState(model._loadingState, ReloadAfterPutInPackCollector(model))
}
