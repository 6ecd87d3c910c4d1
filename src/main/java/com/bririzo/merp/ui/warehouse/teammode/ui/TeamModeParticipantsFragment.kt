/*
 * Participants tab: initiators come first because descending order puts true before false, and the
 * stable sort keeps the incoming order within each group.
 */
package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionState

class TeamModeParticipantsFragment : TeamModeListFragment<Participant>() {

    override fun itemsOf(state: TeamModeSessionState): List<Participant> =
        state.participants.sortedByDescending { it.isInitiator }

    override fun createAdapter(): ParticipantItemAdapter = ParticipantItemAdapter()

    override val emptyMessage: Int = R.string.team_mode_no_participants
}
