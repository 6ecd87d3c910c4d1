/*
 * Resolves the lot models through BelongsToScanned, linking product_id to product.product.
 */
package com.bririzo.merp.ui.scan

object LotOfProduct : ProfileResolver by BelongsToScanned(
    models = setOf("stock.production.lot", "stock.lot"),
    field = "product_id",
    targetModel = "product.product",
)
