/*
 * Collects team mode session end events and passes them to the activity's view model through a
 * TeamModeSessionEndCollector.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeSessionEnds

class TeamModeSessionEndObserver(private val activity: StockPickingDetailsActivity) {

    suspend fun observe() {
        teamModeSessionEnds()
            .collect(TeamModeSessionEndCollector(activity.viewModel))
    }
}
