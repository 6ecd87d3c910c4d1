/*
 * Immutable bundle of the inputs for one apply-product call, grouped in a single value so callers
 * pass one object.
 */
package com.bririzo.merp.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.ApplyProductOption
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking

/**
 * Only applyProductOption is required; every other field defaults to null or false, so callers set
 * just what applies and can derive variants with copy(). gs1QtyOrWeight is typed Any?, so readers
 * must check its runtime type.
 */
data class ApplyProductParams(
    val applyProductOption: ApplyProductOption,
    val productData: ErpRecord? = null,
    val currentLotId: ErpId? = null,
    val currentStockPicking: StockPicking? = null,
    val currentPackOperation: PackOperation? = null,
    val waveId: ErpId? = null,
    val isAddNewItem: Boolean = false,
    val isTodoMode: Boolean = false,
    val isSerialTracking: Boolean = false,
    val batchHasRepeatedProducts: Boolean = false,
    val isBlindBatch: Boolean = false,
    val weight: Float? = null,
    val gs1QtyOrWeight: Any? = null,
    val hibcQty: Float? = null,
    val withoutIncrement: Boolean = false,
    val incrementByScanningLot: Boolean = false,
)
