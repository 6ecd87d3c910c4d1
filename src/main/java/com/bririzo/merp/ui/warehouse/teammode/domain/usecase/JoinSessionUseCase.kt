/*
 * Exposes joining a session as an invocable object that forwards the id to TeamModeRepository.join
 * and returns its snapshot result untouched.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

class JoinSessionUseCase(private val repository: TeamModeRepository) {
    suspend operator fun invoke(sessionId: Long): TeamModeOpResult<TeamModeSnapshot> =
        repository.join(sessionId)
}
