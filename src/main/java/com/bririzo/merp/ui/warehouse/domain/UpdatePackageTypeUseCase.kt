/*
 * Sets or clears the package type of a stock quant package as a cold flow: loading first, then one
 * package_type_id update through the packing repository, then success or error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class UpdatePackageTypeUseCase(
    private val packingRepository: PackingRepository
) {

    operator fun invoke(packageId: ErpId, packageTypeId: ErpId?): Flow<UiState<ErpId?>> {
        return flow {
            emit(UiState.loading)
            // A null type is sent as the value false rather than null, while the success state
            // below still reports null to the caller.
            val erpRecord = ErpRecord("package_type_id", packageTypeId ?: false)

            val uiState: UiState<ErpId?> =
                when (packingRepository.updateStockQuantPackage(packageId, erpRecord)) {
                    is Try.Success -> UiState.Success(packageTypeId)
                    is Try.Error -> UiState.error
                }

            emit(uiState)
        }
    }
}
