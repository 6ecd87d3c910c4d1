package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** Un-aggregated move-line row of a line. */
data class LineMoveLine(
    val moveLineId: Long,
    val userId: Long,
    val deviceId: String,
    val qty: Double,
)
