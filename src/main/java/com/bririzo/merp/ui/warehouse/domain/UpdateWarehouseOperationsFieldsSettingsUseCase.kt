/*
 * Copies the given warehouse field settings onto one operation type's stored entry and saves the
 * whole settings object through the repository. When local user device settings are off, it emits
 * Success with the input at once, without Loading, and saves nothing. Otherwise it emits Loading,
 * then Success carrying the input fields or Error. A missing settings object, a missing entry or a
 * failed update all give Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdateWarehouseOperationsFieldsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository
) {

    operator fun invoke(
        operationTypeId: ErpId,
        warehouseSettings: WarehouseSettings.Fields
    ): Flow<UiState<WarehouseSettings.Fields>> = flow {
        if (!operationTypeSettingsRepository.useLocalUserDeviceSettings()) {
            // without local user device settings nothing is stored, the given settings are passed back as is
            emit(UiState.Success(warehouseSettings))
            return@flow
        }

        emit(UiState.Loading)

        // The settings@ label lets the inner block refer to the whole settings object, while this
        // there is the single entry.
        val value = operationTypeSettingsRepository.getOperationTypeSetting()?.run settings@{
            // If no entry matches operationTypeId, this run yields null, so nothing is sent and
            // the flow ends with Error.
            getSettingById(operationTypeId)?.run {
                managePackages = warehouseSettings.managePackages
                ventorEntirePackage = warehouseSettings.ventorEntirePackage
                allowCreatingNewPackages = warehouseSettings.allowCreatingNewPackages
                manageProductOwner = warehouseSettings.manageProductOwner
                confirmProduct = warehouseSettings.confirmProduct
                confirmSourceLocation = warehouseSettings.confirmSourceLocation
                changeSourceLocation = warehouseSettings.changeSourceLocation
                scanSourceLocationOnce = warehouseSettings.scanSourceLocationOnce
                // From here several names differ between source and target, for example
                // suggestNextProduct sets showNextProduct. The two sides are paired only by these
                // assignments, so check each pair when renaming a field.
                showNextProduct = warehouseSettings.suggestNextProduct
                confirmDestinationLocation = warehouseSettings.confirmDestinationLocation
                applyQuantityAutomatically = warehouseSettings.receiveLineAutomatically
                changeDestinationLocation = warehouseSettings.allowChangeDestination
                scanDestinationPackage = warehouseSettings.requireDestPackage
                confirmSourcePackage = warehouseSettings.confirmSourcePackage
                scanDestinationLocationOnce = warehouseSettings.replaceDestLocation

                // The whole settings object, holding the entry changed above, is sent. On success
                // the given fields are passed back rather than re-read.
                operationTypeSettingsRepository.updateOperationTypeSettings(this@settings).let {
                    // A failed update emits Error, but the entry object was already changed in
                    // memory above.
                    when (it) {
                        is Try.Success -> UiState.Success(warehouseSettings)
                        is Try.Error -> UiState.Error()
                    }
                }
            }
        }

        // Null here means the settings object or the matching entry was missing.
        emit(value ?: UiState.Error())
    }
}
