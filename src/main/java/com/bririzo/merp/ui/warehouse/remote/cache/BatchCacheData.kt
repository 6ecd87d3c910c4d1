/*
 * Holds one wave's cached warehouse data: the wave itself plus its pickings, pack operations,
 * warehouses and picking types, each keyed by ErpId.
 */
package com.bririzo.merp.ui.warehouse.remote.cache

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse

data class BatchCacheData @JvmOverloads constructor(
    val stockPickingWave: StockPickingWave?,
    val pickings: Map<ErpId, StockPicking> = emptyMap(),
    val packOperations: Map<ErpId, PackOperation> = emptyMap(),
    val warehouses: Map<ErpId, Warehouse> = emptyMap(),
    val stockPickingTypes: Map<ErpId, StockPickingType> = emptyMap()
)
