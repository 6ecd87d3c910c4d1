/*
 * Builds the warehouse settings for one operation type as a flow that emits once. The three
 * tracking flags come straight from preferences. For every other option, the code uses the value
 * from the matching operation-type setting when it is non-null. Otherwise it falls back to a
 * preference read for the given uuid with a fixed literal. Choice strings have underscores turned
 * into spaces. The single UiState.Success is emitted with no Loading or Error state, so an
 * exception thrown by a repository reaches the collector.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.OperationTypeSettingsRepository
import com.bririzo.merp.ui.warehouse.repositories.PreferencesRepository
import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetWarehouseOperationsSettingsUseCase(
    private val operationTypeSettingsRepository: OperationTypeSettingsRepository,
    private val preferencesRepository: PreferencesRepository,
) {
    operator fun invoke(
        uuid: String,
        operationTypeId: ErpId
    ): Flow<UiState<WarehouseSettings.Warehouse>> =
        flow {
            // The tracking flags take no uuid and are never overridden by the operation-type
            // setting.
            val trackingLot = preferencesRepository.isTrackingLot()
            val trackingPackage = preferencesRepository.isTrackingPackage()
            val trackingOwner = preferencesRepository.isTrackingOwner()

            // Per-operation-type values take precedence over the stored preferences
            val operationTypeSetting: OperationTypeSetting? = operationTypeSettingsRepository.getOperationTypeSetting()
            // This is null when no setting object is stored or when no entry matches
            // operationTypeId, and then every option below comes from preferences.
            val currentOperationTypeSetting = operationTypeSetting?.getSettingById(operationTypeId)

            // The elvis falls back only on null, so an explicit false from the operation type
            // overrides a stored true preference.
            val applyDefaultLots =
                currentOperationTypeSetting?.applyDefaultLots
                    ?: preferencesRepository.applyDefaultLots(uuid, false)
            // Transferring more items is backed by the enableOverflow preference when the
            // operation type gives no value.
            val transferMoreItems =
                currentOperationTypeSetting?.transferMoreItems
                    ?: preferencesRepository.enableOverflow(uuid, false)
            val checkShippingInformation =
                currentOperationTypeSetting?.checkShippingInformation
                    ?: preferencesRepository.checkShippingInformation(uuid, false)
            val autoCompleteQty =
                currentOperationTypeSetting?.autocompleteTheItemQuantityField
                    ?: preferencesRepository.autocompleteQty(uuid, false)
            val printAttachments =
                currentOperationTypeSetting?.showPrintAttachmentButton
                    ?: preferencesRepository.showPrintAttachments(uuid, false)
            val showPutInPack =
                currentOperationTypeSetting?.showPutInPackButton
                    ?: preferencesRepository.showPutInPack(uuid, false)
            // The replace runs on whichever value was chosen, so a value such as "ask_me" becomes
            // "ask me"; the fallback "ask" has no underscore and passes through unchanged.
            val askBackorder =
                (currentOperationTypeSetting?.behaviorOnBackOrderCreation
                    ?: preferencesRepository.askBackorder(uuid, "ask")).replace(
                    "_",
                    " "
                )
            // This uses the same null fallback and underscore-to-space normalisation as
            // askBackorder.
            val askSplit =
                (currentOperationTypeSetting?.behaviorOnSplitOperation
                    ?: preferencesRepository.askSplitOperations(
                        uuid,
                        "ask"
                    )).replace("_", " ")
            val hideQtyToReceive =
                currentOperationTypeSetting?.hideQtyToReceive
                    ?: preferencesRepository.hideQtyToReceive(uuid, false)
            // Unlike most options, this one, showProductInformation and changeLots fall back with
            // true rather than false.
            val enableQualityProductLines =
                currentOperationTypeSetting?.qualityCheckPerProductLine
                    ?: preferencesRepository.qualityCheckPerProductLine(uuid, true)
            val openDetailsFirst =
                currentOperationTypeSetting?.openDetailsScreenFirst
                    ?: preferencesRepository.openDetailsScreenFirst(uuid, false)
            val allowMoveUnavailableQty =
                currentOperationTypeSetting?.allowMoveUnavailableQuantity
                    ?: preferencesRepository.allowMoveUnavailableQuantity(uuid, false)
            val changeSourceLocation =
                currentOperationTypeSetting?.changeSourceLocation
                    ?: preferencesRepository.changeSourceLocation(uuid, false)
            val showProductInformation =
                currentOperationTypeSetting?.showProductInformation
                    ?: preferencesRepository.showProductInformation(uuid, true)
            val showOnlyLotSourceLocation =
                currentOperationTypeSetting?.showOnlyLotsFromSourceLocation
                    ?: preferencesRepository.showOnlyLotsFromSourceLocation(uuid, false)
            val changeLots =
                currentOperationTypeSetting?.changeLots
                    ?: preferencesRepository.changeLots(uuid, true)
            // With neither source set, the result is "batch"; any underscores in a stored value
            // become spaces.
            val defaultBatchMenu =
                (currentOperationTypeSetting?.defaultBatchMenu
                    ?: preferencesRepository.defaultBatchMenu(uuid, "batch")).replace(
                    "_",
                    " "
                )
            // The first fourteen arguments are positional, including five hard-coded false values.
            // Reordering the constructor parameters of WarehouseSettings.Warehouse would silently
            // shift these values into other fields.
            emit(
                UiState.Success(
                    WarehouseSettings.Warehouse(
                        applyDefaultLots,
                        transferMoreItems,
                        false,
                        false,
                        checkShippingInformation,
                        autoCompleteQty,
                        printAttachments,
                        false,
                        false,
                        showPutInPack,
                        askBackorder,
                        askSplit,
                        hideQtyToReceive,
                        false,
                        qualityCheckPerProductLine = enableQualityProductLines,
                        openDetailsScreenFirst = openDetailsFirst,
                        allowMoveUnavailableQuantity = allowMoveUnavailableQty,
                        showProductInformation = showProductInformation,
                        showOnlyLotsFromSourceLocation = showOnlyLotSourceLocation,
                        changeLots = changeLots,
                        defaultBatchMenu = defaultBatchMenu,
                        changeSourceLocation = changeSourceLocation,
                        isTrackingLot = trackingLot,
                        isTrackingPackage = trackingPackage,
                        isTrackingOwner = trackingOwner
                    )
                )
            )
        }
}
