/*
 * Reads stock pickings from the packing repository as cold flows, either a list matched by a
 * filter domain or one picking by id, and maps each Try result to a success or error UI state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPickingsUseCase(private val repository: PackingRepository) {

	operator fun invoke(domain: Any): Flow<UiState<List<StockPicking>>> {
		return flow {
			emit(UiState.loading)
			val result = repository.getStockPickings(domain)
			emit(
				when (result) {
					is Try.Success -> UiState.Success(result.value)
					is Try.Error -> UiState.Error()
				}
			)
		}
	}

	/**
	 * An ErpId argument resolves to this overload rather than the Any one; it emits no loading
	 * state, only the final one.
	 */
	operator fun invoke(pickingId: ErpId): Flow<UiState<StockPicking>> {
		return flow {
			val result = repository.getStockPicking(pickingId)
			emit(
				when (result) {
					is Try.Success -> UiState.Success(result.value)
					is Try.Error -> UiState.Error()
				}
			)
		}
	}
}
