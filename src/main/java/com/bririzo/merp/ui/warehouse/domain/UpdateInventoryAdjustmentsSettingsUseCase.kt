/*
 * Saves the inventory-adjustment warehouse options into the stored operation type settings and
 * reports progress as a Flow of UiState. If the repository says local user device settings are not
 * in use, it emits Success at once. Otherwise it emits Loading, reads the current setting, and
 * builds a fresh InventoryAdjustments from the input. It writes back only when that differs from
 * what is stored. Every path ends with one Success carrying the unchanged input, or with Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.model.utils.sameAs
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateInventoryAdjustmentsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.InventoryAdjustments> {

    override fun invoke(warehouseSettings: WarehouseSettings.InventoryAdjustments): Flow<UiState<WarehouseSettings.InventoryAdjustments>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }
        // Loading is emitted only on the path that touches the repository.
        emit(UiState.Loading)
        // A missing stored setting ends the flow with Error, and nothing is written.
        val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting() ?: run {
            emit(UiState.Error)
            return@flow
        }
        val warehouseInventorySettings = warehouseSettings
        val inventoryAdjustmentsSettings = OperationTypeSetting.InventoryAdjustments()
            .apply {
                showAllLine = warehouseInventorySettings.showInventoryLine
                confirmLot = warehouseInventorySettings.confirmLot
                blindInventory = warehouseInventorySettings.blindInventory
                // On non-V13 servers, setQtyToZero keeps the default from InventoryAdjustments(),
                // and the input value is ignored.
                if (ErpService.getInstance().isV13) {
                    setQtyToZero = warehouseInventorySettings.setQtyToZero
                }
            }

        // Equal values per sameAs skip the update, so an unchanged form causes no remote write.
        if (inventoryAdjustmentsSettings.sameAs(operationTypeSettings.inventoryAdjustmentsSettings)) {
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        // The fetched object is changed in place, and the whole setting is sent, not just this
        // section.
        operationTypeSettings.inventoryAdjustments = inventoryAdjustmentsSettings
        val updateResult = operationTypeSettingsRepository.updateOperationTypeSettings(operationTypeSettings)
        emit(
            when (updateResult) {
                is Try.Success -> UiState.Success(warehouseSettings)
                is Try.Error -> UiState.Error
            }
        )
    }
}
