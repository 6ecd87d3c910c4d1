/*
 * Copies warehouse operation settings from the UI onto the stored setting for one operation type
 * and saves them, reporting progress as a cold flow of UiState. When local user device settings
 * are off, nothing is written. Otherwise the flow loads the operation type settings, looks up the
 * entry for the given id, copies the fields onto it and saves the whole operation type. A missing
 * object or entry emits Error and ends the flow.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateWarehouseOperationsSettingsUseCase(private val operationTypeSettingsRepository: OperationTypeSettingsRepository) {
    operator fun invoke(operationTypeId: ErpId, settings: WarehouseSettings.Warehouse): Flow<UiState<WarehouseSettings.Warehouse>> = flow {
        // With local device settings off, the input is echoed back as Success, so collectors never
        // see Loading.
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(settings))
            return@flow
        }

        emit(UiState.Loading)

        val operationType = operationTypeSettingsRepository.getOperationTypeSetting()
        if (operationType == null) {
            emit(UiState.Error)
            return@flow
        }
        //save common fields for every operations setting
        val operationSetting = (operationType.getSettingById(operationTypeId))
        if (operationSetting == null) {
            emit(UiState.Error)
            return@flow
        }
        // Fields are set on the entry returned by getSettingById, while the save call below
        // receives the enclosing operationType.
        operationSetting.apply {
            applyDefaultLots = settings.applyDefaultLots
            transferMoreItems = settings.enableOverflow
            checkShippingInformation = settings.checkShippingInformation
            autocompleteTheItemQuantityField = settings.autocompleteQty
            showPrintAttachmentButton = settings.showPrintAttachments
            showPutInPackButton = settings.showPutInPack
            // Each space in the choice text becomes an underscore, e.g. "a b" becomes "a_b";
            // defaultBatchMenu below does the same but stays null when null.
            behaviorOnBackOrderCreation = settings.askBackorder.replace(" ", "_")
            behaviorOnSplitOperation = settings.askSplitOperation.replace(" ", "_")
            hideQtyToReceive = settings.hideQtyToReceive
            qualityCheckPerProductLine = settings.qualityCheckPerProductLine
            // Both fields are written only when isV15AndHigher is true; otherwise they keep their
            // stored values.
            if (ErpService.getInstance().isV15AndHigher) {
                openDetailsScreenFirst = settings.openDetailsScreenFirst
                allowMoveUnavailableQuantity = settings.allowMoveUnavailableQuantity
            }
            showProductInformation = settings.showProductInformation
            showOnlyLotsFromSourceLocation = settings.showOnlyLotsFromSourceLocation
            changeLots = settings.changeLots
            defaultBatchMenu = settings.defaultBatchMenu?.replace(" ", "_")
        }
        val updateSetting = operationTypeSettingsRepository.updateOperationTypeSettings(operationType)
        // Success carries the input settings, not values read back after saving.
        emit(when (updateSetting) {
            is Try.Success -> UiState.Success(settings)
            is Try.Error -> UiState.Error
        })
    }
}
