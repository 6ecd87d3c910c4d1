/*
 * Loads one picking wave by id as a cold flow that emits a loading state, then one success or
 * error state, all traced under a fixed label.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.repositories.BatchTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetStockPickingWaveUseCase(
	private val batchTransferRepository: BatchTransferRepository
) {

	operator fun invoke(id: ErpId): Flow<UiState<StockPickingWave>> {

		return flow {
			emit(UiState.Loading())
			// Requests only the fields that the wave model lists for itself.
			val result = batchTransferRepository.loadWave(id, StockPickingWave.fields(StockPickingWave.getFields()))
			emit(
				when (result) {
					is Try.Success -> UiState.Success(result.value)
					is Try.Error -> UiState.Error()
				}
			)
		}.withTraceUiState("GetStockPickingWaveUseCase.invoke")
	}
}
