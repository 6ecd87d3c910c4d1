/*
 * Feeds each currentWithAll value from the view model to a QualityCheckProgressCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun QualityCheckDialog.collectCurrentWithAll() {
    viewModel.currentWithAll.collect(QualityCheckProgressCollector(this))
}
