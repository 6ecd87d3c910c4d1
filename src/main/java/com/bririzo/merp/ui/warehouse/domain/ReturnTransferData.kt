/*
 * Pairs a stock picking with its picking type as one Serializable value, so both can be passed
 * together.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import java.io.Serializable

data class ReturnTransferData(
    val stockPicking: StockPicking,
    val type: StockPickingType,
) : Serializable
