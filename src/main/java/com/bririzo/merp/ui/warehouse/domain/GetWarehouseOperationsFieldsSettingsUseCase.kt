/*
 * Builds the settings that control each field of a warehouse operation screen and emits them once
 * through a cold flow. For each field, the value comes from the settings stored for the operation
 * type when present, and otherwise from the preferences stored under the given uuid. Global
 * package and owner tracking flags are read from preferences and passed through alongside the
 * fields.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Keeps no mutable state besides the two repositories, so each invoke call is independent of
 * earlier ones.
 */
class GetWarehouseOperationsFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) {

    /**
     * Nothing is read until the flow is collected; each collection rereads both repositories and
     * emits exactly one UiState.Success, with no loading or error state, so any exception thrown
     * by a repository reaches the collector.
     */
    operator fun invoke(
        uuid: String,
        operationTypeId: ErpId
    ): Flow<UiState<WarehouseSettings.Fields>> = flow {
        // Read once and used twice: it is copied into isTrackingPackage and is also the default
        // for managePackages, so with no type setting and no stored preference, managePackages
        // equals this flag.
        val globalIsTrackingPackage = preferencesRepository.isTrackingPackage()
        // Only copied into isTrackingOwner; manageProductOwner falls back to a fixed true default
        // rather than to this flag.
        val globalIsTrackingOwner = preferencesRepository.isTrackingOwner()

        // If either call yields null, every field below uses the preference value. A type setting
        // with a null property falls back for that field alone, for example confirmProduct then
        // reads the preference with default false.
        val typeSettings =
            operationTypeSettingsRepository.getOperationTypeSetting()?.getSettingById(operationTypeId)

        // Settings of the operation type take precedence; warehouse preferences are the fallback.
        val fields = WarehouseSettings.Fields(
            confirmSourcePackage = typeSettings?.confirmSourcePackage
                ?: preferencesRepository.confirmSourcePackage(uuid, false),
            confirmSourceLocation = typeSettings?.confirmSourceLocation
                ?: preferencesRepository.confirmSourceLocation(uuid, false),
            changeSourceLocation = typeSettings?.changeSourceLocation
                ?: preferencesRepository.changeSourceLocation(uuid, false),
            scanSourceLocationOnce = typeSettings?.scanSourceLocationOnce
                ?: preferencesRepository.scanSourceLocationOnce(uuid, false),
            suggestNextProduct = typeSettings?.showNextProduct
                ?: preferencesRepository.suggestNextProduct(uuid, false),
            confirmProduct = typeSettings?.confirmProduct
                ?: preferencesRepository.confirmProduct(uuid, false),
            confirmDestinationLocation = typeSettings?.confirmDestinationLocation
                ?: preferencesRepository.confirmDestinationLocation(uuid, false),
            receiveLineAutomatically = typeSettings?.applyQuantityAutomatically
                ?: preferencesRepository.receiveLineAutomatically(uuid, false),
            allowChangeDestination = typeSettings?.changeDestinationLocation
                ?: preferencesRepository.allowChangeDestination(uuid, true),
            requireDestPackage = typeSettings?.scanDestinationPackage
                ?: preferencesRepository.requireDestPackage(uuid, false),
            replaceDestLocation = typeSettings?.scanDestinationLocationOnce
                ?: preferencesRepository.replaceDestLocation(uuid, false),
            managePackages = typeSettings?.managePackages
                ?: preferencesRepository.managePackages(uuid, globalIsTrackingPackage),
            ventorEntirePackage = typeSettings?.ventorEntirePackage
                ?: preferencesRepository.ventorEntirePackage(uuid, false),
            manageProductOwner = typeSettings?.manageProductOwner
                ?: preferencesRepository.manageOwner(uuid, true),
            allowCreatingNewPackages = typeSettings?.allowCreatingNewPackages
                ?: preferencesRepository.createPackages(uuid, false),
            isTrackingPackage = globalIsTrackingPackage,
            isTrackingOwner = globalIsTrackingOwner,
            enableReusablePackagesCluster = false
        )

        // enableReusablePackagesCluster is always false here.
        emit(UiState.Success(fields))
    }
}
