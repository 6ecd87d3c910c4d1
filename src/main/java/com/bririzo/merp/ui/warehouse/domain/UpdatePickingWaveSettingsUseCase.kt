/*
 * Saves the picking-wave warehouse options the user chose into the stored operation type setting,
 * emitting UI states as a flow. invoke loads the current operation type setting and copies the
 * location, product and package flags straight from its batch picking settings. For each remaining
 * option, it chooses either the stored value or the user's value according to two flags. Three
 * fields always come from the user. The result replaces batchPicking and is sent to the repository
 * only when sameAs finds a difference from the stored settings.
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

/**
 * Set user selected value
 */
class UpdatePickingWaveSettingsUseCase(private val operationTypeSettingsRepository: OperationTypeSettingsRepository) {
    /**
     * If either useSettingsFromOT or updateBatchSettings is true, the stored batch picking values
     * win over the user's for the picked options. updateBatchSettings defaults to false. Success
     * always carries the input settings.
     */
    operator fun invoke(settings: WarehouseSettings.Warehouse, useSettingsFromOT: Boolean, updateBatchSettings : Boolean = false):
            Flow<UiState<WarehouseSettings.Warehouse>> =
        flow {
            // With local user device settings off, the settings are accepted with one Success and
            // no Loading, read or write.
            if (operationTypeSettingsRepository.useLocalUserDeviceSettings().not()) {
                emit(UiState.Success(settings))
                return@flow
            }
            // Loading
            emit(UiState.Loading)

            // Update current settings to a certain state
            val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            // After Loading, a missing operation type setting ends the flow with Error.
            if (operationTypeSetting == null) {
                emit(UiState.Error)
                return@flow
            }

            // Starts from BatchPicking() defaults. If batchPickingSettings is null, the let block
            // is skipped and only the three user fields set after it are filled in.
            val pickingWaveOtSettings = OperationTypeSetting.BatchPicking()
            // These location, product and package flags are copied from the stored settings
            // whatever the flags say, so this screen never changes them.
            operationTypeSetting.batchPickingSettings?.let{ batchPickingSettings ->

                pickingWaveOtSettings.confirmSourceLocation = batchPickingSettings.confirmSourceLocation
                pickingWaveOtSettings.changeSourceLocation = batchPickingSettings.changeSourceLocation
                pickingWaveOtSettings.scanSourceLocationOnce = batchPickingSettings.scanSourceLocationOnce
                pickingWaveOtSettings.confirmProduct = batchPickingSettings.confirmProduct
                pickingWaveOtSettings.confirmDestinationLocation = batchPickingSettings.confirmDestinationLocation
                pickingWaveOtSettings.changeDestinationLocation = batchPickingSettings.changeDestinationLocation
                pickingWaveOtSettings.showNextProduct = batchPickingSettings.showNextProduct
                pickingWaveOtSettings.applyQuantityAutomatically = batchPickingSettings.applyQuantityAutomatically
                pickingWaveOtSettings.managePackages = batchPickingSettings.managePackages
                pickingWaveOtSettings.ventorEntirePackage = batchPickingSettings.ventorEntirePackage
                pickingWaveOtSettings.manageProductOwner = batchPickingSettings.manageProductOwner
                pickingWaveOtSettings.allowCreatingNewPackages = batchPickingSettings.allowCreatingNewPackages
                pickingWaveOtSettings.confirmSourcePackage = batchPickingSettings.confirmSourcePackage
                pickingWaveOtSettings.scanDestinationPackage = batchPickingSettings.scanDestinationPackage

                // Returns the stored value when either flag is set, otherwise the user's value.
                // For example, useSettingsFromOT=false, updateBatchSettings=true, user true and
                // stored false gives false.
                fun <T> pick(settingsValue: T, batchSettingsValue: T) =
                    if(useSettingsFromOT || updateBatchSettings) batchSettingsValue else settingsValue

                pickingWaveOtSettings.applyDefaultLots = pick(
                    settings.applyDefaultLots,
                    batchPickingSettings.applyDefaultLots,
                )
                // Names differ across models: enableOverflow maps to transferMoreItems, and
                // autocompleteQty maps to autocompleteTheItemQuantityField.
                pickingWaveOtSettings.transferMoreItems = pick(
                    settings.enableOverflow,
                    batchPickingSettings.transferMoreItems,
                )
                pickingWaveOtSettings.autocompleteTheItemQuantityField =
                    pick(
                        settings.autocompleteQty,
                        batchPickingSettings.autocompleteTheItemQuantityField
                    )
                pickingWaveOtSettings.showPrintAttachmentButton =
                    pick(settings.showPrintAttachments, batchPickingSettings.showPrintAttachmentButton)
                pickingWaveOtSettings.showPutInPackButton =
                    pick(settings.showPutInPack, batchPickingSettings.showPutInPackButton)
                // Only the user's text has spaces turned into underscores ("ask user" becomes
                // "ask_user"). The stored value is used as it is, and replace runs even when the
                // stored value ends up chosen.
                pickingWaveOtSettings.behaviorOnBackOrderCreation = pick(
                    settings.askBackorder.replace(" ", "_"),
                    batchPickingSettings.behaviorOnBackOrderCreation
                )
                pickingWaveOtSettings.behaviorOnSplitOperation = pick(
                    settings.askSplitOperation.replace(" ", "_"),
                    batchPickingSettings.behaviorOnSplitOperation
                )
                pickingWaveOtSettings.qualityCheckPerProductLine = pick(
                    settings.qualityCheckPerProductLine,
                    batchPickingSettings.qualityCheckPerProductLine
                )
                pickingWaveOtSettings.showProductInformation = pick(
                    settings.showProductInformation,
                    batchPickingSettings.showProductInformation
                )
                pickingWaveOtSettings.showOnlyLotsFromSourceLocation =  pick(
                    settings.showOnlyLotsFromSourceLocation,
                    batchPickingSettings.showOnlyLotsFromSourceLocation
                )
            }

            // These three always come from the user's settings, whatever the flags are and even
            // when no stored batch picking settings exist.
            pickingWaveOtSettings.validatePickingBatch = settings.validatePickingBatch
            pickingWaveOtSettings.groupLines = settings.groupLines
            pickingWaveOtSettings.useSettingsFromOperationType = settings.useSettingsFromOperationType

            // When sameAs finds the built settings match the stored ones, the write is skipped but
            // Success is still emitted.
            if (pickingWaveOtSettings.sameAs(operationTypeSetting.batchPickingSettings)
            ) {
                emit(UiState.Success(settings))
                return@flow
            }

            // The built object replaces batchPicking on the loaded setting, which is then sent
            // whole to the repository.
            operationTypeSetting.batchPicking = pickingWaveOtSettings

            // Update remote settings fo OT
            operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)
                .let {
                    // Try.Success becomes Success with the input settings, and Try.Error becomes
                    // an Error with no detail.
                    when (it) {
                        is Try.Success -> emit(UiState.Success(settings))
                        is Try.Error -> emit(UiState.Error)
                    }
                }
        }
}
