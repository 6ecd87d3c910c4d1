/*
 * Saves the quick-info toggles from a WarehouseSettings.QuickInfo into the stored operation type
 * setting and reports progress as a Flow of UiState. When local user device settings are off, it
 * emits only Success. Otherwise it emits loading, reads the current setting, builds a fresh
 * QuickInfo and writes it through the repository only when sameAs finds a change. A missing
 * setting or a failed write ends in error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.model.utils.sameAs
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateQuickInfoSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.QuickInfo> {

    override fun invoke(
        warehouseSettings: WarehouseSettings.QuickInfo
    ): Flow<UiState<WarehouseSettings.QuickInfo>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            // without local user device settings nothing is stored, report success directly
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)
        // A null setting ends the flow right after loading with error, so no update is attempted.
        val operationTypeId = operationTypeSettingsRepository.getOperationTypeSetting() ?: run {
            emit(UiState.error)
            return@flow
        }
        val newQuickInfoSettings = OperationTypeSetting.QuickInfo().apply {
            groupingQuants = warehouseSettings.groupingQuants
            showScrapButton = warehouseSettings.showScrapButton
            hideProductsQuantity = warehouseSettings.hideProductsQuantity
            fastPrinting = warehouseSettings.fastPrinting
            showRelocateButton = warehouseSettings.showRelocateButton
        }
        // When the values match, Success is emitted without calling the repository, so saving an
        // unchanged screen costs no write.
        val uiState = if (newQuickInfoSettings.sameAs(operationTypeId.quickInfoSettings)
        ) {
            UiState.Success(warehouseSettings)
        } else {
            operationTypeId.apply { quickInfo = newQuickInfoSettings }
            when (operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeId)) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.error
            }
        }
        emit(uiState)
    }
}
