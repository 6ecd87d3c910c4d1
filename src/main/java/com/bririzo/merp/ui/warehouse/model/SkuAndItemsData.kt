/*
 * Immutable pair of an integer SKU figure and a fractional item quantity.
 */
package com.bririzo.merp.ui.warehouse.model

data class SkuAndItemsData(val productSku: Int, val productItems: Float)
