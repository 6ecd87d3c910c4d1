/*
 * Links each stock picking to the warehouse reached through its picking type, keyed by picking.
 */
package com.bririzo.merp.ui.warehouse.model

data class PickingWaveStockPickingsData(
    val stockPickings: List<StockPicking>,
    val stockPickingTypes: List<StockPickingType>,
    val warehouses: List<Warehouse>,
) {
    /**
     * A picking maps to null when its type is not found, the type has no warehouse, or that
     * warehouse is not in the list; each lookup scans the lists linearly.
     */
    val stockPickingsDataMap: Map<StockPicking, WarehouseWithStockPickingType?> =
        stockPickings.associateWith { stockPicking ->
            stockPickingTypes.find { it.id == stockPicking.pickingType.key }
                ?.warehouse?.key
                ?.let { warehouseId ->
                    warehouses.find { it.id == warehouseId }
                }
                ?.let { WarehouseWithStockPickingType(it, stockPickingType = stockPickingTypes.find { type -> type.id == stockPicking.pickingType.key }!!) }
        }

    data class WarehouseWithStockPickingType(val warehouse: Warehouse, val stockPickingType: StockPickingType) {
        /**
         * True when the warehouse's input type is this picking type.
         */
        val isInputZone: Boolean get() = warehouse.inputType?.key == stockPickingType.id
    }
}
