/*
 * Asks the screen to show a quality check dialog for the current picking, and passes a callback to
 * run when the check finishes.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.analytics.Events

internal class ShowQualityCheckDialogAction(
    private val viewModel: PackingProcessingViewModel,
) {
    suspend fun run() {
        viewModel._packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowQualityCheckDialog(
            viewModel.stockPicking.id,
            {
                // On finish, this logs an event and clears both check flags on the local picking.
                // It then updates the stock move lines and runs the validation check in their
                // callback.
                Events.eventPackageManagement("quality_check_finish")
                viewModel.stockPicking.put("check_todo", false)
                viewModel.stockPicking.put("quality_check_todo", false)
                viewModel.updateStockMoveLine {
                    viewModel.checkingValidate()
                }
            }
        ))
    }
}
