package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Typed snapshot of the values needed to assemble a stock.scrap create map.
 *
 * [moveUomField] and [lineUomField] hold the names of the UoM fields
 * on the move and the move line.
 */
data class ScrapMoveValues(
    val line: ScrapLine,
    val scrapLocationId: ErpId,
    val companyId: ErpId?,
    val origin: String?,
    val name: String?,
    val moveUomField: String,
    val lineUomField: String,
)
