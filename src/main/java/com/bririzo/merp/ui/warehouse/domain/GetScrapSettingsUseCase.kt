/*
 * Builds scrap settings as a cold flow emitting one Success: package and owner management come
 * from the operation-type scrap settings when present, otherwise from per-uuid preferences.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetScrapSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.Scrap> {
    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Scrap>> = flow {
        // The global tracking flags are read first because they are the defaults for the per-uuid
        // preferences below, and they are also passed on unchanged.
        val trackingPackage = preferencesRepository.isTrackingPackage()
        val trackingOwner = preferencesRepository.isTrackingOwner()

        val scrapManagementSetting = operationTypeSettingsRepository.getOperationTypeSetting()?.scrapManagementSettings
        // Each field falls back on its own: if scrap settings hold managePackages null and
        // manageProductOwner true, packages come from preferences while owner is true.
        val managePackage = scrapManagementSetting?.managePackages
            ?:  preferencesRepository.managePackages(uuid, trackingPackage)
        val manageOwner = scrapManagementSetting?.manageProductOwner
            ?: preferencesRepository.manageOwner(uuid, trackingOwner)

        val scrapSettings = WarehouseSettings.Scrap(
            managePackage, manageOwner, trackingPackage, trackingOwner
        )

        emit(UiState.Success(scrapSettings))
    }
}
