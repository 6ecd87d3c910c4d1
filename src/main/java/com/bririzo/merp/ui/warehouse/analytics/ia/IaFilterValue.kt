package com.bririzo.merp.ui.warehouse.analytics.ia

/** One filter value: its opaque `signature` and the value to report. */
data class IaFilterValue(val signature: String?, val reportedValue: String?)
