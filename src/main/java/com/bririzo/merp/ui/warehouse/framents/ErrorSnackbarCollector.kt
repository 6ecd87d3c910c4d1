/*
 * Shows each emitted error as a confirm snackbar built from its string resource and args, with
 * Int.MAX_VALUE as the duration argument.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.util.LoadingState

class ErrorSnackbarCollector(
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<LoadingState.Error> {
    override suspend fun emit(value: LoadingState.Error) {
        // An error without a resource id is dropped without any UI.
        value.resId?.let { resId ->
            fragment.showConfirmSnackbar(
                fragment.getString(resId, *value.args.toTypedArray()),
                Int.MAX_VALUE
            )
        }
    }
}
