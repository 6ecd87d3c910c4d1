/*
 * Assembles internal-transfer settings for the given uuid in a cold flow that emits one
 * UiState.Success when collected. Each option takes the stored operation type value when it is
 * non-null and otherwise reads the uuid's preference with a fallback default. The package and
 * owner tracking flags are read first to serve as defaults for package and owner management. A
 * missing internal-transfers section is replaced by a default instance, so its fields are read
 * without safe calls. Defaults differ per option: lotForLocation falls back to true, and the
 * after-exit choice falls back to a text option rather than a boolean.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInternalTransferSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository
) : GetWarehouseSettingsUseCase<WarehouseSettings.InternalTransfers> {
    override fun invoke(
        uuid: String
    ): Flow<UiState<WarehouseSettings.InternalTransfers>> = flow {
        val isPackageServiceActive = preferencesRepository.isTrackingPackage()
        val isOwnerServiceActive = preferencesRepository.isTrackingOwner()
        val operationTypeSettings = operationTypeSettingsRepository.getOperationTypeSetting()

        // Substituting a default instance removes the null check on the section, and each field is
        // still checked with ?: so that any null field falls through to preferences.
        val internalTransferSettings =
            operationTypeSettings?.internalTransfersSettings ?: OperationTypeSetting.InternalTransfers()

        val allowMoveMore = internalTransferSettings.allowMoveMore
            ?: preferencesRepository.allowMoveMore(uuid, false)
        val applySourceLocation = internalTransferSettings.applySourceLocation
            ?: preferencesRepository.applySourceLocation(uuid, false)
        val holdDestinationLocation = internalTransferSettings.holdDestinationLocation
                    ?: preferencesRepository.holdDestinationLocation(uuid, false)
        val holdSourceLocation = internalTransferSettings.holdSourceLocation
                    ?: preferencesRepository.holdSourceLocation(uuid, false)
        // This is the only boolean here whose fallback is true, so with no value in either source,
        // lots are tied to locations.
        val lotForLocation = internalTransferSettings.lotForLocation
            ?: preferencesRepository.lotForLocation(uuid, true)
        val moveMultipleProduct = internalTransferSettings.moveMultipleProducts
                    ?: preferencesRepository.moveMultipleProducts(uuid, false)
        // This is a text option rather than a flag, and its fallback is the phrase used when
        // nothing chooses a behaviour on exit.
        val saveTransferAfterExit =
            internalTransferSettings.saveTransferAfterExit
                ?: preferencesRepository.askInternalTransfer(uuid, "ask me every time")
        val allowCreatingPackages = internalTransferSettings.allowCreatingNewPackages
            ?: preferencesRepository.createPackages(uuid, false)
        val autoFillQuantity = internalTransferSettings.autofillItemQuantity
            ?: preferencesRepository.autofillItemQuantity(uuid, false)
        // With package tracking active and no value in either source, package management defaults
        // to enabled; the owner option below works the same way with owner tracking.
        val managePackages = internalTransferSettings.managePackages
            ?: preferencesRepository.managePackages(uuid, isPackageServiceActive)
        val manageProductOwner = internalTransferSettings.manageProductOwner
            ?: preferencesRepository.manageOwner(uuid, isOwnerServiceActive)

        // The after-exit value is normalised by replacing underscores with spaces and lowercasing,
        // so "ASK_ME_EVERY_TIME" becomes "ask me every time", matching the form of the preference
        // fallback.
        emit(
            UiState.Success(
                WarehouseSettings.InternalTransfers(
                    managePackages = managePackages,
                    allowCreatingNewPackages = allowCreatingPackages,
                    manageProductOwner = manageProductOwner,
                    moveMultipleProducts = moveMultipleProduct,
                    holdSourceLocation = holdSourceLocation,
                    holdDestinationLocation = holdDestinationLocation,
                    applySourceLocation = applySourceLocation,
                    allowMoveMore = allowMoveMore,
                    lotForLocation = lotForLocation,
                    autofillItemQuantity = autoFillQuantity,
                    saveTransferAfterExit = saveTransferAfterExit.replace("_", " ").lowercase(),
                    isTrackingPackage = isPackageServiceActive,
                    isTrackingOwner = isOwnerServiceActive
                )
            )
        )
    }
}
