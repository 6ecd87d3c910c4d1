/*
 * Unpacks a package through the info repository and reports it as a flow. It emits loading, then
 * success carrying the package with its location, or an error with no detail.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UnpackUseCase(private val infoRepository: InfoRepository) {

    operator fun invoke(pack: StockQuantPackage): Flow<UiState<UnpackResult>> {
        return flow {
            emit(UiState.Loading())
            val state = when (infoRepository.unpack(pack.id)) {
                is Try.Success -> UiState.Success(UnpackResult(pack, pack.location))
                is Try.Error -> UiState.Error()
            }
            emit(state)
        }
    }
}
