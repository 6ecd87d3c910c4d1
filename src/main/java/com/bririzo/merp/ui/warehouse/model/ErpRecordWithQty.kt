/*
 * Pairs any ErpRecord subtype with a quantity, which defaults to one unit.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class ErpRecordWithQty<T: ErpRecord>(val record: T, val qty: Float = 1f)
