/*
 * Groups the optional product, location, lot, customer and package shown on one transfer card.
 */
package com.bririzo.merp.ui.warehouse.model

data class InternalTransferCardData(
    val productData: ProductVariant?,
    val sourceLocation: StockLocation?,
    val lot: StockProductionLot?,
    val customer: Customer?,
    val sourcePackage: StockQuantPackage?
)
