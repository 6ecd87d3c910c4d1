package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** Per-participant contribution on a line. */
data class LineContribution(
    val userId: Long,
    val userName: String,
    val deviceId: String,
    val deviceLabel: String? = null,
    val qty: Double,
)
