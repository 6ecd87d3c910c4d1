/*
 * Builds the cluster-picking field flags for one uuid and emits them once as a successful UiState.
 * For each flag it first uses the cluster-picking section of the operation-type settings. When
 * that section or the single value is null, it falls back to the per-uuid preference, each with
 * its own default. The package and owner tracking flags come only from preferences; the package
 * one also serves as the default for package management. Because the flow is cold, every
 * collection repeats all repository reads.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Depends only on the two injected repositories and keeps no state between invocations.
 */
class GetClusterPickingFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) {

    /**
     * Emits a single Success value; there is no catch, so an exception from any repository call
     * ends the flow with that exception for the collector.
     */
    operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Fields>> = flow {
        // Read before the other flags because trackingPackage is also the fallback default for
        // managePackages.
        val trackingPackage = preferencesRepository.isTrackingPackage()
        val trackingOwner = preferencesRepository.isTrackingOwner()

        // When this is null, every Elvis below falls through to the preferences repository.
        val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting()
        val clusterPickingSettings: OperationTypeSetting.ClusterPicking? =
            operationTypeSettings?.clusterPickingSettings

        // Only null falls back: a setting of false is used as is and the preference is not read,
        // while a missing value reads confirmSourcePackage(uuid, false).
        val confirmSourcePackage =
            clusterPickingSettings?.confirmSourcePackage
                ?: preferencesRepository.confirmSourcePackage(
                    uuid,
                    false
                )
        val confirmSourceLocation =
            clusterPickingSettings?.confirmSourceLocation
                ?: preferencesRepository.confirmSourceLocation(
                    uuid,
                    false
                )
        val changeSourceLocation =
            clusterPickingSettings?.changeSourceLocation
                ?: preferencesRepository.changeSourceLocation(
                    uuid,
                    false
                )
        val scanSourceLocationOnce =
            clusterPickingSettings?.scanSourceLocationOnce
                ?: preferencesRepository.scanSourceLocationOnce(
                    uuid,
                    false
                )
        val showNextProduct =
            clusterPickingSettings?.showNextProduct
                ?: preferencesRepository.suggestNextProduct(
                    uuid,
                    false
                )

        val confirmProduct =
            clusterPickingSettings?.confirmProduct
                ?: preferencesRepository.confirmProduct(
                    uuid,
                    false
                )
        // Fixed to true with no lookup; it is passed as allowChangeDestination.
        val provideQuantity = true

        val useReusablePackages =
            clusterPickingSettings?.useReusablePackages
                ?: preferencesRepository.enableReusablePackagesCluster(uuid, false)
        val confirmDestinationLocation =
            clusterPickingSettings?.confirmDestinationLocation
                ?: preferencesRepository.confirmDestinationLocation(
                    uuid,
                    false
                )
        // Fixed to false with no lookup; it is passed as replaceDestLocation.
        val syncMobileWithStock = false

        // Passed as receiveLineAutomatically. In the destination-package rule below, a true
        // useReusablePackages short-circuits the ||, so neither scanDestinationPackage nor the
        // requireDestPackage preference is read.
        val applyQuantityAutomatically =
            clusterPickingSettings?.applyQuantityAutomatically
                ?: preferencesRepository.receiveLineAutomatically(uuid, false)
        // Reusable packages always require a destination package
        val confirmDestinationPackage =
            useReusablePackages ||
                    (clusterPickingSettings?.scanDestinationPackage
                        ?: preferencesRepository.requireDestPackage(uuid, false))
        // Unlike most flags, the preference default here is trackingPackage rather than false.
        val manageTransferPackages =
            clusterPickingSettings?.managePackages
                ?: preferencesRepository.managePackages(uuid, trackingPackage)
        val ventorEntirePackage =
            clusterPickingSettings?.ventorEntirePackage
                ?: preferencesRepository.ventorEntirePackage(uuid, false)
        // The preference default is true, the only lookup here that defaults to true.
        val manageProductOwner =
            clusterPickingSettings?.manageProductOwner
                ?: preferencesRepository.manageOwner(uuid, true)
        val allowCreatingNewPackages =
            clusterPickingSettings?.allowCreatingNewPackages
                ?: preferencesRepository.createPackages(uuid, false)

        // Several local names differ from their parameters, e.g. showNextProduct becomes
        // suggestNextProduct and useReusablePackages becomes enableReusablePackagesCluster.
        val fields = WarehouseSettings.Fields(
            confirmSourcePackage = confirmSourcePackage,
            confirmSourceLocation = confirmSourceLocation,
            changeSourceLocation = changeSourceLocation,
            scanSourceLocationOnce = scanSourceLocationOnce,
            suggestNextProduct = showNextProduct,
            confirmProduct = confirmProduct,
            confirmDestinationLocation = confirmDestinationLocation,
            receiveLineAutomatically = applyQuantityAutomatically,
            allowChangeDestination = provideQuantity,
            requireDestPackage = confirmDestinationPackage,
            replaceDestLocation = syncMobileWithStock,
            managePackages = manageTransferPackages,
            ventorEntirePackage = ventorEntirePackage,
            manageProductOwner = manageProductOwner,
            allowCreatingNewPackages = allowCreatingNewPackages,
            isTrackingPackage = trackingPackage,
            isTrackingOwner = trackingOwner,
            enableReusablePackagesCluster = useReusablePackages,
        )
        emit(UiState.Success(fields))
    }
}
