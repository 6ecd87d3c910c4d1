/*
 * Produces putaway settings as a cold flow that emits one UiState.Success and then completes. Each
 * flag comes from the operation type's putaway settings when that value is non-null, and otherwise
 * from the preferences stored for the given uuid. Package tracking always comes from the
 * preferences.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPutawaySettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
): GetWarehouseSettingsUseCase<WarehouseSettings.Putaway> {
    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Putaway>> = flow {
        // general user settings
        val trackingPackage = preferencesRepository.isTrackingPackage()
        // A missing operation type setting or missing putaway settings yields null here, which
        // sends both flags below to the preferences.
        val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
        val putawaySettings = operationTypeSetting?.putawaySettings
        val autoValidate =
            putawaySettings?.setAutoValidate ?: preferencesRepository.setAutoValidate(uuid, true)
        val managePackages =
            putawaySettings?.managePackages ?: preferencesRepository.managePackages(uuid, true)

        emit(
            UiState.Success(
                WarehouseSettings.Putaway(
                    setAutoValidate = autoValidate,
                    managePackages = managePackages,
                    isTrackingPackage = trackingPackage
                )
            )
        )
    }

}
