/*
 * Runs one user assignment through the view model while its active request count is raised by one.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId

internal class AssignUserAction(
    private val viewModel: PackingProcessingViewModel,
    private val pickingId: ErpId,
    private val userId: ErpId,
    private val callbacks: AssignUserCallbacks,
) {
    suspend fun run() {
        // The finally block lowers the count again even if assignUser throws or the coroutine is
        // cancelled.
        viewModel.activeRequestCount++
        try {
            viewModel.assignUser(pickingId, userId, callbacks)
        } finally {
            viewModel.activeRequestCount--
        }
    }
}
