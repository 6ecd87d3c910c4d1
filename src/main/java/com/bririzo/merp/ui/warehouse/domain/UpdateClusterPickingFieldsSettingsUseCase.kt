/*
 * Turns the cluster picking fields edited in the UI into a stored operation type setting and
 * reports progress as a flow of UI states. When device-local settings are not in use, the fields
 * are simply echoed back as a success. Otherwise the repository's current setting is loaded, and
 * the edited fields are merged with the options this screen does not expose. The merged result is
 * written only when it differs from what is stored, and every success carries the caller's own
 * fields.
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

class UpdateClusterPickingFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) {
    /**
     * The flow is cold, so each collection runs the whole check, merge and write again; on the
     * local path Loading always comes before the final Success or Error.
     */
    operator fun invoke(settings: WarehouseSettings.Fields): Flow<UiState<WarehouseSettings.Fields>> = flow {
        // This path emits no Loading and never touches the stored setting.
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(settings))
            return@flow
        }

        emit(UiState.Loading)
        // Some UI names map onto different model names, for example suggestNextProduct to
        // showNextProduct and receiveLineAutomatically to applyQuantityAutomatically.
        val clusterPickingSettings = OperationTypeSetting.ClusterPicking().apply {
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

        // A missing stored setting ends the flow with Error, right after the Loading already
        // emitted.
        val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            ?: run {
                emit(UiState.Error)
                return@flow
            }
        val previousClusterPickingSettings = operationTypeSetting.clusterPickingSettings
        // Settings not exposed as fields are carried over from the existing configuration
        clusterPickingSettings.apply {
            // With no previous cluster picking settings, these options keep the defaults of a
            // fresh ClusterPicking.
            previousClusterPickingSettings?.let {
                applyDefaultLots = it.applyDefaultLots
                transferMoreItems = it.transferMoreItems
                autocompleteTheItemQuantityField = it.autocompleteTheItemQuantityField
                showPrintAttachmentButton = it.showPrintAttachmentButton
                showPutInPackButton = it.showPutInPackButton
                // Spaces become underscores, so a value like "ask user" is stored as "ask_user".
                behaviorOnBackOrderCreation = it.behaviorOnBackOrderCreation?.replace(" ", "_")
                behaviorOnSplitOperation = it.behaviorOnSplitOperation?.replace(" ", "_")
                validatePickingBatch = it.validatePickingBatch
                qualityCheckPerProductLine = it.qualityCheckPerProductLine
                showProductInformation = it.showProductInformation
                showOnlyLotsFromSourceLocation = it.showOnlyLotsFromSourceLocation
                useSettingsFromOperationType = it.useSettingsFromOperationType
                groupLines = it.groupLines
                useReusablePackages = it.useReusablePackages
                addBoxesBeforeCluster = it.addBoxesBeforeCluster
                multipleBoxesForOneTransfer = it.multipleBoxesForOneTransfer
                suggestNextProductClusterPicking = it.suggestNextProductClusterPicking
            }
        }

        // When nothing changed, no write happens, but the caller still gets Success.
        if (clusterPickingSettings.sameAs(previousClusterPickingSettings)) {
            emit(UiState.Success(settings))
        } else {
            operationTypeSetting.clusterPicking = clusterPickingSettings
            // The repository result decides only between Success and Error; the emitted fields are
            // the input, not a re-read copy.
            when (operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)) {
                is Try.Success -> {
                    emit(UiState.Success(settings))
                }
                is Try.Error -> emit(UiState.Error)
            }
        }
    }
}
