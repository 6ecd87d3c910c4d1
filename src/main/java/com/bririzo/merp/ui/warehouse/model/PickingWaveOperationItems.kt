/*
 * Groups a wave's transfer operations into those still to pick and those complete, plus the
 * initial stock picking id pairs.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class PickingWaveOperationItems(
    val operationsToPick: List<TransferOperationItem>,
    val completeOperations: List<TransferOperationItem>,
    val initialStockPickingItems: List<ErpIdPair>
)
