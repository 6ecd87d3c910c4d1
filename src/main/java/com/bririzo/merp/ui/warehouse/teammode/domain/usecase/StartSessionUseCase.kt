/*
 * Starts a session by calling TeamModeRepository.start with the given target and mode and
 * returning its TeamModeOpResult of TeamModeSession; invoke adds no checks, mapping or retries
 * around that call.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

class StartSessionUseCase(
    private val repository: TeamModeRepository,
) {
    suspend operator fun invoke(
        target: TeamModeTarget,
        mode: SessionMode,
    ): TeamModeOpResult<TeamModeSession> = repository.start(target, mode)
}
