/*
 * Maps a nullable progress value to the activity's loading indicator: a number shows it with that
 * progress, and null hides it.
 */
package com.bririzo.merp.ui.warehouse

import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<Int?> {

    override suspend fun emit(progress: Int?) {
        if (progress != null) {
            activity.showLoading(progress)
        } else {
            activity.hideLoading()
        }
    }
}
