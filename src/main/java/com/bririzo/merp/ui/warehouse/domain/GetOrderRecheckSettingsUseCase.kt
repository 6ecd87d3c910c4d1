/*
 * Resolves the blind order recheck flag for the given uuid and emits it once as a successful
 * UiState, with no loading or error state, fulfilling the shared warehouse settings use case
 * contract.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetOrderRecheckSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.OrderRecheck> {

    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.OrderRecheck>> = flow {
        // The operation type setting wins; the stored preference is only the fallback
        val blindOrderRecheckSetting = operationTypeSettingsRepository.getOperationTypeSetting()
            ?.orderRecheck
            ?.isBlindRecheck
            ?: preferencesRepository.blindOrderRecheck(uuid, false)
        emit(UiState.Success(WarehouseSettings.OrderRecheck(blindOrderRecheckSetting)))
    }
}
