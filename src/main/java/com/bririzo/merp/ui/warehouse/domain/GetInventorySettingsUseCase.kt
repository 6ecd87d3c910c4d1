/*
 * Reads the package and owner settings for a uuid and emits them once as a success state. It first
 * reads the global tracking flags and then passes them as the second argument of the per-uuid
 * manage lookups.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInventorySettingsUseCase(
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.Inventory> {

    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Inventory>> = flow {
        val trackingPackage = preferencesRepository.isTrackingPackage()
        val trackingOwner = preferencesRepository.isTrackingOwner()

        // The tracking flags fill the second-argument slot that the other use cases use for a
        // default.
        val managePackages = preferencesRepository.managePackages(uuid, trackingPackage)
        val manageOwner = preferencesRepository.manageOwner(uuid, trackingOwner)

        val settings = WarehouseSettings.Inventory(
            managePackages,
            manageOwner,
            trackingPackage,
            trackingOwner
        )
        emit(UiState.Success(settings))
    }
}
