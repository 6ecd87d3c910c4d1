/*
 * Turns one-off screen actions from the view model into user feedback on this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.viewmodels.WriteRfidScreenAction
import com.bririzo.merp.util.showToast

class WriteRfidScreenActionCollector(
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<WriteRfidScreenAction> {
    override suspend fun emit(value: WriteRfidScreenAction) {
        when (value) {
            is WriteRfidScreenAction.ShowSnackbar -> {
                // Although the action is named ShowSnackbar, its string resource is shown as a
                // toast.
                fragment.requireContext().showToast(value.stringResId)
            }
        }
    }
}
