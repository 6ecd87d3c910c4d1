/*
 * Saves a WarehouseSettings.InventoryAdjustmentsOdoo15 value into the inventory adjustments
 * section of the stored operation type setting, emitting UiState progress through a cold Flow.
 * Without local user device settings it only echoes the input as Success. Otherwise it emits
 * Loading, loads the stored setting, copies the four incoming flags into a new
 * InventoryAdjustments object and writes it back only when sameAs reports a change.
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

class UpdateInventoryAdjustmentsOdoo15SettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.InventoryAdjustmentsOdoo15> {

    override fun invoke(
        warehouseSettings: WarehouseSettings.InventoryAdjustmentsOdoo15
    ): Flow<UiState<WarehouseSettings.InventoryAdjustmentsOdoo15>> = flow {
        // Remote-only mode: one Success emission, no Loading and no storage access.
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.Loading)

        val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
        // No stored setting means Error; nothing is created.
        val uiState = if (operationTypeSetting == null) {
            UiState.Error
        } else {
            val settingsToUpdate = operationTypeSetting.inventoryAdjustmentsSettings
            // Only these four flags are set; other fields keep the constructor defaults.
            val newSettings = OperationTypeSetting.InventoryAdjustments().apply {
                hideProductsQuantity = warehouseSettings.hideProductsQuantity
                hideApplyButton = warehouseSettings.hideApplyButton
                startCountFromZero = warehouseSettings.startCountFromZero
                fastCount = warehouseSettings.fastCount
            }

            // When nothing changed, no write happens and the input is returned as Success.
            if (newSettings.sameAs(settingsToUpdate)) {
                UiState.Success(warehouseSettings)
            } else {
                operationTypeSetting.inventoryAdjustments = newSettings
                // The full setting object is persisted; any Try.Error collapses to UiState.Error.
                when (operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)) {
                    is Try.Success -> UiState.Success(warehouseSettings)
                    is Try.Error -> UiState.Error
                }
            }
        }
        emit(uiState)
    }
}
