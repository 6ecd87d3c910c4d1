/*
 * Saves the RFID inventory adjustment toggles into the stored operation type setting and reports
 * the outcome as a Flow of UiState, with the same steps as the quick-info case. When local user
 * device settings are off, it emits Success at once. Otherwise loading comes first, then either
 * Success or error.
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

class UpdateRFIDInventoryAdjustmentsOdoo15SettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.RFIDInventoryAdjustmentsOdoo15> {

    override fun invoke(
        warehouseSettings: WarehouseSettings.RFIDInventoryAdjustmentsOdoo15
    ): Flow<UiState<WarehouseSettings.RFIDInventoryAdjustmentsOdoo15>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            // without local user device settings nothing is stored, report success directly
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)
        val operationTypeId = operationTypeSettingsRepository.getOperationTypeSetting() ?: run {
            emit(UiState.error)
            return@flow
        }
        // The stored RFID values are read before anything is assigned, so the comparison below
        // checks against the saved state and not the new one.
        val currentRFIDSettings = operationTypeId.rfid
        val newRFIDSettings = OperationTypeSetting.RFID().apply {
            hideProductsQuantity = warehouseSettings.hideProductsQuantity
            hideApplyButton = warehouseSettings.hideApplyButton
            applyAllLinesAutomatically = warehouseSettings.applyAllLinesAutomatically
        }
        val uiState = if (newRFIDSettings.sameAs(currentRFIDSettings)
        ) {
            UiState.Success(warehouseSettings)
        } else {
            // The setting object is changed in place and then passed whole to the repository. A
            // Try.Error becomes UiState.error, and on success the caller gets back its own input.
            operationTypeId.apply { rfid = newRFIDSettings }
            when (operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeId)) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.error
            }
        }
        emit(uiState)
    }
}
