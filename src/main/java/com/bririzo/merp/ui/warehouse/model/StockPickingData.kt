/*
 * Bundles a picking with its totals and list items; packCount counts to-pick and completed
 * operations that have a package level.
 */
package com.bririzo.merp.ui.warehouse.model

data class StockPickingData(
    val picking: StockPicking,
    val skuAndItemsData: SkuAndItemsData,
    val stockPickingListItems: StockPickingListItems,
) {
    val packCount: Int
        get() = stockPickingListItems.run { operationsToPick + completeOperations }.filter { it.packageLevel != null }.size
}
