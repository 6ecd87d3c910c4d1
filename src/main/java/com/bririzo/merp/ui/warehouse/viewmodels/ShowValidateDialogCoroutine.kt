/*
 * Asks the user to confirm validating the current picking and acts on the answer. run emits a
 * confirm-dialog action through the view model's action flow, with onResult as the callback. On OK
 * it logs an analytics event. If the picking's isCheckTodo flag is set, it starts the
 * quality-check dialog in the view model's scope; otherwise it passes checkingValidate as the
 * block for updateStockMoveLine.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.analytics.Events
import kotlinx.coroutines.launch

class ShowValidateDialogCoroutine(private val model: PackingProcessingViewModel) {

    suspend fun run() {
        val confirmDialogData = ConfirmDialogData(
            Label.StringResLabel(R.string.validate_picking),
            Label.StringResLabel(R.string.dialog_mess_do_you_want_validate_picking),
            Label.StringResLabel(R.string.validate), Label.StringResLabel(R.string.cancel)
        )
        val showConfirmDialog =
            PackingProcessingScreenAction.ShowConfirmDialog(confirmDialogData, ::onResult)
        model._packingProcessingScreenAction.emit(showConfirmDialog)
    }

    /**
     * Any result other than OK does nothing.
     */
    private fun onResult(result: ConfirmDialogResult) {
        if (result == ConfirmDialogResult.OK) {
            Events.eventPackageManagement("validate_confirm")
            if (model.stockPicking.isCheckTodo) {
                Events.eventPackageManagement("quality_check")
                model.viewModelScope.launch {
                    ShowQualityCheckDialogAction(model).run()
                }
            } else {
                model.updateStockMoveLine {
                    model.checkingValidate()
                }
            }
        }
    }
}
