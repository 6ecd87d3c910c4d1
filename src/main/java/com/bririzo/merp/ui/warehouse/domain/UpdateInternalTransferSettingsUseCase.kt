/*
 * Saves a WarehouseSettings.InternalTransfers value into the stored operation type setting and
 * reports progress as a cold Flow of UiState. When the repository is not using local user device
 * settings, it emits Success at once and does not touch storage. Otherwise it emits Loading, loads
 * the stored setting and builds a fresh InternalTransfers object from the incoming values. It
 * writes that object back only when sameAs finds it differs from the stored section. The final
 * emission is Success echoing the input, or Error.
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

class UpdateInternalTransferSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.InternalTransfers> {

    override fun invoke(
        warehouseSettings: WarehouseSettings.InternalTransfers
    ): Flow<UiState<WarehouseSettings.InternalTransfers>> = flow {
        // In this mode collectors get a single Success item and never see Loading.
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }
        emit(UiState.Loading)
        val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
        // A missing stored setting yields Error; no new setting is created.
        val uiState = if (operationTypeSetting == null) {
            UiState.Error
        } else {
            val settingsToUpdate = operationTypeSetting.internalTransfersSettings
            // Each field is copied explicitly, so a field not listed here keeps the default from
            // the no-argument constructor.
            val newSettings = OperationTypeSetting.InternalTransfers().apply {
                managePackages = warehouseSettings.managePackages
                allowCreatingNewPackages = warehouseSettings.allowCreatingNewPackages
                manageProductOwner = warehouseSettings.manageProductOwner
                moveMultipleProducts = warehouseSettings.moveMultipleProducts
                holdSourceLocation = warehouseSettings.holdSourceLocation
                holdDestinationLocation = warehouseSettings.holdDestinationLocation
                applySourceLocation = warehouseSettings.applySourceLocation
                allowMoveMore = warehouseSettings.allowMoveMore
                lotForLocation = warehouseSettings.lotForLocation
                saveTransferAfterExit = warehouseSettings.saveTransferAfterExit
                autofillItemQuantity = warehouseSettings.autofillItemQuantity
            }
            // An unchanged section skips the repository write but still reports Success.
            if (newSettings.sameAs(settingsToUpdate)) {
                UiState.Success(warehouseSettings)
            } else {
                operationTypeSetting.internalTransfers = newSettings
                // The whole operationTypeSetting is saved, not just this section; a Try.Error
                // becomes a bare UiState.Error with no failure detail.
                when (operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)) {
                    is Try.Success -> UiState.Success(warehouseSettings)
                    is Try.Error -> UiState.Error
                }
            }
        }
        emit(uiState)
    }
}
