/*
 * Loads pack operations from PackOperationsRepository and exposes them as a cold Flow of UiState.
 * The first overload takes a caller-built domain and field set, and emits loading before the
 * result. The second filters by picking id, loads every page in a fixed sort order, and emits only
 * the final result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPackOperationsUseCase(
    private val repository: PackOperationsRepository
) {

    operator fun invoke(
        domain: Array<Any>,
        fields: Set<String> = PackOperation.fields(PackOperation.getFields())
    ): Flow<UiState<List<PackOperation>>> = flow {
        // Collectors see loading before the repository call suspends; a Try.Error becomes an Error
        // carrying no details from the response.
        emit(UiState.loading)
        val response = repository.loadPackOperations(domain, fields)
        emit(
            when (response) {
                is Try.Error -> UiState.Error()
                is Try.Success -> UiState.Success(response.value)
            }
        )
    }

    operator fun invoke(pickingId: ErpId): Flow<UiState<List<PackOperation>>> = flow {
        val domain = arrayOf<Any>(OEDomain.eq("picking_id", pickingId))
        val response = repository.loadPackOperations(
            domain = domain,
            pageController = ErpPageController.unlimitedUnsorted().apply {
                // Replaces the controller's unsorted default so lines group by result package in
                // descending order, then by source and destination location, with id as the final
                // tie-breaker.
                sort = "result_package_id DESC, location_id ASC,location_dest_id ASC, id ASC"
            }
        )
        emit(
            when (response) {
                is Try.Error -> UiState.error
                is Try.Success -> UiState.Success(response.value)
            }
        )
    }
}
