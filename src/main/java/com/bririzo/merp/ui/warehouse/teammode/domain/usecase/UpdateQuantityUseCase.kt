/*
 * Forwards a quantity for one move line to TeamModeRepository.updateQuantity; the Double is not
 * validated here, so zero or negative values reach the repository unchanged.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

class UpdateQuantityUseCase(
    private val repository: TeamModeRepository,
) {
    suspend operator fun invoke(
        sessionId: Long,
        moveLineId: Long,
        quantity: Double,
    ): TeamModeOpResult<Unit> = repository.updateQuantity(sessionId, moveLineId, quantity)
}
