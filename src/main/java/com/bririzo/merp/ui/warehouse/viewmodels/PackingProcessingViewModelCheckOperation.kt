/*
 * Validates the transfer from the group dialog only when the result is OK; any other result does
 * nothing.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.analytics.Events

/** Validates the transfer once the group dialog is confirmed. */
internal fun PackingProcessingViewModel.confirmCheckOperation(confirmDialogResult: ConfirmDialogResult) {
    if (confirmDialogResult == ConfirmDialogResult.OK) {
        Events.eventPackageManagement("validate_transfer_from_group_dialog_confirm")
        checkingValidate(true)
    }
}
