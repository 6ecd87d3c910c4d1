/*
 * Validates a warehouse wave through the batch-transfer repository and reports it as a flow of UI
 * states: first Loading, then one final result. The two-argument invoke first loads the given pack
 * operations and keeps the tracked ones that carry a quantity but no lot. It zeroes their quantity
 * in parallel and only then asks for validation. The one-argument invoke validates directly. Both
 * turn a null validation response into AdditionalActionNone and attach a trace label to the flow.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.map
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.toUiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidateWaveUseCase(
    private val batchTransferRepository: BatchTransferRepository,
    private val packOperationsRepository: PackOperationsRepository,
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
) {
    operator fun invoke(
        waveId: ErpId,
        packOperationIdsToCheck: List<ErpId>
    ): Flow<UiState<ValidateWaveResult>> {
        return flow {
            emit(UiState.Loading)

            val isV17 = ErpService.getInstance().isV17
            // The quantity field name depends on the server version. The same name is used both to
            // read quantities in the filter and to write the zero in the reset.
            val qtyField = if (isV17) "quantity" else "qty_done"
            // Both quantity field names are requested, along with the tracking, lot and processed
            // values that the filter reads.
            val fields = setOf(
                "tracking", "qty_done", "quantity",
                "reserved_qty", "product_qty", "picked",
                "lot_id", "lot_name",
                PackOperation.getFieldProcessed()
            )

            // Tracked operations with a quantity but without a lot get their quantity reset before validation
            val pickedOperations = if (packOperationIdsToCheck.isEmpty()) {
                // An empty id list skips the remote load entirely.
                emptyList()
            } else {
                packOperationsRepository.loadPackOperations(
                    ids = packOperationIdsToCheck,
                    fields = fields
                )
                    .map { operations ->
                        val v11PlusPastSteps = ErpService.getInstance().isV11AndHigher
                        // An operation is kept only if its quantity is non-zero, it is tracked, it
                        // has neither a lot nor a lot name, and one version rule holds. For
                        // example, on a pre-v11 server an unprocessed tracked operation with
                        // qty_done 2 and no lot is kept, while the same operation with a lot name
                        // is dropped.
                        operations.filter { op ->
                            val visualQty = op.getFloatValue(qtyField)
                            val isProcessed = op.isProcessed
                            val hasLot = !ValueHelper.isEmpty(op.lot) ||
                                    !ValueHelper.isEmpty(op.lotName)
                            val isPickedPastV11 = v11PlusPastSteps &&
                                    visualQty <= 0f
                            val isPickedPreV11 = !isProcessed && (!v11PlusPastSteps || isV17)
                            visualQty != 0.0f && op.isTracking &&
                                    (isPickedPastV11 || isPickedPreV11) &&
                                    !hasLot
                        }
                    }
                    .getOrEmpty()
            }

            // An empty selection still yields a Success, so validation runs even when nothing
            // needs resetting.
            val resetPickQuantities = if (pickedOperations.isEmpty()) {
                Try.Success(emptyList())
            } else {
                // coroutineScope does not return until every async update has finished. unzip then
                // folds the per-operation results into the one result that validation is mapped
                // over.
                coroutineScope {
                    pickedOperations
                        .map { operation ->
                            async {
                                stockPickingDetailsRepository.updatePackOperation(
                                    record = ErpRecord(qtyField, 0),
                                    id = operation.id
                                )
                            }
                        }
                        .awaitAll()
                        .unzip()
                }
            }

            val result = resetPickQuantities
                .map {
                    // A failed validation becomes ValidateFailed instead of an error state. It
                    // still lists the operations whose quantities were already zeroed.
                    when (val validateResult = batchTransferRepository.validateWave(waveId)
                        .map { it?.checkAdditionalAction() ?: AdditionalActionResult.AdditionalActionNone }) {
                        is Try.Success -> ValidateWaveResult.ValidateSuccess(
                            nullifiedPackOperations = pickedOperations,
                            additionalActionResult = validateResult.value
                        )
                        is Try.Error -> ValidateWaveResult.ValidateFailed(
                            nullifiedPackOperations = pickedOperations
                        )
                    }
                }
                .toUiState()

            emit(result)
        }.withTraceUiState(
            "ValidateWaveUseCase.invoke(ErpId, List<ErpId>)"
        )
    }

    /**
     * Validates the wave as is, with no lot check and no quantity reset.
     */
    operator fun invoke(waveId: ErpId): Flow<UiState<AdditionalActionResult>> {
        return flow {
            emit(UiState.Loading)

            val result = batchTransferRepository.validateWave(waveId)
                .map { it?.checkAdditionalAction() ?: AdditionalActionResult.AdditionalActionNone }
                .toUiState()

            emit(result)
        }.withTraceUiState(
            "ValidateWaveUseCase.invoke(ErpId)"
        )
    }
}
