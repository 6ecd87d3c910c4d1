/*
 * Builds the warehouse settings for wave picking and returns them as a flow that emits one success
 * state. Each configurable field takes the operation type's wave-picking value when it exists, or
 * otherwise a per-uuid preference with a default. Several fields are fixed constants, and the
 * three tracking flags come only from preferences.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.flow

class GetWavePickingSettingsUseCase (
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * The flow is cold, so the repositories are read again on each collection. No loading or error
     * state is emitted, and exceptions from either repository reach the collector.
     */
    operator fun invoke(uuid: String) = flow<UiState<Warehouse>> {
        val operationTypeModel = operationTypeSettingsRepository.getOperationTypeSetting()

        // If there is no operation type model or it has no wave settings, this is null and every
        // field below falls back to preferences.
        val waveSettings = operationTypeModel?.pickingWaveSettings

        // A non-null wave value wins even when it is false, and the preference is read only when
        // that value is null. Preference defaults are false except qualityCheckPerProductLine and
        // showProductInformation, which default to true. Both behaviour strings replace every
        // underscore with a space, so "a_b_c" becomes "a b c".
        val data = Warehouse(
            applyDefaultLots = waveSettings?.applyDefaultLots
                ?: preferencesRepository.applyDefaultLots(uuid, false),
            enableOverflow = waveSettings?.transferMoreItems
                ?: preferencesRepository.enableOverflow(uuid, false),
            suggestNextProductClusterPicking = false,
            enableReusablePackagesCluster = false,
            checkShippingInformation = false,
            autocompleteQty = waveSettings?.autocompleteTheItemQuantityField
                ?: preferencesRepository.autocompleteQty(uuid, false),
            showPrintAttachments = waveSettings?.showPrintAttachmentButton
                ?: preferencesRepository.showPrintAttachments(uuid, false),
            addBoxesBeforeCluster = false,
            multipleBoxesForOneTransfer = false,
            showPutInPack = waveSettings?.showPutInPackButton
                ?: preferencesRepository.showPutInPack(uuid, false),
            askBackorder = (waveSettings?.behaviorOnBackOrderCreation
                ?: preferencesRepository.askBackorder(uuid, "ask"))
                .replace("_", " "),
            askSplitOperation = (waveSettings?.behaviorOnSplitOperation
                ?: preferencesRepository.askSplitOperations(uuid, "ask"))
                .replace("_", " "),
            hideQtyToReceive = false,
            validatePickingBatch = waveSettings?.validatePickingBatch
                ?: preferencesRepository.validatePickingBatch(uuid, false),
            qualityCheckPerProductLine = waveSettings?.qualityCheckPerProductLine
                ?: preferencesRepository.qualityCheckPerProductLine(uuid, true),
            openDetailsScreenFirst = false,
            allowMoveUnavailableQuantity = false,
            showProductInformation = waveSettings?.showProductInformation
                ?: preferencesRepository.showProductInformation(uuid, true),
            showOnlyLotsFromSourceLocation = waveSettings?.showOnlyLotsFromSourceLocation
                ?: preferencesRepository.showOnlyLotsFromSourceLocation(uuid, false),
            changeLots = true,
            groupLines = waveSettings?.groupLines
                ?: preferencesRepository.groupLinesBatch(uuid, false),
            useSettingsFromOperationType = waveSettings?.useSettingsFromOperationType
                ?: preferencesRepository.useSettingsFromOperationType(uuid, false),
            isTrackingLot = preferencesRepository.isTrackingLot(),
            isTrackingPackage = preferencesRepository.isTrackingPackage(),
            isTrackingOwner = preferencesRepository.isTrackingOwner()
        )
        // This is the only emission, after which the flow completes.
        emit(UiState.Success(data))
    }
}
