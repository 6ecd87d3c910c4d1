/*
 * Saves the order-recheck warehouse option into the stored operation type settings as a Flow of
 * UiState, following the same path as the inventory adjustments use case. It first checks
 * useLocalUserDeviceSettings, then emits Loading and fetches the current setting. It builds a new
 * OrderRecheck carrying only blindRecheck and updates the repository only when that differs from
 * the stored value.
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

class UpdateOrderRecheckSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.OrderRecheck> {

    override fun invoke(warehouseSettings: WarehouseSettings.OrderRecheck): Flow<UiState<WarehouseSettings.OrderRecheck>> = flow {
        // Without local device settings, it reports Success with the input as given and never
        // reads or writes the repository.
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }
        emit(UiState.Loading)
        val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting() ?: run {
            emit(UiState.Error)
            return@flow
        }
        val warehouseOrderRecheck = warehouseSettings
        val orderRecheckSettings = OperationTypeSetting.OrderRecheck()
            .apply {
                // Only blindRecheck is copied, so any other OrderRecheck fields take their
                // constructor defaults before the comparison.
                setBlindRecheck(warehouseOrderRecheck.blindRecheck)
            }

        if (orderRecheckSettings.sameAs(operationTypeSettings.orderRecheck)
        ) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        // The whole fetched setting is written, with orderRecheck replaced. A Try.Error from the
        // write becomes UiState.Error.
        operationTypeSettings.orderRecheck = orderRecheckSettings
        val updateResult = operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSettings)
        emit(
            when (updateResult) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.Error
            }
        )
    }
}
