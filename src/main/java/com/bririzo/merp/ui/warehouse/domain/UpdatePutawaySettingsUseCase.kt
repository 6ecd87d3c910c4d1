/*
 * Saves the putaway auto-validate and package-management flags into the stored operation type
 * settings as a flow of UI states. When local device settings are off, it reports success at once
 * with the input and writes nothing. Otherwise it emits loading and loads the current settings,
 * ending with an error if there are none. It then builds a fresh putaway block from the input and
 * calls the repository only when that block differs from the stored one.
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

class UpdatePutawaySettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
): UpdateWarehouseSettingsUseCase<WarehouseSettings.Putaway> {

    override fun invoke(warehouseSettings: WarehouseSettings.Putaway) : Flow<UiState<WarehouseSettings.Putaway>>  = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)
        val oldSettings = operationTypeSettingsRepository.getOperationTypeSetting()
            ?: run {
                emit(UiState.error)
                return@flow
            }

        // Only these two flags come from the input; the block is built new each call.
        val newSettings = OperationTypeSetting.Putaway().apply {
            setAutoValidate = warehouseSettings.setAutoValidate
            managePackages = warehouseSettings.managePackages
        }

        // Equal settings skip the repository update, so saving unchanged flags costs no write.
        val result = if (newSettings.sameAs(oldSettings.putawaySettings)) {
            UiState.Success(warehouseSettings)
        } else {
            oldSettings.putaway = newSettings
            when (operationTypeSettingsRepository.updateOperationTypeSettings(oldSettings)) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.error
            }
        }

        emit(result)
    }
}
