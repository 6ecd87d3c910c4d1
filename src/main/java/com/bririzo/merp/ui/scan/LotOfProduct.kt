package com.bririzo.merp.ui.scan

/**
 * Lot records may use either model name and are matched to the scanned product.product by
 * product_id.
 */
object LotOfProduct : ProfileResolver by BelongsToScanned(
    serialRecord = setOf("stock.production.lot", "stock.lot"),
    scannedRelField = "product_id",
    scannedModel = "product.product",
)
