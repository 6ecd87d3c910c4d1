/*
 * Wraps TeamModeRepository.complete as a callable object, passing the session id through and
 * returning the repository's result unchanged.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

class CompleteSessionUseCase(
    private val repository: TeamModeRepository,
) {
    suspend operator fun invoke(sessionId: Long): TeamModeOpResult<Unit> = repository.complete(sessionId)
}
