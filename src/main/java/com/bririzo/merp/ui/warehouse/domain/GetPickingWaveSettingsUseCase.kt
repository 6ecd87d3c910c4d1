/*
 * Assembles the warehouse settings used for batch (wave) picking for one uuid and delivers them as
 * a single UiState.Success through a Flow. Values come first from the operation type's
 * batch-picking settings, and otherwise from stored preferences keyed by that uuid. The use case
 * holds no state beyond its two repositories. Each collection of the returned flow repeats every
 * repository read.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Called with invoke syntax, as useCase(uuid). Each call builds a new flow, and calls share
 * nothing but the injected repositories.
 */
class GetPickingWaveSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) {

    /**
     * The uuid is passed only to the preference lookups; the operation type setting is read
     * without it. The flow emits exactly one Success and never a loading or error state, so an
     * exception thrown by a repository reaches the collector instead.
     */
    operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Warehouse>> {
        // The flow is cold, so nothing is read when invoke returns. The reads run again on every
        // collect, and a preference changed between two collections is picked up by the second
        // one.
        return flow {
            // The safe call on the next line means a null setting is accepted here. That null is
            // not treated as an error.
            val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            // This is null when either the setting or its batchPickingSettings is null, and then
            // every settings-backed field reads preferences. For example, settings present with
            // groupLines null still gives groupLines from groupLinesBatch(uuid, false).
            val settings = operationTypeSetting?.batchPickingSettings

            // The fallback is per field: a null settings object or a single null field both use
            // that field's stored preference for this uuid. The defaults are not uniform; for
            // example, qualityCheckPerProductLine and showProductInformation default to true.
            // Backorder and split behaviours get underscores turned into spaces, so "a_b" becomes
            // "a b". Several flags are fixed to false, changeLots is fixed to true, and the
            // tracking flags always come from preferences.
            emit(
                UiState.Success(
                    WarehouseSettings.Warehouse(
                        applyDefaultLots = settings?.applyDefaultLots ?: preferencesRepository.applyDefaultLots(
                            uuid, false
                        ),
                        enableOverflow = settings?.transferMoreItems ?: preferencesRepository.enableOverflow(
                            uuid, false
                        ),
                        suggestNextProductClusterPicking = false,
                        enableReusablePackagesCluster = false,
                        checkShippingInformation = false,
                        autocompleteQty = settings?.autocompleteTheItemQuantityField ?: preferencesRepository.autocompleteQty(
                            uuid, false
                        ),
                        showPrintAttachments = settings?.showPrintAttachmentButton ?: preferencesRepository.showPrintAttachments(
                            uuid, false
                        ),
                        addBoxesBeforeCluster = false,
                        multipleBoxesForOneTransfer = false,
                        showPutInPack = settings?.showPutInPackButton ?: preferencesRepository.showPutInPack(
                            uuid, false
                        ),
                        askBackorder = (settings?.behaviorOnBackOrderCreation
                            ?: preferencesRepository.askBackorder(uuid, "ask")).replace("_", " "),
                        askSplitOperation = (settings?.behaviorOnSplitOperation
                            ?: preferencesRepository.askSplitOperations(uuid, "ask")).replace("_", " "),
                        hideQtyToReceive = false,
                        validatePickingBatch = settings?.validatePickingBatch ?: preferencesRepository.validatePickingBatch(uuid, false),
                        qualityCheckPerProductLine = settings?.qualityCheckPerProductLine ?: preferencesRepository.qualityCheckPerProductLine(uuid, true),
                        openDetailsScreenFirst = false,
                        allowMoveUnavailableQuantity = false,
                        showProductInformation = settings?.showProductInformation ?: preferencesRepository.showProductInformation(uuid, true),
                        showOnlyLotsFromSourceLocation = settings?.showOnlyLotsFromSourceLocation ?: preferencesRepository.showOnlyLotsFromSourceLocation(uuid, false),
                        changeLots = true,
                        groupLines = settings?.groupLines ?: preferencesRepository.groupLinesBatch(uuid, false),
                        useSettingsFromOperationType = settings?.useSettingsFromOperationType ?: preferencesRepository.useSettingsFromOperationType(uuid, false),
                        isTrackingLot = preferencesRepository.isTrackingLot(),
                        isTrackingPackage = preferencesRepository.isTrackingPackage(),
                        isTrackingOwner = preferencesRepository.isTrackingOwner()
                    )
                )
            )

        }
    }
}
