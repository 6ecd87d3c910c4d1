/*
 * Builds the sale-order warehouse settings as a cold flow that, on each collection, emits one
 * Success holding whether the quantity dialog is shown first.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetSaleOrderSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.SaleOrder> {
    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.SaleOrder>> = flow {
        val saleOrdersSetting = operationTypeSettingsRepository.getOperationTypeSetting()?.salesOrders

        // A value from the operation-type sales-order settings wins; if those settings, their
        // salesOrders part or the flag itself is null, the stored per-uuid preference is used,
        // defaulting to false.
        val showQtyDialogFirstSO = saleOrdersSetting?.isShowQtyDialogFirstSO
            ?: preferencesRepository.showQtyDialogPoSo(uuid, false)

        val settings = WarehouseSettings.SaleOrder(showQtyDialogFirstSO)

        emit(UiState.Success(settings))
    }
}
