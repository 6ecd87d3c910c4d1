/*
 * Saves wave-picking field settings from the UI as a cold flow of UiState. When local user device
 * settings are off, it emits Success and writes nothing. Otherwise it loads the operation type
 * settings and builds a fresh WavePicking object. The field values come from the UI. The common
 * fields are copied from the stored wave settings if there are any. If sameAs finds no difference
 * from the stored wave settings, it skips the save. Otherwise it puts the new object into
 * pickingWave and saves the whole operation type, mapping the result to Success or Error.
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

class UpdateWavePickingFieldsSettingsUseCase(private val operationTypeSettingsRepository: OperationTypeSettingsRepository) {
    operator fun invoke(settings: WarehouseSettings.Fields): Flow<UiState<WarehouseSettings.Fields>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(settings))
            return@flow
        }
        // Loading is emitted only after the local-settings check, so the early Success path above
        // has no Loading state.
        emit(UiState.Loading)

        val operationType = operationTypeSettingsRepository.getOperationTypeSetting()
        if (operationType == null) {
            emit(UiState.Error)
            return@flow
        }

        // A new object is built rather than editing the stored one, so any field not assigned
        // below keeps the value the no-argument constructor gives it.
        val newWaveBatchSettings = OperationTypeSetting.WavePicking()
        val prevWaveBatchSettings = operationType.pickingWaveSettings
        newWaveBatchSettings.apply {
            managePackages = settings.managePackages
            ventorEntirePackage = settings.ventorEntirePackage
            allowCreatingNewPackages = settings.allowCreatingNewPackages
            manageProductOwner = settings.manageProductOwner
            confirmProduct = settings.confirmProduct
            confirmSourceLocation = settings.confirmSourceLocation
            changeSourceLocation = settings.changeSourceLocation
            scanSourceLocationOnce = settings.scanSourceLocationOnce
            // Some UI names differ from model names: suggestNextProduct sets showNextProduct,
            // receiveLineAutomatically sets applyQuantityAutomatically, allowChangeDestination
            // sets changeDestinationLocation and requireDestPackage sets scanDestinationPackage.
            showNextProduct = settings.suggestNextProduct
            confirmDestinationLocation = settings.confirmDestinationLocation
            applyQuantityAutomatically = settings.receiveLineAutomatically
            changeDestinationLocation = settings.allowChangeDestination
            scanDestinationPackage = settings.requireDestPackage
            confirmSourcePackage = settings.confirmSourcePackage

            // With no stored wave settings, the common fields below are not copied and keep their
            // constructor defaults.
            if (prevWaveBatchSettings != null) {
                //copy common fields from prev settings
                applyDefaultLots = prevWaveBatchSettings.applyDefaultLots
                transferMoreItems = prevWaveBatchSettings.transferMoreItems
                autocompleteTheItemQuantityField = prevWaveBatchSettings.autocompleteTheItemQuantityField
                showPrintAttachmentButton = prevWaveBatchSettings.showPrintAttachmentButton
                showPutInPackButton = prevWaveBatchSettings.showPutInPackButton
                // Stored choice text is normalized with spaces turned into underscores, e.g. "a b"
                // becomes "a_b"; a null value stays null through the safe call.
                behaviorOnBackOrderCreation = prevWaveBatchSettings.behaviorOnBackOrderCreation?.replace(" ", "_")
                behaviorOnSplitOperation = prevWaveBatchSettings.behaviorOnSplitOperation?.replace(" ", "_")
                validatePickingBatch = prevWaveBatchSettings.validatePickingBatch
                qualityCheckPerProductLine = prevWaveBatchSettings.qualityCheckPerProductLine
                showProductInformation = prevWaveBatchSettings.showProductInformation
                showOnlyLotsFromSourceLocation = prevWaveBatchSettings.showOnlyLotsFromSourceLocation
                useSettingsFromOperationType = prevWaveBatchSettings.useSettingsFromOperationType
                groupLines = prevWaveBatchSettings.groupLines
            }
        }
        // When sameAs reports a match with the stored wave settings, no save is made and Success
        // is emitted after Loading.
        if (newWaveBatchSettings.sameAs(operationType.pickingWaveSettings)) {
            emit(UiState.Success(settings))
            return@flow
        }
        // The new object replaces the previous wave settings, and the whole operationType is then
        // sent to the repository.
        operationType.pickingWave = newWaveBatchSettings
        val updateSetting = operationTypeSettingsRepository.updateOperationTypeSettings(operationType)
        // Success carries the input settings, not values read back after saving.
        emit(when (updateSetting) {
            is Try.Success -> UiState.Success(settings)
            is Try.Error -> UiState.Error
        })
    }
}
