/*
 * Gives a sealed choice between a full ErpRecord and a bare ErpId, matched exhaustively.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

sealed interface ApplyProductOption {
    @JvmInline
    value class ByRecord(val record: ErpRecord) : ApplyProductOption

    @JvmInline
    value class ById(val id: ErpId) : ApplyProductOption
}
