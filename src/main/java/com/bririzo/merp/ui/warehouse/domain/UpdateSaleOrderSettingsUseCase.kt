/*
 * Writes the sale-order "show quantity dialog first" choice into the stored operation type
 * settings and reports progress as a Flow of UI states. If the repository says local user device
 * settings are not in use, it emits Success with the input and ends without loading anything.
 * Otherwise it emits loading and then one final state: Success when the stored block already
 * matches or the update succeeds, and error otherwise.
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

class UpdateSaleOrderSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.SaleOrder> {
    override fun invoke(warehouseSettings: WarehouseSettings.SaleOrder): Flow<UiState<WarehouseSettings.SaleOrder>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)

        // Despite its name, error holds the final state for either outcome, and a null settings
        // result falls through to UiState.error.
        val error = operationTypeSettingsRepository.getOperationTypeSetting()?.let {
            val newSettings = OperationTypeSetting.SalesOrders().apply {
                setShowQtyDialogFirstSO(warehouseSettings.showQtyDialogFirst)
            }

            // An equal block skips the repository write, but the caller still gets Success.
            if (newSettings.sameAs(it.salesOrders)) {
                UiState.Success(warehouseSettings)
            } else {
                it.salesOrders = newSettings
                when (operationTypeSettingsRepository.updateOperationTypeSettings(it)) {
                    is Try.Success -> UiState.Success(warehouseSettings)
                    is Try.Error -> UiState.error
                }
            }
        } ?: UiState.error

        emit(error)
    }
}
