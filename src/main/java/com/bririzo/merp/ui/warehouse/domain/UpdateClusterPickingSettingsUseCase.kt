/*
 * Merges a warehouse's settings into the stored cluster picking settings of the operation type and
 * reports the outcome as a stream of UI states. The returned flow first checks whether local
 * device settings are in use, then reads the stored operation type settings. It builds a fresh
 * ClusterPicking from the stored values and the warehouse values, and writes it back only when it
 * differs from what is stored.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting.ClusterPicking
import com.bririzo.merp.model.utils.sameAs
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateClusterPickingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) {

    /**
     * Every successful path emits the incoming settings unchanged, not the merged ClusterPicking,
     * so callers see their own Warehouse echoed back.
     */
    operator fun invoke(
        settings: Warehouse,
        useSettingsFromOT: Boolean,
        updateBatchSettings: Boolean = false
    ): Flow<UiState<Warehouse>> {
        // The flow is cold, so the repository reads and any write happen again on each collection.
        return flow {
            // When local device settings are off, nothing is read or written, and no Loading is
            // emitted before the Success.
            if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
                emit(UiState.Success(settings))
                return@flow
            }

            emit(UiState.Loading)

            emit(
                when (val otSettings =
                    operationTypeSettingsRepository.getOperationTypeSetting()) {
                    // Missing operation type settings end the flow with Error and no write.
                    null -> UiState.Error
                    else -> {
                        // Starting from a new ClusterPicking means that, when the stored cluster
                        // settings are null, the let block is skipped and those fields keep the
                        // constructor's values.
                        val updated = ClusterPicking().apply {
                            otSettings.clusterPickingSettings?.let {
                                confirmSourceLocation = it.confirmSourceLocation
                                changeSourceLocation = it.changeSourceLocation
                                scanSourceLocationOnce = it.scanSourceLocationOnce
                                confirmProduct = it.confirmProduct
                                confirmDestinationLocation = it.confirmDestinationLocation
                                changeDestinationLocation = it.changeDestinationLocation
                                showNextProduct = it.showNextProduct
                                applyQuantityAutomatically = it.applyQuantityAutomatically
                                managePackages = it.managePackages
                                ventorEntirePackage = it.ventorEntirePackage
                                manageProductOwner = it.manageProductOwner
                                allowCreatingNewPackages = it.allowCreatingNewPackages
                                confirmSourcePackage = it.confirmSourcePackage
                                scanDestinationPackage = it.scanDestinationPackage
                                // Each pick keeps the stored value when either flag is true. Only
                                // when both flags are false does the warehouse value replace it.
                                applyDefaultLots = pick(useSettingsFromOT, updateBatchSettings, settings.applyDefaultLots, it.applyDefaultLots)
                                transferMoreItems = pick(useSettingsFromOT, updateBatchSettings, settings.enableOverflow, it.transferMoreItems)
                                autocompleteTheItemQuantityField = pick(useSettingsFromOT, updateBatchSettings, settings.autocompleteQty, it.autocompleteTheItemQuantityField)
                                showPrintAttachmentButton = pick(useSettingsFromOT, updateBatchSettings, settings.showPrintAttachments, it.showPrintAttachmentButton)
                                showPutInPackButton = pick(useSettingsFromOT, updateBatchSettings, settings.showPutInPack, it.showPutInPackButton)
                                // Spaces become underscores before the comparison and the write,
                                // so a warehouse value "a b" is stored as "a_b".
                                behaviorOnBackOrderCreation = pick(useSettingsFromOT, updateBatchSettings, settings.askBackorder.replace(" ", "_"), it.behaviorOnBackOrderCreation)
                                behaviorOnSplitOperation = pick(useSettingsFromOT, updateBatchSettings, settings.askSplitOperation.replace(" ", "_"), it.behaviorOnSplitOperation)
                                qualityCheckPerProductLine = pick(useSettingsFromOT, updateBatchSettings, settings.qualityCheckPerProductLine, it.qualityCheckPerProductLine)
                                showProductInformation = pick(useSettingsFromOT, updateBatchSettings, settings.showProductInformation, it.showProductInformation)
                                showOnlyLotsFromSourceLocation = pick(useSettingsFromOT, updateBatchSettings,  settings.showOnlyLotsFromSourceLocation, it.showOnlyLotsFromSourceLocation)
                            }
                            // These fields always come from the warehouse settings, whatever the
                            // two flags are.
                            useReusablePackages = settings.enableReusablePackagesCluster
                            addBoxesBeforeCluster = settings.addBoxesBeforeCluster
                            multipleBoxesForOneTransfer = settings.multipleBoxesForOneTransfer
                            suggestNextProductClusterPicking = settings.suggestNextProductClusterPicking
                            validatePickingBatch = settings.validatePickingBatch
                            useSettingsFromOperationType = settings.useSettingsFromOperationType
                        }

                        // An equal result skips the repository write entirely and still reports
                        // Success.
                        if (updated.sameAs(otSettings.clusterPickingSettings)) {
                            UiState.Success(settings)
                        } else {
                            // The merged object is set on the fetched settings before they are
                            // sent, so the whole fetched object goes to the repository with the
                            // new cluster section.
                            otSettings.clusterPicking = updated
                            when (operationTypeSettingsRepository.updateOperationTypeSettings(otSettings)) {
                                is Try.Success -> UiState.Success(settings)
                                is Try.Error -> UiState.Error
                            }
                        }
                    }
                }
            )
        }
    }

    // The warehouse value wins unless the operation type or batch settings take precedence.
    private fun <T> pick(useSettingsFromOT: Boolean, updateBatchSettings: Boolean, warehouseSetting: T, remoteSetting: T): T {
        // For example, flags (false, false) return the warehouse value, while (true, false),
        // (false, true) and (true, true) all return the remote value.
        return if (!useSettingsFromOT && !updateBatchSettings) warehouseSetting else remoteSetting
    }
}
