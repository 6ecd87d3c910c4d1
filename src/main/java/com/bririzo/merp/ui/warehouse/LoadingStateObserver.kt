/*
 * Suspends while collecting the view model's loading states and hands each one to a
 * LoadingStateCollector.
 */
package com.bririzo.merp.ui.warehouse

class LoadingStateObserver(
    private val activity: StockPickingDetailsActivity
) {
    suspend fun observe() {
        activity.viewModel.loadingState.collect(LoadingStateCollector(activity))
    }
}
