/*
 * Suspends, passing each qualityCheckPerProductLine value to a collector bound to this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WarehouseSettingsFragment.collectQualityCheckPerProductLine() {
    viewModel.qualityCheckPerProductLine.collect(QualityCheckPerProductLineCollector(this))
}
