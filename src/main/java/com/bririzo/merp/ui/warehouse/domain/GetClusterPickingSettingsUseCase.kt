package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Builds cluster-picking settings. Each value comes from the operation type settings when present,
 * otherwise from preferences stored under the given uuid.
 */
class GetClusterPickingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) {

    /**
     * The flow emits exactly one Success and never Loading or Error.
     */
    operator fun invoke(
        uuid: String,
    ): Flow<UiState<WarehouseSettings.Warehouse>> =
        flow<UiState<WarehouseSettings.Warehouse>> {
            // When no operation type setting is loaded, every field falls back to preferences.
            val operationTypeSettings = operationTypeSettingsRepository.operationTypeSetting
            // Fallback is per field, so a null field here uses its preference even when other
            // fields are set.
            val clusterPickingSettings = operationTypeSettings?.clusterPickingSettings

            // Both behavior strings fall back to "ask", and their underscores become spaces
            // whichever source supplies them. Tracking flags come only from preferences. Quality
            // check and product information fall back to true. The remaining flags are fixed, with
            // isClusterPicking always true.
            emit(
                UiState.Success(
                    value = WarehouseSettings.Warehouse(
                        applyDefaultLots = clusterPickingSettings?.applyDefaultLots
                            ?: preferencesRepository.applyDefaultLots(uuid, false),
                        enableOverflow = clusterPickingSettings?.transferMoreItems
                            ?: preferencesRepository.enableOverflow(uuid, false),
                        suggestNextProductClusterPicking = clusterPickingSettings?.suggestNextProductClusterPicking
                            ?: preferencesRepository.suggestNextProductClusterPicking(uuid, false),
                        enableReusablePackages = clusterPickingSettings?.useReusablePackages
                            ?: preferencesRepository.enableReusablePackagesCluster(uuid, false),
                        hideManualProductComboBox = false,
                        autocompleteQuantity = clusterPickingSettings?.autocompleteTheItemQuantityField
                            ?: preferencesRepository.autocompleteQty(uuid, false),
                        showPrintAttachments = clusterPickingSettings?.showPrintAttachmentButton
                            ?: preferencesRepository.showPrintAttachments(uuid, false),
                        extraBoxesBeforeCluster = clusterPickingSettings?.addBoxesBeforeCluster
                            ?: preferencesRepository.addBoxesBeforeCluster(uuid, false),
                        multipleBoxesForOneTransfer = clusterPickingSettings?.multipleBoxesForOneTransfer
                            ?: preferencesRepository.multipleBoxesForOneTransfer(uuid, false),
                        showPutInPack = clusterPickingSettings?.showPutInPackButton
                            ?: preferencesRepository.showPutInPack(uuid, false),
                        behaviorOnBackorderCreation = (
                            clusterPickingSettings?.behaviorOnBackOrderCreation
                                ?: preferencesRepository.askBackorder(uuid, "ask")
                            ).replace("_", " "),
                        behaviorOnTransferSplit = (
                            clusterPickingSettings?.behaviorOnSplitOperation
                                ?: preferencesRepository.askSplitOperations(uuid, "ask")
                            ).replace("_", " "),
                        addExtraDestinationCountIfValueEntered = false,
                        validatePickingBatch = clusterPickingSettings?.validatePickingBatch
                            ?: preferencesRepository.validatePickingBatch(uuid, false),
                        qualityCheckPerProductLine = clusterPickingSettings?.qualityCheckPerProductLine
                            ?: preferencesRepository.qualityCheckPerProductLine(uuid, true),
                        picturePickingType = false,
                        picturePrintReportNone = false,
                        productsInformation = clusterPickingSettings?.showProductInformation
                            ?: preferencesRepository.showProductInformation(uuid, true),
                        showOnlyLotFromSource = clusterPickingSettings?.showOnlyLotsFromSourceLocation
                            ?: preferencesRepository.showOnlyLotsFromSourceLocation(uuid, false),
                        isClusterPicking = true,
                        showTraceableProductFlow = false,
                        traceableReferenceText = null,
                        useCompanySettings = clusterPickingSettings?.useSettingsFromOperationType
                            ?: preferencesRepository.useSettingsFromOperationType(uuid, false),
                        isTrackingLots = preferencesRepository.isTrackingLot,
                        isTrackingPackages = preferencesRepository.isTrackingPackage,
                        isTrackingOwner = preferencesRepository.isTrackingOwner,
                        isClusterButtonsFeatureUserGroupEnabled = false
                    )
                )
            )
        }
}
