/*
 * Function object that forwards each Boolean it receives to updateConfirmSourceLocation, usable
 * wherever a (Boolean) -> Unit is expected.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.viewmodels.FieldSettingsViewModel

internal class UpdateConfirmSourceLocationReference(
    private val viewModel: FieldSettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateConfirmSourceLocation(enabled)
    }
}
