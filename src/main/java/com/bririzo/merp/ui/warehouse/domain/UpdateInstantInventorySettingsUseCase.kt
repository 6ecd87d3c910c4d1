/*
 * Saves edited instant inventory settings into the stored operation type setting and reports the
 * outcome as a UiState flow. The repository decides whether local user device settings are in use;
 * if not, the input is echoed back as Success with no Loading and no write. Otherwise the stored
 * setting is loaded and a fresh InstantInventory is built from the input. A repository write
 * happens only when the new settings differ from the stored ones.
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

class UpdateInstantInventorySettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.InstantInventory> {
    override operator fun invoke(
        warehouseSettings: WarehouseSettings.InstantInventory
    ): Flow<UiState<WarehouseSettings.InstantInventory>> {
        return flow {
            if (operationTypeSettingsRepository.useLocalUserDeviceSettings().not()) {
                emit(UiState.Success(warehouseSettings))
                return@flow
            }
            emit(UiState.loading)
            val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            // A missing stored setting yields Error, since there is nothing to merge the new
            // values into.
            if (operationTypeSetting == null) {
                emit(UiState.error)
                return@flow
            }
            // Every field is copied one to one; the source's autofillInventoryLocation maps to the
            // target's autoFillInventoryLocation despite the differing case.
            val newInstantInventorySettings = warehouseSettings.run {
                OperationTypeSetting.InstantInventory().apply {
                    managePackages = this@run.managePackages
                    allowCreatingNewPackages = this@run.allowCreatingNewPackages
                    manageProductOwner = this@run.manageProductOwner
                    prohibitionOnUpdatingInventory = this@run.prohibitionOnUpdatingInventory
                    lotForLocation = this@run.lotForLocation
                    holdInventoryLocation = this@run.holdInventoryLocation
                    autoFillInventoryLocation = this@run.autofillInventoryLocation
                    startInventoryWithOne = this@run.startInventoryWithOne
                    hideProductsQuantity = this@run.hideProductsQuantity
                }
            }
            // When sameAs reports no change, the flow returns Success without calling the
            // repository, so unchanged settings cause no update.
            val comparisonResult = newInstantInventorySettings.sameAs(operationTypeSetting.instantInventorySettings)
            if (comparisonResult) {
                emit(UiState.Success(warehouseSettings))
                return@flow
            }
            operationTypeSetting.instantInventory = newInstantInventorySettings
            emit(
                operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSetting)
                    .let { updateTry ->
                        when (updateTry) {
                            is Try.Success -> {
                                val result = updateTry.value
                                // Success carries the caller's settings rather than the
                                // repository's returned value, so the UI keeps exactly what was
                                // submitted.
                                UiState.Success(warehouseSettings)
                            }

                            is Try.Error -> {
                                UiState.error
                            }
                        }
                    }
            )
        }
    }
}
