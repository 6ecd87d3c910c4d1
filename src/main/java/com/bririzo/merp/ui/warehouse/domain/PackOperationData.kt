/*
 * Groups one pack operation with its sibling and completed operations, its source and destination
 * packages and containers, the customer and a quantity, so they travel as one immutable value.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * All package, container and customer fields are nullable; defaultDestinationPackage is held apart
 * from destinationPackage.
 */
data class PackOperationData(
    val packOperation: PackOperation,
    val packOperations: List<PackOperation>,
    val completePackOperations: List<PackOperation>,
    val sourcePackage: StockQuantPackage?,
    val sourceContainer: StockQuantPackage?,
    val destinationPackage: StockQuantPackage?,
    val destinationContainer: StockQuantPackage?,

    val defaultDestinationPackage: StockQuantPackage?,

    val customer: Customer?,
    val qty: Float
)
