/*
 * Builds the packing settings for one operation, keyed by uuid, and delivers them as a one-shot
 * flow. Each of the nine flags comes from the operation type's package management settings when
 * that value is non-null. Otherwise it is read from stored preferences for the uuid, with a fixed
 * default per flag.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPackingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) : GetWarehouseSettingsUseCase<WarehouseSettings.Packing> {
    /**
     * Nothing is read until the flow is collected, and each collection reads both repositories
     * again.
     */
    override fun invoke(uuid: String): Flow<UiState<WarehouseSettings.Packing>> {
        return flow {
            // When this is null, every flag comes from preferences. A single null field sends only
            // that flag there: a null enableOverFlow falls back to enableOverflow(uuid, false).
            val operationTypeSettings =
                operationTypeSettingsRepository.getOperationTypeSetting()?.packageManagementSettings
            // Operation type settings take precedence; stored preferences are the fallback
            val packing = WarehouseSettings.Packing(
                enableOverflow = operationTypeSettings?.enableOverFlow ?: preferencesRepository.enableOverflow(uuid, false),
                allowValidateLess = operationTypeSettings?.allowValidateLess ?: preferencesRepository.allowValidateLess(uuid, true),
                allowManualEditing = operationTypeSettings?.allowManualEditing ?: preferencesRepository.allowManualEditing(uuid, true),
                useDefaultPackageName = operationTypeSettings?.useDefaultPackageName ?: preferencesRepository.useDefaultPackageName(uuid, true),
                packAllItems = operationTypeSettings?.packAllItems ?: preferencesRepository.packAllItems(uuid, false),
                checkShippingInformation = operationTypeSettings?.checkShippingInformation ?: preferencesRepository.checkShippingInformation(uuid, false),
                groupLines = operationTypeSettings?.groupLines ?: preferencesRepository.groupLines(uuid, true),
                confirmSourcePackage = operationTypeSettings?.confirmSourcePackage ?: preferencesRepository.confirmSourcePackage(uuid, false),
                confirmItemsBeforePacking = operationTypeSettings?.confirmItemsBeforePacking ?: preferencesRepository.confirmItemsBeforePacking(uuid, false),
            )

            // No loading or error state is emitted, so a repository exception reaches the
            // collector as a thrown exception.
            emit(UiState.Success(packing))
        }
    }
}
