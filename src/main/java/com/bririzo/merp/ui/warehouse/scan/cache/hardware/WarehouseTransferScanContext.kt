/*
 * Carries one transfer scan's picking, zone, optional company and warehouse, and a function
 * returning the current product.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

class WarehouseTransferScanContext(

    val pickingId: ErpId,

    val zone: StockPickingZone,

    val companyId: ErpId?,

    val warehouseId: ErpId?,

    val currentProductId: () -> ErpId?,

    )
