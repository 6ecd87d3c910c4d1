/*
 * Makes the quality check dialog handle its view model's screen actions.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun QualityCheckDialog.collectScreenAction() {
    viewModel.screenAction.collect(collector = ScreenActionCollector(this))
}
