/*
 * Reads the inventory-adjustment settings for a uuid and emits them once as a success state. Each
 * of the four flags comes from the operation-type setting's inventory-adjustment section when that
 * field is non-null. Otherwise the flag comes from the preferences stored for the uuid, with false
 * passed as the default. The start-from-zero flag also depends on the hide-quantity flag worked
 * out earlier.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInventoryAdjustmentsOdoo15SettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.InventoryAdjustmentsOdoo15> {

    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.InventoryAdjustmentsOdoo15>> =
        flow {
            val inventoryAdjustmentSettings =
                operationTypeSettingsRepository.getOperationTypeSetting()?.inventoryAdjustmentsSettings

            // hideProducts must be worked out before countFromZero. For example, with no
            // operation-type value, a stored hide flag of true and a stored start-from-zero of
            // false give countFromZero true.
            val hideProducts = inventoryAdjustmentSettings?.hideProductsQuantity ?: preferencesRepository.hideProductsQuantity(
                uuid,
                false
            )
           val hideApplyButton=  inventoryAdjustmentSettings?.hideApplyButton ?: preferencesRepository.hideApplyButton(
                uuid,
                false
            )
            // Without an operation type setting, hidden quantities make the count start from zero
            val  countFromZero =
                inventoryAdjustmentSettings?.startCountFromZero ?: if (!preferencesRepository.startCountFromZero(
                        uuid,
                        false,
                    ) && hideProducts
                ) true else
                    preferencesRepository.startCountFromZero(
                        uuid,
                        false
                    )
            val fastCount = inventoryAdjustmentSettings?.fastCount ?:preferencesRepository.fastCount(
                uuid,
                false
            )
            // The arguments are positional, so their order must match the
            // InventoryAdjustmentsOdoo15 constructor.
            val inventoryAdjustmentsOdoo15 =
                WarehouseSettings.InventoryAdjustmentsOdoo15(
                    countFromZero,
                    hideProducts,
                    hideApplyButton,
                    fastCount
                )

            // Emits a single Success and completes, with no loading or error state. Any exception
            // thrown by the repositories reaches the collector.
            emit(UiState.Success(inventoryAdjustmentsOdoo15))
        }
}
