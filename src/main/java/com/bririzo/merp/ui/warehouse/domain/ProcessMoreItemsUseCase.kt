/*
 * Confirms a window action through the repository and reports progress as a cold flow of UI
 * states: first a loading state with the transfer-validation message, then exactly one success or
 * error state. A returned action is checked for a follow-up action, and a null result yields
 * AdditionalActionNone. The flow is wrapped in a trace helper labelled with this method's name.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.checkAdditionalAction
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProcessMoreItemsUseCase(private val windowActionRepository: WindowActionRepository) {

    operator fun invoke(windowAction: WindowAction): Flow<UiState<AdditionalActionResult>> {
        return flow {
            emit(UiState.Loading(R.string.validate_transfer))
            val actionResult = when (val result = windowActionRepository.confirmWindowAction(windowAction)) {
                is Try.Success -> {
                    // Any exception thrown while checking the returned action becomes
                    // UiState.Error, so the flow still emits a final state instead of failing.
                    runCatching {
                        val newAction = result.value
                        val actionResult = newAction?.let {
                            newAction.checkAdditionalAction()
                        } ?: AdditionalActionResult.AdditionalActionNone
                        UiState.Success(actionResult)
                    }.getOrDefault(UiState.Error)
                }
                is Try.Error -> UiState.Error
            }
            emit(actionResult)
        }
            .withTraceUiState("ProcessMoreItemsUseCase.invoke")
    }

}
