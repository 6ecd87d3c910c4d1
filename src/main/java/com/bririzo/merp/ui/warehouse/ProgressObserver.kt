/*
 * Passes the activity's progress messages to a ProgressCollector for display.
 */
package com.bririzo.merp.ui.warehouse

import kotlinx.coroutines.flow.distinctUntilChanged

class ProgressObserver(private val activity: StockPickingDetailsActivity) {

    suspend fun observe() {
        // distinctUntilChanged drops repeated values, so null arriving twice hides the indicator
        // only once.
        activity.progressMessages()
            .distinctUntilChanged()
            .collect(ProgressCollector(activity))
    }
}
