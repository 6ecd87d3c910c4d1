/*
 * Builds the wave-picking field toggles for one uuid and emits them once, as Success. Each toggle
 * takes the remote pickingWaveSettings value when there is one. Otherwise it takes the local
 * preference for that uuid, with a fallback value given per field. Both tracking flags are read
 * from preferences first, because isTrackingPackage also serves as the managePackages fallback.
 * Unlike the warehouses use case, this flow emits no Loading or Error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetWavePickingFieldsSettingsUseCase(
        private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
        private val preferencesRepository: PreferencesRepository,
) {

    /**
     * The flow is cold, so each collection reads both repositories again. Any exception thrown by
     * a repository reaches the collector, because nothing here catches it.
     */
    operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Fields>> =
        flow {
            val isTrackingPackage = preferencesRepository.isTrackingPackage()
            val isTrackingOwner = preferencesRepository.isTrackingOwner()
            val remoteSettings = operationTypeSettingsRepository.getOperationTypeSetting()
            // If the remote setting or its pickingWaveSettings is null, every field below comes
            // from preferences.
            val pickingSettings = remoteSettings?.pickingWaveSettings

            // The second argument is passed as the fallback. It is false for most fields and true
            // for suggestNextProduct, allowChangeDestination and manageOwner.
            val confirmSourcePackage = pickingSettings?.confirmSourcePackage
                ?: preferencesRepository.confirmSourcePackage(uuid, false)

            val confirmSourceLocation = pickingSettings?.confirmSourceLocation
                ?: preferencesRepository.confirmSourceLocation(uuid, false)

            val changeSourceLocation = pickingSettings?.changeSourceLocation
                ?: preferencesRepository.changeSourceLocation(uuid, false)

            val scanSourceLocationOnce = pickingSettings?.scanSourceLocationOnce
                ?: preferencesRepository.scanSourceLocationOnce(uuid, false)

            val suggestNextProduct = pickingSettings?.showNextProduct
                ?: preferencesRepository.suggestNextProduct(uuid, true)

            val confirmProduct = pickingSettings?.confirmProduct
                ?: preferencesRepository.confirmProduct(uuid, false)

            val confirmDestinationLocation = pickingSettings?.confirmDestinationLocation
                ?: preferencesRepository.confirmDestinationLocation(uuid, false)

            // The remote value applyQuantityAutomatically fills receiveLineAutomatically, in the
            // same way that showNextProduct fills suggestNextProduct.
            val receiveLineAutomatically = pickingSettings?.applyQuantityAutomatically
                ?: preferencesRepository.receiveLineAutomatically(uuid, false)

            val allowChangeDestination = pickingSettings?.changeDestinationLocation
                ?: preferencesRepository.allowChangeDestination(uuid, true)

            val requireDestPackage = pickingSettings?.scanDestinationPackage
                ?: preferencesRepository.requireDestPackage(uuid, false)

            // This is the only computed fallback: it is the package-tracking flag read above, so
            // when tracking is on, true is passed.
            val managePackages = pickingSettings?.managePackages
                ?: preferencesRepository.managePackages(uuid, isTrackingPackage)

            val ventorEntirePackage = pickingSettings?.ventorEntirePackage
                ?: preferencesRepository.ventorEntirePackage(uuid, false)

            val manageOwner = pickingSettings?.manageProductOwner
                ?: preferencesRepository.manageOwner(uuid, true)

            val createPackages = pickingSettings?.allowCreatingNewPackages
                ?: preferencesRepository.createPackages(uuid, false)

            // replaceDestLocation and enableReusablePackagesCluster are always false here, whatever
            // either source holds.
            val fields = WarehouseSettings.Fields(
                confirmSourcePackage = confirmSourcePackage,
                confirmSourceLocation = confirmSourceLocation,
                changeSourceLocation = changeSourceLocation,
                scanSourceLocationOnce = scanSourceLocationOnce,
                suggestNextProduct = suggestNextProduct,
                confirmProduct = confirmProduct,
                confirmDestinationLocation = confirmDestinationLocation,
                receiveLineAutomatically = receiveLineAutomatically,
                allowChangeDestination = allowChangeDestination,
                requireDestPackage = requireDestPackage,
                replaceDestLocation = false,
                managePackages = managePackages,
                ventorEntirePackage = ventorEntirePackage,
                manageProductOwner = manageOwner,
                allowCreatingNewPackages = createPackages,
                isTrackingPackage = isTrackingPackage,
                isTrackingOwner = isTrackingOwner,
                enableReusablePackagesCluster = false
            )
            // Only one Success is emitted, and the flow then completes.
            emit(UiState.Success(fields))
        }
}
