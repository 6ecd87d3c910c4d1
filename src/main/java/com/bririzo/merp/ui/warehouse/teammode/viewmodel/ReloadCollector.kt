/*
 * Turns each reload reason emitted by a flow into a snapshot reload on the view model; the reason
 * value itself is ignored.
 */
package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeStateReloadReason

import kotlinx.coroutines.flow.FlowCollector

internal class ReloadCollector(
    private val model: TeamModeSessionViewModel,
) : FlowCollector<TeamModeStateReloadReason> {
    override suspend fun emit(value: TeamModeStateReloadReason) {
        model.reloadSnapshot()
    }
}
