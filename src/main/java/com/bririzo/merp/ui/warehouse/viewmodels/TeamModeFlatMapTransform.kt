package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * `flatMapLatest` transform for the team-mode line tally: emits null unless team
 * mode is on, a move key is given and the current picking has a team-mode session;
 * otherwise it emits the combination of the session's membership and line tallies.
 */
class TeamModeFlatMapTransform(private val viewModel: WarehouseTransferViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, it: Long?) {
        val session = viewModel.teamMode
        // The session id is checked against the picking as it is when the move key arrives; a
        // later picking change does not re-run this.
        val data = if (session != null && it != null &&
            session.sessionIdFor(viewModel._picking.value) != null
        ) {
            combine(session.membership, session.lineTallies, WarehouseTransferViewModelTeamModeLineTally(it)::invoke)
        } else {
            flowOf(null)
        }
        // Suspends until the combined flow ends; flatMapLatest cancels it when a new move key
        // arrives.
        collector.emitAll(data)
    }
}
