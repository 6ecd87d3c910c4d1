/*
 * Holds operation updates plus an optional pack operation paired with a float.
 */
package com.bririzo.merp.util

import com.bririzo.merp.ui.warehouse.model.PackOperation

data class SelectionResult(
    val updates: List<OperationUpdate>,
    val splitInfo: Pair<PackOperation, Float>?,
)
