package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeLineProgress
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSessionState

/**
 * Team Mode contributions: the session's line progress, one row per move, sorted by move id.
 */
class TeamModeContributionsFragment :
    TeamModeListFragment<TeamModeLineProgress>() {

    override val emptyMessage = R.string.team_mode_no_contributions

    override fun createAdapter() = ContributionLineAdapter { openTransfer(it.moveId) }

    /**
     * Sorting by move id keeps the row order independent of the progress map's iteration order.
     */
    override fun itemsOf(state: TeamModeSessionState) =
        state.lineProgress.values.sortedBy { it.moveId }

    /**
     * Without a TeamModeSessionFragment parent, the tap does nothing.
     */
    private fun openTransfer(moveId: Long) {
        (parentFragment as? TeamModeSessionFragment)?.openTransfer(moveId)
    }
}
