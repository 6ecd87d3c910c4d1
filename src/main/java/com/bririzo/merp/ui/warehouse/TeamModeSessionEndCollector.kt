/*
 * Forwards each team mode session end event to the details view model's handler. It touches no
 * views, so it needs only the view model and not the activity.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel
import kotlinx.coroutines.flow.FlowCollector

class TeamModeSessionEndCollector(
    private val viewModel: StockPickingDetailsViewModel,
) : FlowCollector<TeamModeSessionEnd> {

    override suspend fun emit(value: TeamModeSessionEnd) {
        viewModel.onTeamModeSessionEnd(value)
    }
}
