/*
 * Forwards a session id to TeamModeRepository.leave through invoke and returns the repository's
 * TeamModeOpResult without inspecting it.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

/** Explicit leave of a session. */
class LeaveSessionUseCase(private val repository: TeamModeRepository) {
    suspend operator fun invoke(sessionId: Long): TeamModeOpResult<Unit> =
        repository.leave(sessionId)
}
