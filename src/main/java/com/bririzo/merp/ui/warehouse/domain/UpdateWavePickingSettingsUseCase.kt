/*
 * Saves wave-picking settings into the stored operation type setting and reports progress as a
 * flow of UI states. When local user device settings are off, it emits one success holding the
 * input unchanged. Otherwise it emits loading and fetches the operation type setting. It then
 * builds a WavePicking object from the stored wave settings, taking certain fields from the
 * warehouse or the stored values through pick. It skips the write when nothing changed, and
 * otherwise maps the repository update to success or error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.model.utils.sameAs
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateWavePickingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
) {
    operator fun invoke(
        settings: WarehouseSettings.Warehouse,
        useSettingsFromOT: Boolean,
        updateBatchSettings: Boolean = false,
    ): Flow<UiState<WarehouseSettings.Warehouse>> =
        flow<UiState<WarehouseSettings.Warehouse>> {
            // With local device settings off, collectors never see a loading state; the flow ends
            // after this single success.
            if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
                emit(UiState.Success(settings))
                return@flow
            }

            emit(UiState.loading)

            // The operation type value wins when settings come from it or batch settings are updated
            fun <T> pick(
                warehouseValue: T,
                pickingValue: T,
            ): T = if (useSettingsFromOT || updateBatchSettings) pickingValue else warehouseValue

            // The labelled run lets the missing-setting and no-change paths leave early while
            // staying inside the flow builder, so each path emits exactly one final state.
            run output@{
                val setting =
                    operationTypeSettingsRepository.getOperationTypeSetting()
                        ?: run {
                            emit(UiState.error)
                            return@output
                        }

                val result =
                    settings.apply {
                        val pickingSetting =
                            OperationTypeSetting.WavePicking().apply {
                                // If the stored wave settings are null, every field except the two
                                // set below keeps the WavePicking defaults.
                                setting.pickingWaveSettings
                                    ?.let {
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

                                        // Example: with useSettingsFromOT and updateBatchSettings
                                        // both false, applyDefaultLots takes
                                        // settings.applyDefaultLots; if either flag is true, the
                                        // stored value is kept.
                                        applyDefaultLots = pick(settings.applyDefaultLots, it.applyDefaultLots)
                                        transferMoreItems = pick(settings.enableOverflow, it.transferMoreItems)
                                        autocompleteTheItemQuantityField =
                                            pick(
                                                settings.autocompleteQty,
                                                it.autocompleteTheItemQuantityField,
                                            )
                                        showPrintAttachmentButton = pick(settings.showPrintAttachments, it.showPrintAttachmentButton)
                                        showPutInPackButton = pick(settings.showPutInPack, it.showPutInPackButton)

                                        // Spaces are turned into underscores only on the warehouse
                                        // branch, so "a b" becomes "a_b"; the stored value is used
                                        // as is.
                                        behaviorOnBackOrderCreation =
                                            pick(
                                                settings.askBackorder.replace(" ", "_"),
                                                it.behaviorOnBackOrderCreation,
                                            )
                                        behaviorOnSplitOperation =
                                            pick(
                                                settings.askSplitOperation.replace(" ", "_"),
                                                it.behaviorOnSplitOperation,
                                            )
                                        qualityCheckPerProductLine =
                                            pick(
                                                settings.qualityCheckPerProductLine,
                                                it.qualityCheckPerProductLine,
                                            )

                                        showProductInformation = pick(settings.showProductInformation, it.showProductInformation)
                                        showOnlyLotsFromSourceLocation =
                                            pick(
                                                settings.showOnlyLotsFromSourceLocation,
                                                it.showOnlyLotsFromSourceLocation,
                                            )
                                    }

                                // These two always come from the warehouse settings, whatever the
                                // flags, and are set even when the stored wave settings are null.
                                validatePickingBatch = settings.validatePickingBatch
                                useSettingsFromOperationType = settings.useSettingsFromOperationType
                            }

                        // When sameAs reports the new object matches the stored wave settings,
                        // success is emitted and the repository update is skipped.
                        if (pickingSetting.sameAs(setting.pickingWaveSettings)) {
                            emit(UiState.Success(settings))
                            return@output
                        }

                        setting.pickingWave = pickingSetting
                    }

                // A successful update emits the input settings object rather than anything
                // returned by the repository; a failure becomes UiState.error.
                emit(
                    operationTypeSettingsRepository.updateOperationTypeSettings(setting)
                        .map<UiState<WarehouseSettings.Warehouse>> { UiState.Success(result) }
                        .getOrElse { UiState.error },
                )
            }
        }
}
