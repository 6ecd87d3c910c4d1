/*
 * Forwards each sequenced event collected from a flow to the view model's onEvent, suspending
 * collection until that call returns.
 */
package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SequencedTeamModeEvent

import kotlinx.coroutines.flow.FlowCollector

internal class SequencedEventCollector(
    private val model: TeamModeSessionViewModel,
) : FlowCollector<SequencedTeamModeEvent> {
    override suspend fun emit(value: SequencedTeamModeEvent) {
        model.onEvent(value)
    }
}
