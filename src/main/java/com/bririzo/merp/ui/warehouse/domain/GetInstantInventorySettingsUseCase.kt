/*
 * Assembles instant-inventory settings for the given uuid inside a cold flow, so nothing is read
 * until the flow is collected and each collection reads the repositories again. For each option, a
 * non-null value from the stored operation type settings is used; otherwise the per-uuid
 * preference is read, with a fallback default. The two package and owner tracking flags are read
 * first because they supply the defaults for package and owner management. They are also passed
 * through unchanged. One UiState.Success is emitted, and repository exceptions reach the
 * collector.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInstantInventorySettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.InstantInventory> {
    override fun invoke(
        uuid: String
    ): Flow<UiState<WarehouseSettings.InstantInventory>> = flow {
        // Read before the per-option values because managePackages and manageProductOwner use
        // these flags as their preference defaults.
        val isPackageServiceActive = preferencesRepository.isTrackingPackage()
        val isOwnerServiceActive = preferencesRepository.isTrackingOwner()
        val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting()

        // This is null when no operation type setting exists or it has no instant-inventory
        // section, and then every option below comes from preferences.
        val instantInventorySettings = operationTypeSettings?.instantInventorySettings

        // Each option follows the same rule: a non-null setting wins, even if it is false.
        // Otherwise the uuid's preference is used, falling back to false, so an unset option with
        // no stored preference becomes false.
        val allowCreatingNewPackage = instantInventorySettings?.allowCreatingNewPackages
            ?: preferencesRepository.createPackages(uuid, false)
        val holdInventoryLocation = instantInventorySettings?.holdInventoryLocation
            ?: preferencesRepository.holdInventoryLocation(uuid, false)
        val autoFillInventoryLocation = instantInventorySettings?.autoFillInventoryLocation
            ?: preferencesRepository.autoFillLocation(uuid, false)
        val lotForLocation = instantInventorySettings?.lotForLocation
            ?: preferencesRepository.lotForLocation(uuid, false)
        val startInventoryWithOne = instantInventorySettings?.startInventoryWithOne
            ?: preferencesRepository.startInventoryWithOne(uuid, false)
        val prohibitionOnUpdatingInventory = instantInventorySettings?.prohibitionOnUpdatingInventory
            ?: preferencesRepository.prohibitionOnUpdatingInventory(uuid, false)
        val hideProductsQuantity = instantInventorySettings?.hideProductsQuantity
            ?: preferencesRepository.hideProductsQuantity(uuid, false)
        // The default follows package tracking: with tracking on and no value in either source,
        // this resolves to true.
        val managePackages = instantInventorySettings?.managePackages
            ?: preferencesRepository.managePackages(uuid, isPackageServiceActive)
        val manageProductOwner = instantInventorySettings?.manageProductOwner
            ?: preferencesRepository.manageOwner(uuid, isOwnerServiceActive)

        // It emits exactly once and then the flow completes, without a loading or error state.
        emit(
            UiState.Success(
                WarehouseSettings.InstantInventory(
                    managePackages = managePackages,
                    allowCreatingNewPackages = allowCreatingNewPackage,
                    manageProductOwner = manageProductOwner,
                    holdInventoryLocation = holdInventoryLocation,
                    autofillInventoryLocation = autoFillInventoryLocation,
                    lotForLocation = lotForLocation,
                    startInventoryWithOne = startInventoryWithOne,
                    prohibitionOnUpdatingInventory = prohibitionOnUpdatingInventory,
                    hideProductsQuantity = hideProductsQuantity,
                    isTrackingPackage = isPackageServiceActive,
                    isTrackingOwner = isOwnerServiceActive
                )
            )
        )
    }
}
