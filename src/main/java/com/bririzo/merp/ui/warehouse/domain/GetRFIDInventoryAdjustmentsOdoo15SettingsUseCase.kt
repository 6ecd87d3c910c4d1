/*
 * Emits Loading, then one Success holding the RFID inventory adjustment settings for a uuid. Each
 * flag comes from the rfid operation type section, falling back flag by flag to the stored
 * preference, which is read with a default of false.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetRFIDInventoryAdjustmentsOdoo15SettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) : GetWarehouseSettingsUseCase<WarehouseSettings.RFIDInventoryAdjustmentsOdoo15> {

    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.RFIDInventoryAdjustmentsOdoo15>> {
        return flow {
            emit(UiState.loading)
            // If the setting or its rfid section is null, all three flags fall back to
            // preferences.
            val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting()?.rfid
            // Operation type settings take precedence; stored preferences are the fallback
            coroutineScope {
                // The three lookups run concurrently; if one throws, the others are cancelled and
                // no Success is emitted.
                val hideProductsQuantity = async {
                    operationTypeSettings?.hideProductsQuantity ?: preferencesRepository.hideProductsQuantity(uuid, false)
                }
                val hideApplyButton = async {
                    operationTypeSettings?.hideApplyButton ?: preferencesRepository.hideApplyButton(uuid, false)
                }
                val applyAllLinesAutomatically = async {
                    operationTypeSettings?.applyAllLinesAutomatically ?: preferencesRepository.applyAllLinesAutomatically(uuid, false)
                }
                // Arguments are positional; for example rfid values null, true, null with stored
                // preferences all false give (false, true, false).
                WarehouseSettings.RFIDInventoryAdjustmentsOdoo15(
                    hideProductsQuantity.await(),
                    hideApplyButton.await(),
                    applyAllLinesAutomatically.await())
            }.let { emit(UiState.Success(it)) }
        }
    }
}
