/*
 * Holds a picking, its optional packaging and two boolean flags for the put-in-pack step.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking

data class PutInPackData(
    val needToSkipDialog: Boolean,
    val picking: StockPicking,
    val packaging: ProductPackaging?,
    val showSuccess: Boolean
)
