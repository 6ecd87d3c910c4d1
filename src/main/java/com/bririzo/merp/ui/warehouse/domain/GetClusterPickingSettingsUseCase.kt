/*
 * Assembles the cluster picking settings for one preferences key as a cold flow that emits a
 * single UiState.Success and then completes. The operation type settings are read once per
 * collection. Each setting then takes the cluster picking value from them when it is non-null, and
 * otherwise reads the stored preference for the given uuid with its default. No Loading or Error
 * state is emitted, so if a repository call throws, the exception reaches the flow's collector
 * instead of being wrapped in a UiState.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Keeps no state beyond the two repositories, so each result is rebuilt from them.
 */
class GetClusterPickingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) {

    /**
     * Nothing runs until the returned flow is collected, and collecting it twice repeats every
     * repository read. The uuid is used only as the key for preference lookups, never for the
     * operation type settings.
     */
    operator fun invoke(
        uuid: String,
    ): Flow<UiState<WarehouseSettings.Warehouse>> =
        flow<UiState<WarehouseSettings.Warehouse>> {
            // The result is nullable; when it is null, clusterPickingSettings is null too, and
            // every field below comes from preferences or a fixed value.
            val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting()
            // The fallback is chosen field by field, not for the whole object: if
            // clusterPickingSettings has transferMoreItems = true but applyDefaultLots = null,
            // enableOverflow becomes true while applyDefaultLots is read from preferences with
            // default false. A field's preference is read only when its cluster value is null,
            // because the right side of ?: is evaluated only in that case. Several targets differ
            // in name from their sources, such as enableOverflow from transferMoreItems and
            // showPutInPack from showPutInPackButton.
            val clusterPickingSettings = operationTypeSettings?.clusterPickingSettings

            // Both behavior strings fall back to "ask", and their underscores become spaces
            // whichever source supplies them. Tracking flags come only from preferences. Quality
            // check and product information fall back to true. The remaining flags are fixed, with
            // changeLots always true.
            emit(
                UiState.Success(
                    data = WarehouseSettings.Warehouse(
                        applyDefaultLots = clusterPickingSettings?.applyDefaultLots
                            ?: preferencesRepository.applyDefaultLots(uuid, false),
                        enableOverflow = clusterPickingSettings?.transferMoreItems
                            ?: preferencesRepository.enableOverflow(uuid, false),
                        suggestNextProductClusterPicking = clusterPickingSettings?.suggestNextProductClusterPicking
                            ?: preferencesRepository.suggestNextProductClusterPicking(uuid, false),
                        enableReusablePackagesCluster = clusterPickingSettings?.useReusablePackages
                            ?: preferencesRepository.enableReusablePackagesCluster(uuid, false),
                        checkShippingInformation = false,
                        autocompleteQty = clusterPickingSettings?.autocompleteTheItemQuantityField
                            ?: preferencesRepository.autocompleteQty(uuid, false),
                        showPrintAttachments = clusterPickingSettings?.showPrintAttachmentButton
                            ?: preferencesRepository.showPrintAttachments(uuid, false),
                        addBoxesBeforeCluster = clusterPickingSettings?.addBoxesBeforeCluster
                            ?: preferencesRepository.addBoxesBeforeCluster(uuid, false),
                        multipleBoxesForOneTransfer = clusterPickingSettings?.multipleBoxesForOneTransfer
                            ?: preferencesRepository.multipleBoxesForOneTransfer(uuid, false),
                        showPutInPack = clusterPickingSettings?.showPutInPackButton
                            ?: preferencesRepository.showPutInPack(uuid, false),
                        askBackorder = (
                            clusterPickingSettings?.behaviorOnBackOrderCreation
                                ?: preferencesRepository.askBackorder(uuid, "ask")
                            ).replace("_", " "),
                        askSplitOperation = (
                            clusterPickingSettings?.behaviorOnSplitOperation
                                ?: preferencesRepository.askSplitOperations(uuid, "ask")
                            ).replace("_", " "),
                        hideQtyToReceive = false,
                        validatePickingBatch = clusterPickingSettings?.validatePickingBatch
                            ?: preferencesRepository.validatePickingBatch(uuid, false),
                        qualityCheckPerProductLine = clusterPickingSettings?.qualityCheckPerProductLine
                            ?: preferencesRepository.qualityCheckPerProductLine(uuid, true),
                        openDetailsScreenFirst = false,
                        allowMoveUnavailableQuantity = false,
                        showProductInformation = clusterPickingSettings?.showProductInformation
                            ?: preferencesRepository.showProductInformation(uuid, true),
                        showOnlyLotsFromSourceLocation = clusterPickingSettings?.showOnlyLotsFromSourceLocation
                            ?: preferencesRepository.showOnlyLotsFromSourceLocation(uuid, false),
                        changeLots = true,
                        groupLines = false,
                        defaultBatchMenu = null,
                        useSettingsFromOperationType = clusterPickingSettings?.useSettingsFromOperationType
                            ?: preferencesRepository.useSettingsFromOperationType(uuid, false),
                        isTrackingLot = preferencesRepository.isTrackingLot(),
                        isTrackingPackage = preferencesRepository.isTrackingPackage(),
                        isTrackingOwner = preferencesRepository.isTrackingOwner(),
                        changeSourceLocation = false
                    )
                )
            )
        }
}
