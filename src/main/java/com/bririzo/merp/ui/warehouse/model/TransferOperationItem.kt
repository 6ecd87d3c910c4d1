package com.bririzo.merp.ui.warehouse.model

/**
 * Sealed interface representing either a PackOperation or a StockPackageLevel (package).
 */
sealed interface TransferOperationItem {
    /**
     * stockMove defaults to null, so a pack operation alone builds an item.
     */
    data class PackOperationItem(
        val packOperation: PackOperation,
        val stockMove: StockMove? = null
    ) : TransferOperationItem

    data class PackageLevelItem(
        val packageLevel: StockPackageLevel
    ) : TransferOperationItem
}
