/*
 * Records one filter change: its type, a nullable new value and a snapshot of the filters.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

data class PendingFilterChange(
    val type: FilterType,
    val newValue: String?,
    val filterSnapshot: IaFilterSnapshot,
)
