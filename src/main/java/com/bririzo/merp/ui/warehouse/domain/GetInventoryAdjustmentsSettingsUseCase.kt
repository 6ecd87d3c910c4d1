/*
 * Reads the inventory-adjustment settings for a uuid and emits them once as a success state. Each
 * flag prefers the non-null value from the operation-type setting and otherwise falls back to the
 * uuid's preferences. The set-to-zero flag is only looked up when the ERP service reports version
 * 13.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInventoryAdjustmentsSettingsUseCase (
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.InventoryAdjustments> {

    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.InventoryAdjustments>> = flow {
        val inventoryAdjustmentsSettings =
            operationTypeSettingsRepository.getOperationTypeSetting()?.inventoryAdjustmentsSettings

        // Unlike the other flags here, the preference lookup for showing lines is passed true
        // rather than false.
        val showInventoryLines = inventoryAdjustmentsSettings?.showAllLine ?:  preferencesRepository.showInventoryLine(uuid, true)
        val confirmLot = inventoryAdjustmentsSettings?.confirmLot ?: preferencesRepository.confirmLot(uuid, false)
        val blindInventory = inventoryAdjustmentsSettings?.blindInventory ?: preferencesRepository.blindInventory(uuid, false)
        // On any non-v13 service this is false whatever the operation-type setting or the
        // preferences hold.
        val setQtyToZero = if (ErpService.getInstance().isV13) {
            inventoryAdjustmentsSettings?.setQtyToZero ?: preferencesRepository.setQtyToZero(uuid, true)
        } else {
            false
        }

        // The arguments are positional, so their order must match the InventoryAdjustments
        // constructor.
        val settings = WarehouseSettings.InventoryAdjustments(
            showInventoryLines,
            confirmLot,
            blindInventory,
            setQtyToZero
        )

        emit(UiState.Success(settings))
    }
}
