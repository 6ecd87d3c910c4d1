/*
 * Returns a cold flow that emits loading, then reads the allowed company ids from the shared
 * service session and emits the matching companies, an empty list, or an error. The repository is
 * queried only when at least one non-null id remains.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetAllowedCompaniesUseCase(private val warehouseRepository: WarehouseRepository) {
    operator fun invoke(): Flow<UiState<List<Company>>> {
        return flow {
            emit(UiState.Loading)

            // This runs on every collection, so each collector sees the session's ids as they are
            // at that moment.
            val erpService = ErpService.getInstance()
            val allowedCompanyIds = erpService.session.allowedCompaniesIds

            val state = if (allowedCompanyIds == null) {
                UiState.Success(emptyList())
            } else {
                // Null entries are removed, so [3, null, 7] becomes [3, 7].
                val validAllowedCompanyIds = allowedCompanyIds.filterNotNull()

                // A list such as [null] ends here as success with no companies rather than as an
                // error.
                if (validAllowedCompanyIds.isEmpty()) {
                    UiState.Success(emptyList())
                } else {
                    val companiesTask =
                        warehouseRepository.loadCompanies(validAllowedCompanyIds)

                    // A repository failure becomes an error state, and its cause is dropped.
                    when (companiesTask) {
                        is Try.Success -> UiState.Success(companiesTask.value)
                        is Try.Error -> UiState.Error
                    }
                }
            }
            emit(state)
        }
    }
}
