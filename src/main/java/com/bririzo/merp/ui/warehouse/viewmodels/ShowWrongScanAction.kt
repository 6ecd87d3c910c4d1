/*
 * Invoking it emits a ShowWrongScan screen action that carries the you_cannot_change_src_location
 * string resource id.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R

private class ShowWrongScanAction(
    private val model: WarehouseTransferViewModel
) {

    suspend operator fun invoke() {
        model._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.ShowWrongScan(
                resId = R.string.you_cannot_change_src_location,
            )
        )
    }
}
