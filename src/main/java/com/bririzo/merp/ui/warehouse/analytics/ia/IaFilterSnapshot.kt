package com.bririzo.merp.ui.warehouse.analytics.ia

/**
 * Snapshot of the active filter set; [DEFAULT] has no pre-filter.
 */
data class IaFilterSnapshot(val preFilter: String?, val isAtDefault: Boolean) {
    companion object {
        @JvmField
        val DEFAULT = IaFilterSnapshot(null, true)
    }
}
