/*
 * Builds the purchase-order warehouse settings as a single success state. It decides whether the
 * quantity dialog opens first from the operation type settings, and otherwise from stored
 * preferences keyed by uuid.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetPurchaseOrderSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) : GetWarehouseSettingsUseCase<WarehouseSettings.SaleOrder> {
    override operator fun invoke(uuid: String): Flow<UiState<WarehouseSettings.SaleOrder>> {
        return flow {
            val operationSettings = operationTypeSettingsRepository.getOperationTypeSetting()
            val purchaseOrders = operationSettings?.purchaseOrders
            // The operation settings win whenever they contain a purchase-order section, so uuid
            // is read only when that section or the whole settings object is null.
            val showQtyDialogTop = if(purchaseOrders != null) {
                purchaseOrders.isShowQtyDialogFirstPO
            } else {
                preferencesRepository.showQtyDialogPoSo(uuid, false)
            }
            val res = WarehouseSettings.SaleOrder(showQtyDialogFirst = showQtyDialogTop)
            emit(UiState.Success(res))
        }
    }

}
