/*
 * Writes the scrap-management flags managePackages and manageProductOwner into the stored
 * operation type settings, emitting UI states as a Flow. When local user device settings are not
 * in use, it emits Success with the input and stops. Otherwise it emits loading and then one final
 * state.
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

class UpdateScrapSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.Scrap> {
    override fun invoke(warehouseSettings: WarehouseSettings.Scrap): Flow<UiState<WarehouseSettings.Scrap>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)

        // A missing settings object skips the whole let block, so the Elvis branch yields
        // UiState.error.
        val error = operationTypeSettingsRepository.getOperationTypeSetting()?.let {
            val  settings = it.scrapManagementSettings
            // The replacement starts from a fresh ScrapManagement, so every field except the two
            // copied keeps its ScrapManagement() starting value.
            val newSettings = OperationTypeSetting.ScrapManagement().apply {
                managePackages = warehouseSettings.managePackages
                manageProductOwner = warehouseSettings.manageProductOwner
            }

            if (newSettings.sameAs(settings)) {
                UiState.Success(warehouseSettings)
            } else {
                // The fetched object is changed in place and sent whole, so its other sections go
                // back as they were loaded. A Try.Error maps to UiState.error without undoing this
                // in-memory change.
                it.scrapManagementSettings = newSettings
                when (operationTypeSettingsRepository.updateOperationTypeSettings(it)) {
                    is Try.Success -> UiState.Success(warehouseSettings)
                    is Try.Error -> UiState.error
                }
            }
        } ?: UiState.error

        emit(error)
    }
}
