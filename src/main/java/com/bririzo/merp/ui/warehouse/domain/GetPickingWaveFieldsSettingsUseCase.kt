/*
 * Builds the field settings for a picking wave as a flow that emits one UiState.Success. The
 * operation type's batch picking settings are combined with stored preferences looked up by the
 * given uuid. Two tracking flags are read from the preferences first and feed into the result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPickingWaveFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) {
    /**
     * Every preference lookup is keyed by uuid, and its second argument is the default handed to
     * the repository. Several settings names differ from the result's names: showNextProduct fills
     * suggestNextProduct, and applyQuantityAutomatically fills receiveLineAutomatically. For
     * example, if showNextProduct is false and confirmProduct is null, suggestNextProduct is false
     * and confirmProduct comes from preferences with default false.
     */
    operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Fields>> {
        // The flow is cold, so the repositories are read only when it is collected, and again on
        // each new collection. Exceptions thrown by the repositories reach the collector, because
        // no Loading or Error state is emitted here.
        return flow {
            // These flags are not keyed by uuid. isTrackingPackages is also the default for the
            // managePackages lookup.
            val isTrackingPackages = preferencesRepository.isTrackingPackage()
            // isTrackingOwner is only copied into the result and is not the manageOwner default,
            // which is true.
            val isTrackingOwner = preferencesRepository.isTrackingOwner()
            // Batch picking settings of the operation type win; local preferences are the fallback
            with(operationTypeSettingsRepository.getOperationTypeSetting()?.batchPickingSettings) {
                // A null single field also falls back, so one result can mix settings and
                // preferences. replaceDestLocation and enableReusablePackagesCluster are always
                // off here.
                val fields = WarehouseSettings.Fields(
                    confirmSourcePackage = this?.confirmSourcePackage ?: preferencesRepository.confirmSourcePackage(uuid, false),
                    confirmSourceLocation = this?.confirmSourceLocation ?: preferencesRepository.confirmSourceLocation(uuid, false),
                    changeSourceLocation = this?.changeSourceLocation ?: preferencesRepository.changeSourceLocation(uuid, false),
                    scanSourceLocationOnce = this?.scanSourceLocationOnce ?: preferencesRepository.scanSourceLocationOnce(uuid, false),
                    suggestNextProduct = this?.showNextProduct ?: preferencesRepository.suggestNextProduct(uuid, true),
                    confirmProduct = this?.confirmProduct ?: preferencesRepository.confirmProduct(uuid, false),
                    confirmDestinationLocation = this?.confirmDestinationLocation ?: preferencesRepository.confirmDestinationLocation(uuid, false),
                    receiveLineAutomatically = this?.applyQuantityAutomatically ?: preferencesRepository.receiveLineAutomatically(uuid, false),
                    allowChangeDestination = this?.changeDestinationLocation ?: preferencesRepository.allowChangeDestination(uuid, true),
                    requireDestPackage = this?.scanDestinationPackage ?: preferencesRepository.requireDestPackage(uuid, false),
                    replaceDestLocation = false,
                    managePackages = this?.managePackages ?: preferencesRepository.managePackages(uuid, isTrackingPackages),
                    ventorEntirePackage = this?.ventorEntirePackage ?: preferencesRepository.ventorEntirePackage(uuid, false),
                    manageProductOwner = this?.manageProductOwner ?: preferencesRepository.manageOwner(uuid, true),
                    allowCreatingNewPackages = this?.allowCreatingNewPackages ?: preferencesRepository.createPackages(uuid, false),
                    isTrackingPackage = isTrackingPackages,
                    isTrackingOwner = isTrackingOwner,
                    enableReusablePackagesCluster = false
                )
                // This is the only emission, and the flow completes after it.
                emit(
                    UiState.Success(fields)
                )
            }
        }
    }
}
