/*
 * Builds a flow of UI states for one window action. It asks the repository to send or skip the
 * stock-confirmation SMS for the action's resId. The flow emits loading first, then one success or
 * error state, and is traced with the sendSms flag.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CallSmsUseCase(
    private val windowActionRepository: WindowActionRepository,
) {
    operator fun invoke(
        windowAction: WindowAction,
        sendSms: Boolean
    ): Flow<UiState<AdditionalActionResult.AdditionalActionNone>> {
        return flow {
            emit(UiState.loading)
            val response = if (sendSms) {
                windowActionRepository.sendConfirmStockSms(windowAction.resId)
            } else {
                windowActionRepository.dontSendConfirmStockSms(windowAction.resId)
            }.map {
                it as BaseAction
                // The repository's payload is thrown away, so success carries only
                // AdditionalActionNone and the caller learns just that the call went through.
                return@map AdditionalActionResult.AdditionalActionNone
            }

            // A Try.Error is reduced to the shared UiState.error, so no error detail reaches the
            // UI.
            emit(
                when (response) {
                    is Try.Success -> UiState.Success(response.value)
                    is Try.Error -> UiState.error
                }
            )

        }.withTraceUiState("CallSmsUseCase.invoke", mapOf("sendSms" to sendSms.toString()))
    }
}
