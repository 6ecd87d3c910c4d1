/*
 * Saves the purchase-order quantity-dialog choice into the stored operation type settings as a
 * flow of UI states. When local device settings are off, it reports success at once with the input
 * and changes nothing. Otherwise it emits loading and loads the current settings. It then builds a
 * fresh purchase-order block from the input and writes it back only if that block differs from the
 * stored one. Every success carries the caller's input back.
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

class UpdatePurchaseOrderSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
): UpdateWarehouseSettingsUseCase<WarehouseSettings.SaleOrder> {

    override fun invoke(warehouseSettings: WarehouseSettings.SaleOrder) : Flow<UiState<WarehouseSettings.SaleOrder>>  = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.loading)
        // If no stored setting exists, the flow ends with an error after the loading state.
        val oldSettings = operationTypeSettingsRepository.getOperationTypeSetting()
            ?: run {
                emit(UiState.error)
                return@flow
            }

        val newSettings = OperationTypeSetting.PurchaseOrders().apply {
            setShowQtyDialogFirstPO(warehouseSettings.showQtyDialogFirst)
        }

        val result = if (newSettings.sameAs(oldSettings.purchaseOrders)) {
            UiState.Success(warehouseSettings)
        } else {
            // The new block replaces the old one on the loaded object, so other sections are sent
            // back as they were loaded.
            oldSettings.purchaseOrders = newSettings
            when (operationTypeSettingsRepository.updateOperationTypeSettings(oldSettings)) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.error
            }
        }

        emit(result)
    }
}
