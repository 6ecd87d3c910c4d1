/*
 * Looks up the line tally for the move id given at construction, but only while a team-mode
 * membership exists.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership

internal class WarehouseTransferViewModelTeamModeLineTally(
    private val moveId: Long?
) {
    @Suppress("RedundantSuspendModifier")
    suspend operator fun invoke(
        membership: TeamModeMembership?,
        it: Map<Long, TeamModeLineTally>
    ): TeamModeLineTally? {
        // A null moveId or an id missing from the map also yields null.
        return if (membership == null) null else it[moveId]
    }
}
