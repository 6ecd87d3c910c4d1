/*
 * Outcome of a relocation: either all quants moved, or the ids of quants left unmoved.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId

sealed interface RelocateResult {
    data object AllQuantsRelocated: RelocateResult
    @JvmInline
    value class NotPositiveQuantsNotRelocated(val negativeQuantIds: List<ErpId>): RelocateResult
}
