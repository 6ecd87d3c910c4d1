/*
 * Pairs a stock quantity with a name, compared by value.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockQuantity

data class AvailableQuantItem(
    val name: String,
    val quant: StockQuantity
)
