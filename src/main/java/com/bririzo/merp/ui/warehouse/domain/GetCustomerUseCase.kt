/*
 * Fetches one customer by id as a traced UiState flow: Loading first, then Success with the
 * customer or a bare Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetCustomerUseCase(
    private val repository: WarehouseTransferRepository
) {

    operator fun invoke(
        customerId: ErpId
    ): Flow<UiState<Customer>> =
        flow {
            // Emitted before the repository call, so collectors receive Loading even when the
            // request then fails.
            emit(UiState.Loading())

            // UiState.Error is built without arguments, so nothing from the failed result is
            // passed on.
            when (val result = repository.getCustomer(customerId)) {
                is Try.Success -> emit(UiState.Success(result.value))
                is Try.Error -> emit(UiState.Error())
            }
        }.withTraceUiState("GetCustomerUseCase.invoke")
}
