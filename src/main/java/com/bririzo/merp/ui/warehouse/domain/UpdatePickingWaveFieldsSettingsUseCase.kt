/*
 * Saves the picking-wave field toggles the user chose into the stored operation type setting, and
 * reports progress as a flow of UI states. invoke loads the current operation type setting and
 * builds a fresh BatchPicking. That object takes the edited fields from the user's settings and
 * every other value from the stored batch picking settings. The repository update runs only when
 * sameAs finds a difference. Each path ends in exactly one Success or Error.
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

@Suppress("DEPRECATED_IDENTITY_EQUALS")
class UpdatePickingWaveFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) {
    /**
     * Cold flow: nothing runs until it is collected, and each collection repeats the read and
     * possibly the write. Success always carries the caller's own settings object, never a value
     * read back from the repository.
     */
    operator fun invoke(settings: WarehouseSettings.Fields): Flow<UiState<WarehouseSettings.Fields>> =
        flow {
            // When local user device settings are off, the fields are accepted as they are with a
            // single Success, and with no Loading, read or write.
            if (operationTypeSettingsRepository.useLocalUserDeviceSettings().not()) {
                emit(UiState.Success(settings))
                return@flow
            }
            // Loading
            emit(UiState.Loading)

            // Update current settings to a certain state
            val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            // With no stored operation type setting there is nothing to merge into, so the flow
            // ends with Error after Loading.
            if (operationTypeSetting == null) {
                emit(UiState.Error)
                return@flow
            }

            // Names differ between the two models: suggestNextProduct feeds showNextProduct,
            // receiveLineAutomatically feeds applyQuantityAutomatically, and requireDestPackage
            // feeds scanDestinationPackage.
            val fieldsSettings = OperationTypeSetting.BatchPicking().apply {
                managePackages = settings.managePackages
                ventorEntirePackage = settings.ventorEntirePackage
                allowCreatingNewPackages = settings.allowCreatingNewPackages
                manageProductOwner = settings.manageProductOwner
                confirmProduct = settings.confirmProduct
                confirmSourceLocation = settings.confirmSourceLocation
                changeSourceLocation = settings.changeSourceLocation
                scanSourceLocationOnce = settings.scanSourceLocationOnce
                showNextProduct = settings.suggestNextProduct
                confirmDestinationLocation = settings.confirmDestinationLocation
                applyQuantityAutomatically = settings.receiveLineAutomatically
                changeDestinationLocation = settings.allowChangeDestination
                scanDestinationPackage = settings.requireDestPackage
                confirmSourcePackage = settings.confirmSourcePackage
            }

            // Values not edited here are carried over so the write does not reset them. When the
            // stored batch picking settings are null, they keep the BatchPicking() defaults.
            operationTypeSetting.batchPickingSettings?.let{ batchSettings ->
                fieldsSettings.applyDefaultLots = batchSettings.applyDefaultLots
                fieldsSettings.transferMoreItems = batchSettings.transferMoreItems
                fieldsSettings.autocompleteTheItemQuantityField = batchSettings.autocompleteTheItemQuantityField
                fieldsSettings.showPrintAttachmentButton = batchSettings.showPrintAttachmentButton
                fieldsSettings.showPutInPackButton = batchSettings.showPutInPackButton
                // Spaces become underscores, so "ask user" is written as "ask_user"; null stays
                // null.
                fieldsSettings.behaviorOnBackOrderCreation = batchSettings.behaviorOnBackOrderCreation?.replace(" ", "_")
                fieldsSettings.behaviorOnSplitOperation = batchSettings.behaviorOnSplitOperation?.replace(" ", "_")
                fieldsSettings.validatePickingBatch = batchSettings.validatePickingBatch
                fieldsSettings.qualityCheckPerProductLine = batchSettings.qualityCheckPerProductLine
                fieldsSettings.showProductInformation = batchSettings.showProductInformation
                fieldsSettings.showOnlyLotsFromSourceLocation = batchSettings.showOnlyLotsFromSourceLocation
                fieldsSettings.useSettingsFromOperationType = batchSettings.useSettingsFromOperationType
                fieldsSettings.groupLines = batchSettings.groupLines
            }

            // If sameAs says the built object matches the stored batchPickingSettings, the remote
            // write is skipped but Success is still emitted.
            if (fieldsSettings.sameAs(operationTypeSetting.batchPickingSettings)
            ) {
                emit(UiState.Success(settings))
                return@flow
            }

            operationTypeSetting.batchPicking = fieldsSettings

            // Update remote settings fo OT
            operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)
                .let {
                    // An Error carries no detail, so the collector only learns that the update
                    // failed.
                    when (it) {
                        is Try.Success -> emit(UiState.Success(settings))
                        is Try.Error -> emit(UiState.Error)
                    }
                }
        }
}
