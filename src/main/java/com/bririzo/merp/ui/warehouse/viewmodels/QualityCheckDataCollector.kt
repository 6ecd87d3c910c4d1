/*
 * Turns each loading result for quality checks into view-model state. Progress and errors go to
 * the loading-state flow, and a non-empty success is merged into the stored checks. An error or an
 * empty success emits Finish so the screen closes.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.QualityCheckScreenAction
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class QualityCheckDataCollector(
    private val viewModel: QualityCheckViewModel,
) : FlowCollector<UiState<Map<ErpId, QualityCheckData>>> {
    override suspend fun emit(value: UiState<Map<ErpId, QualityCheckData>>) {
        when (value) {
            is UiState.Error -> {
                viewModel._loadingState.emit(
                    LoadingState.Error(
                        resId = value.resId,
                        args = value.args
                    )
                )
                // Finish is emitted after the error state, so the error is published before the
                // screen is told to close.
                viewModel._screenAction.emit(QualityCheckScreenAction.Finish)
            }

            is UiState.Loading -> {
                viewModel._loadingState.emit(LoadingState.Loading(value.value))
            }

            is UiState.Success -> {
                viewModel._loadingState.emit(LoadingState.NotLoading)
                if (value.value.isNotEmpty()) {
                    // Keep known checks (refreshing note and picture) and append newly loaded ones
                    viewModel._qualityChecks.update { current ->
                        current.mapValues { (qualityCheckId, qualityCheckData) ->
                            val tempData = value.value[qualityCheckId]
                            // Known checks keep every other field and take only note and picture
                            // from the reload. For example, current {1,2} and loaded {2,3} gives 1
                            // unchanged, 2 refreshed and 3 added.
                            tempData?.let { qualityCheckData.copy(
                                note = tempData.note,
                                picture = tempData.picture
                            ) } ?: qualityCheckData
                        } + value.value.filterKeys { !current.containsKey(it) }
                    }
                } else {
                    viewModel._screenAction.emit(QualityCheckScreenAction.Finish)
                }
            }
        }
    }
}
