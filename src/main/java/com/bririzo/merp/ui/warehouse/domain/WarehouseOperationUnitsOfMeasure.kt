/*
 * Pairs a pack operation's unit of measure with the unit currently in use.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

data class WarehouseOperationUnitsOfMeasure(
    val packOperationUom: UnitOfMeasure,
    val currentUom: UnitOfMeasure,
)
