/*
 * Two kinds of wave-creation rows: one wrapping a picking, and one for a location whose picking is
 * optional and absent by default.
 */
package com.bririzo.merp.ui.warehouse.adapters

import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockPicking

sealed interface CreateWaveListItem {
    data class CreatePickingWaveItem(val stockPicking: StockPicking) : CreateWaveListItem

    data class CreateBatchPickingItem(
        val location: StockLocation,
        val stockPicking: StockPicking? = null
    ) : CreateWaveListItem
}
