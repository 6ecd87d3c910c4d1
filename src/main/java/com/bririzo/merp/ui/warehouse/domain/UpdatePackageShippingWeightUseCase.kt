/*
 * Saves a new shipping weight on a stock quant package as a cold flow of UI states: it emits
 * loading, sends the single shipping_weight field through the packing repository, then emits
 * success or the error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePackageShippingWeightUseCase(
    private val packingRepository: PackingRepository
) {

    operator fun invoke(packageId: ErpId, shippingWeight: Float): Flow<UiState<Float>> {
        return flow {
            emit(UiState.loading)
            val erpRecord = ErpRecord("shipping_weight", shippingWeight)
            // The success value is the weight that was sent, not one read back from the server;
            // the repository's result payload is ignored.
            val uiState: UiState<Float> =
                when (packingRepository.updateStockQuantPackage(packageId, erpRecord)) {
                    is Try.Success -> UiState.Success(shippingWeight)
                    is Try.Error -> UiState.error
                }
            emit(uiState)
        }
    }
}
