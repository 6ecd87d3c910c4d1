/*
 * Bundles a Warehouse and a StockPickingItemsData into one immutable value with equality by
 * content.
 */
package com.bririzo.merp.ui.warehouse.model

data class WarehouseTransferInitialData(
    val warehouse: Warehouse,
    val stockPickingItemsData: StockPickingItemsData
)
