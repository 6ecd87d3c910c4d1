/*
 * Marks a picking as received and reports progress as a cold flow of states. Collectors always get
 * LOADING first, then SUCCESS or FAILURE, depending on which Try branch the repository returns.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.viewmodels.MarkAsReceivedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MarkAsReceivedUseCase(
    private val repository: WarehouseTransferRepository
) {

    operator fun invoke(pickingId: ErpId): Flow<MarkAsReceivedState> = flow {
        emit(MarkAsReceivedState.LOADING)
        // The repository call runs only when the flow is collected, and a second collection
        // repeats the server call.
        val state = repository.markAsReceived(pickingId)
            .let {
                when(it) {
                    is Try.Success -> MarkAsReceivedState.SUCCESS
                    is Try.Error -> MarkAsReceivedState.FAILURE
                }
            }
        emit(state)
    }
}
