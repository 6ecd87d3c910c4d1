/*
 * Produces quick info settings as a cold flow that emits one UiState.Success and then completes.
 * Each of the five flags is resolved separately: the operation type's value wins when it is
 * non-null, and otherwise the preference stored for the uuid is read. An exception from a
 * repository reaches the collector rather than becoming a UiState.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/* Settings that are used in quick info, taken from the operation type settings or the preferences */
class GetQuickInfoSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.QuickInfo> {
    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.QuickInfo>> = flow {
        val operationTypeSetting = operationTypeSettingsRepository.getOperationTypeSetting()
        // This is null when there is no operation type setting or it has no quick info block, and
        // then all five values come from the preferences.
        val quickInfoSettings = operationTypeSetting?.quickInfoSettings
        val groupingQuants = quickInfoSettings?.groupingQuants
            ?: preferencesRepository.groupQuants(uuid, true)
        // Flags resolve independently, so the operation type may set some and leave others null.
        // For example, groupingQuants=false with showScrapButton=null gives false plus the stored
        // scrap preference.
        val showScrapButton = quickInfoSettings?.showScrapButton
            ?: preferencesRepository.showScrapButton(uuid, false)
        val hideProductsQuantity = quickInfoSettings?.hideProductsQuantity
            ?: preferencesRepository.hideProductsQuantity(uuid, false)
        val fastPrinting = quickInfoSettings?.fastPrinting
            ?: preferencesRepository.fastPrinting(uuid, false)
        val showRelocateButton = quickInfoSettings?.showRelocateButton
            ?: preferencesRepository.showRelocateButton(uuid, true)
        emit(
            UiState.Success(
                WarehouseSettings.QuickInfo(
                    groupingQuants = groupingQuants,
                    showScrapButton = showScrapButton,
                    hideProductsQuantity = hideProductsQuantity,
                    fastPrinting = fastPrinting,
                    showRelocateButton = showRelocateButton
                )
            )
        )
    }
}
