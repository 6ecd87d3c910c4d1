package com.bririzo.merp.ui.warehouse.viewmodels

/**
 * Runs after a location was picked in the putaway dialog of [AvailableQuantsCollector]: scanning
 * is re-armed for the next step of the line.
 */
internal suspend fun searchAvailableQuantsOnSelectInternalOutgoingLocation(
    model: WarehouseTransferViewModel
) {
    model._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
}
