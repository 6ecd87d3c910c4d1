/*
 * Maps the result of validating a picking wave to a flow of UI states, and any state other than
 * success passes through unchanged. A failed validation writes each nullified pack operation's own
 * quantity back through the update use case and reports the result as an error state. A successful
 * validation passes its additional action result to the view model. If that processing ends in an
 * error, the same quantity write runs, and ProcessedStateFlow replaces each of its emissions with
 * that error.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.ValidateWaveResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf

class ValidateWaveStateTransform(
    private val model: PickingWaveDetailsViewModel,
) {

    suspend operator fun invoke(state: UiState<ValidateWaveResult>): Flow<*> {
        return if (state is UiState.Success) {
            val result = state.value
            // Both branches below write this field, and its name depends on ErpService's isV17
            // flag.
            val quantityFieldName = if (ErpService.getInstance().isV17) {
                "quantity"
            } else {
                "qty_done"
            }

            when (result) {
                is ValidateWaveResult.ValidateFailed -> {
                    // Keyed by operation id, so an op with id 5 and quantity 2.0 becomes 5 to
                    // ErpRecord(field, 2.0). If two ops share an id, the later one wins.
                    val operationsToUpdateCheckChanges = result.nullifiedPackOperations
                        .associate { op ->
                            op.id to ErpRecord(quantityFieldName, op.getFloatValue(quantityFieldName))
                        }

                    model.updatePackOperationUseCase.invoke(operationsToUpdateCheckChanges)
                        .toErrorUiState()
                }

                is ValidateWaveResult.ValidateSuccess -> {
                    model.processAdditionalActionResult(result.additionalActionResult)
                        .flatMapConcat { processedState ->
                            when (processedState) {
                                is UiState.Error -> {
                                    val operationsToUpdateCheckChanges = result.nullifiedPackOperations
                                        .associate { op ->
                                            op.id to ErpRecord(quantityFieldName, op.getFloatValue(quantityFieldName))
                                        }

                                    // The caller still receives the processing error once per
                                    // update emission, not the update's own states.
                                    ProcessedStateFlow(
                                        model.updatePackOperationUseCase.invoke(operationsToUpdateCheckChanges),
                                        processedState,
                                    )
                                }

                                is UiState.Loading -> {
                                    flowOf(processedState)
                                }

                                is UiState.Success -> {
                                    flowOf(processedState)
                                }
                            }
                        }
                }
            }
        } else {
            flowOf(state)
        }
    }
}
