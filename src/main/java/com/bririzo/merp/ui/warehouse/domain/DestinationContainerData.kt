/*
 * Pairs an optional destination package with an optional container; isApplied defaults to true.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

data class DestinationContainerData(
    val destinationPackage: StockQuantPackage?,
    val destinationContainer: StockQuantPackage?,
    val isApplied: Boolean = true
)
