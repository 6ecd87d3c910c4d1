/*
 * Fetches the pack operations with the given ids through the use case's repository, as a suspend
 * call whose result comes wrapped in a Try.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation

internal class PackOperationsAsyncLoader(
    private val useCase: GetPickingWaveOperationItemsUseCase,
    private val operationsToPickIds: List<ErpId>
) {
    suspend operator fun invoke(): Try<List<PackOperation>> =
        useCase.packOperationsRepository.loadPackOperations(operationsToPickIds)
}
