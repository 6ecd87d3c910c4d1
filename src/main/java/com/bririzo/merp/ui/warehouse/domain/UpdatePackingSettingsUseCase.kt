/*
 * Applies packing options from the warehouse settings screen to the stored operation type setting,
 * emitted as a cold flow of UI states. It reads the current setting from the repository, builds a
 * new package management block from the input, compares it with the old one and writes only when
 * they differ. Every success path reports the input back as given.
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

class UpdatePackingSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) : UpdateWarehouseSettingsUseCase<WarehouseSettings.Packing> {

    override operator fun invoke(warehouseSettings: WarehouseSettings.Packing): Flow<UiState<WarehouseSettings.Packing>> {
        return flow {
            // When local device settings are not in use, the input is reported as success at once,
            // with no loading state and nothing saved.
            if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
                emit(UiState.Success(warehouseSettings))
                return@flow
            }
            emit(UiState.loading)

            val settings = operationTypeSettingsRepository.getOperationTypeSetting()
            // Without a stored setting there is nothing to merge into, so the flow ends in error
            // after loading.
            if (settings == null) {
                emit(UiState.error)
                return@flow
            }

            val oldSettings = settings.packageManagementSettings

            val newSettings = OperationTypeSetting.PackageManagement().apply {
                enableOverFlow = warehouseSettings.enableOverflow
                allowValidateLess = warehouseSettings.allowValidateLess
                allowManualEditing = warehouseSettings.allowManualEditing
                useDefaultPackageName = warehouseSettings.useDefaultPackageName
                packAllItems = warehouseSettings.packAllItems
                checkShippingInformation = warehouseSettings.checkShippingInformation
                groupLines = warehouseSettings.groupLines
                confirmItemsBeforePacking = warehouseSettings.confirmItemsBeforePacking
                // On servers below version 16 confirmSourcePackage keeps its constructed value, so
                // the input's value is ignored both in the comparison and in the save.
                if (ErpService.getInstance().isV16AndHigher) {
                    confirmSourcePackage = warehouseSettings.confirmSourcePackage
                }
            }

            val uiState: UiState<WarehouseSettings.Packing> =
                if (newSettings.sameAs(oldSettings)) {
                    UiState.Success(warehouseSettings)
                } else {
                    // The fetched object is changed before the update, so it already holds the new
                    // block even when the update then fails.
                    settings.packageManagement = newSettings
                    when (operationTypeSettingsRepository.updateOperationTypeSettings(settings)) {
                        is Try.Success -> UiState.Success(warehouseSettings)
                        is Try.Error -> UiState.error
                    }
                }
            emit(uiState)
        }
    }
}
