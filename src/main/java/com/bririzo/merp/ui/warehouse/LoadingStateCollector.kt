/*
 * Shows error states collected from a flow as snackbars on the stock picking details activity;
 * every other state passes through with no effect.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.showSnackbar
import kotlinx.coroutines.flow.FlowCollector

class LoadingStateCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<LoadingState> {

    override suspend fun emit(state: LoadingState) {
        when (state) {
            is LoadingState.Error -> state.resId?.let { resId ->
                activity.getString(resId, *state.args.toTypedArray()).let {
                    activity.showSnackbar(it)
                }
            }
            else -> {
                // Other states are ignored here
            }
        }
    }
}
