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
     * The uuid only keys the local preference lookups. It does not select which operation type
     * settings are used.
     */
    operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Fields>> {
        // This flow is cold, so settings and preferences are read again on every collection, not
        // when invoke is called.
        return flow {
            // This is read first so that, when neither source sets package usage, it defaults to
            // whether packages are tracked.
            val isTrackingPackages = preferencesRepository.isTrackingPackage()
            val isTrackingOwner = preferencesRepository.isTrackingOwner()
            // Batch picking settings of the operation type win; local preferences are the fallback
            with(operationTypeSettingsRepository.operationTypeSetting?.batchPickingSettings) {
                // A null single field also falls back, so one result can mix settings and
                // preferences. Sound notifications and source-package counting are always off
                // here.
                val fields = WarehouseSettings.Fields(
                    isScanSourcePackage = this?.confirmSourcePackage ?: preferencesRepository.confirmSourcePackage(uuid, false),
                    isScanSourceLocation = this?.confirmSourceLocation ?: preferencesRepository.confirmSourceLocation(uuid, false),
                    isAllowChangeSourceLocation = this?.changeSourceLocation ?: preferencesRepository.changeSourceLocation(uuid, false),
                    isScanSourceLocationOnce = this?.scanSourceLocationOnce ?: preferencesRepository.scanSourceLocationOnce(uuid, false),
                    isShowNextProduct = this?.showNextProduct ?: preferencesRepository.suggestNextProduct(uuid, true),
                    isScanProduct = this?.confirmProduct ?: preferencesRepository.confirmProduct(uuid, false),
                    isScanDestinationLocation = this?.confirmDestinationLocation ?: preferencesRepository.confirmDestinationLocation(uuid, false),
                    isAutomaticallyApplyQuantity = this?.applyQuantityAutomatically ?: preferencesRepository.receiveLineAutomatically(uuid, false),
                    isAllowChangeDestinationLocation = this?.changeDestinationLocation ?: preferencesRepository.allowChangeDestination(uuid, true),
                    isScanDestinationPackage = this?.scanDestinationPackage ?: preferencesRepository.requireDestPackage(uuid, false),
                    isEnableSoundNotifications = false,
                    isUsePackages = this?.managePackages ?: preferencesRepository.managePackages(uuid, isTrackingPackages),
                    isVentorEntirePackage = this?.ventorEntirePackage ?: preferencesRepository.ventorEntirePackage(uuid, false),
                    isManageProductOwner = this?.manageProductOwner ?: preferencesRepository.manageOwner(uuid, true),
                    isAllowToCreatePackages = this?.allowCreatingNewPackages ?: preferencesRepository.createPackages(uuid, false),
                    isTrackingPackage = isTrackingPackages,
                    isTrackingOwner = isTrackingOwner,
                    isCountSourcePackage = false
                )
                // Only one Success is emitted, with no loading state. Repository exceptions reach
                // the collector instead of becoming an error state.
                emit(
                    UiState.Success(fields)
                )
            }
        }
    }
}
