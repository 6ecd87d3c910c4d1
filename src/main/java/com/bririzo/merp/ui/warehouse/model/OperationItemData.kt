/*
 * Two kinds of list item for operations: a warehouse header, and a picking type entry.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

interface OperationItemData {
    data class ItemHeader(val warehouse: ErpIdPair) : OperationItemData

    data class ItemPickingType(val pickingType: StockPickingType) : OperationItemData
}
