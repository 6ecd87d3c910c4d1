/*
 * Feeds each collected connection status to the view model's trackConnection, in the order the
 * flow emits them, suspending until each call returns.
 */
package com.bririzo.merp.ui.warehouse.teammode.viewmodel

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus

import kotlinx.coroutines.flow.FlowCollector

internal class StatusCollector(
    private val model: TeamModeSessionViewModel,
) : FlowCollector<TeamModeConnectionStatus> {
    override suspend fun emit(value: TeamModeConnectionStatus) {
        model.trackConnection(value)
    }
}
