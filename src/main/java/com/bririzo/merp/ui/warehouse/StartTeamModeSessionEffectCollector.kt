/*
 * Adapts the activity's handleStartTeamModeEffect into a FlowCollector, so a flow of team-mode
 * session effects can be collected directly, with the activity handling each effect in emission
 * order.
 */
package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.ui.warehouse.teammode.state.StartTeamModeSessionEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Delegates each [StartTeamModeSessionEffect] to [StockPickingDetailsActivity.handleStartTeamModeEffect].
 */
internal class StartTeamModeSessionEffectCollector(
    private val activity: StockPickingDetailsActivity
) : FlowCollector<StartTeamModeSessionEffect> {
    override suspend fun emit(value: StartTeamModeSessionEffect) {
        activity.handleStartTeamModeEffect(value)
    }
}
