/*
 * Delegates a split request to TeamModeRepository.requestSplit, passing all four arguments in the
 * same order.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.usecase

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitResult
import com.bririzo.merp.ui.warehouse.teammode.domain.repository.TeamModeRepository

class RequestSplitUseCase(private val repository: TeamModeRepository) {
    /**
     * No identifier is generated here, so each call site must supply its own requestUid.
     */
    suspend operator fun invoke(
        sessionId: Long,
        moveId: Long,
        payload: SplitPayload,
        requestUid: String,
    ): SplitResult = repository.requestSplit(sessionId, moveId, payload, requestUid)
}
