/*
 * Loads the popup message wizard record for one ErpId and exposes it as a flow of UI states. It
 * emits Loading first, then the repository result mapped to PopupDialogData and converted with
 * toUiState.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.WindowActionRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPopupDialogDataUseCase(
    private val windowActionRepository: WindowActionRepository,
) {

    fun invoke(id: ErpId): Flow<UiState<PopupDialogData>> = flow {
        emit(UiState.Loading)

        val success = windowActionRepository.loadPopupMessageWizard(id)
            .mapSuccess { popupActionWizardRecord ->
                PopupDialogData(
                    id = popupActionWizardRecord.id,
                    messageText = popupActionWizardRecord.getStringValue("message_text").orEmpty(),
                    displayName = popupActionWizardRecord.displayName.orEmpty(),
                )
            }
        emit(success.toUiState())
    }.withTraceUiState("GetPopupDialogDataUseCase.invoke")
}
