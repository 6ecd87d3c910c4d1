package com.bririzo.merp.util

import com.bririzo.merp.ui.warehouse.model.PackOperation

/**
 * Is used to update operation
 * @param operation PackOperation
 * @param newQty - new quantity
 * @param picked Flag that indicates operation is marked as picked
 */
data class OperationUpdate(val operation: PackOperation, val newQty: Float, val picked: Boolean)
