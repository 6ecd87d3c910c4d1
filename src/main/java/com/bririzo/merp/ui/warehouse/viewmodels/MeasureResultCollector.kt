/*
 * Handles validation results for one measured quality check. A Success result updates the view
 * model's quality check directly. A NeedConfirm result becomes a confirmation dialog, emitted on
 * the view model's screen action flow. Each dialog choice later calls a use case and feeds the
 * returned data back to updateQualityCheck.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.ui.warehouse.domain.ValidateMeasureResult
import com.bririzo.merp.ui.warehouse.framents.QualityCheckScreenAction
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class MeasureResultCollector(
    private val viewModel: QualityCheckViewModel,
    private val qualityCheckDataToProcess: QualityCheckData
) : FlowCollector<ValidateMeasureResult> {
    override suspend fun emit(result: ValidateMeasureResult) {
        when (result) {
            is ValidateMeasureResult.NeedConfirm -> {
                val measureConfirmDialog = QualityCheckScreenAction.ConfirmMeasureDialog(
                    message = result.warningMessage,
                    onConfirm = {
                        viewModel.viewModelScope.launch {
                            // Both use case calls pair the wizard id from the result with the id
                            // of the check this collector was built for.
                            val confirmMeasureFlow = viewModel.confirmMeasureQualityCheckUseCase(result.qualityCheckWizardId, qualityCheckDataToProcess.id)
                            val collector = object: FlowCollector<QualityCheckData> {
                                override suspend fun emit(value: QualityCheckData) {
                                    viewModel.updateQualityCheck(value)
                                }
                            }
                            // collectUiState receives the view model's shared loading state
                            // alongside the flow and this collector.
                            collectUiState(confirmMeasureFlow, viewModel._loadingState, collector)
                        }
                    },
                    onCorrect = {
                        viewModel.viewModelScope.launch {
                            // This mirrors the confirm branch but calls the correct use case,
                            // whose flow likewise ends in updateQualityCheck.
                            val discardMeasureFlow = viewModel.correctMeasureQualityCheckUseCase(result.qualityCheckWizardId, qualityCheckDataToProcess.id)

                            val collector = object: FlowCollector<QualityCheckData> {
                                override suspend fun emit(value: QualityCheckData) {
                                    viewModel.updateQualityCheck(value)
                                }
                            }

                            collectUiState(discardMeasureFlow, viewModel._loadingState, collector)
                        }
                    }
                )

                // Emitting from a separate coroutine lets this emit return without suspending
                // until the screen action flow takes the dialog.
                viewModel.viewModelScope.launch {
                    viewModel._screenAction.emit(measureConfirmDialog)
                }
            }
            is ValidateMeasureResult.Success -> {
                viewModel.updateQualityCheck(result.qualityCheckData)
            }
        }
    }
}
