/*
 * Bundles one pack operation's data: the operation, its stock move, its package level, three units
 * of measure, and quantities as Float. Flags mark the zone, serial tracking, blind reception,
 * whether to show the available count, and whether decimals are allowed.
 */
package com.bririzo.merp.ui.warehouse.model

data class PackOperationDataState(
    val packOperation: PackOperation?,
    val stockMove: StockMove?,
    val packageLevel: StockPackageLevel?,
    val currentUom: UnitOfMeasure?,
    val packOperationUom: UnitOfMeasure?,
    val productUom: UnitOfMeasure?,
    val initialDemandUom: Float,
    val availableQty: Float,
    val currentQty: Float,
    val isSerialTracking: Boolean,
    val isShowAvailableCount: Boolean,
    val isInputZone: Boolean,
    val isInternalZone: Boolean,
    val isPickZone: Boolean,
    val isPackZone: Boolean,
    val isOutputZone: Boolean,
    val isBlindReception: Boolean,
    val isDecimalEnabled: Boolean,
)
