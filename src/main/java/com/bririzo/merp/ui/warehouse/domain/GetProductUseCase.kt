/*
 * Wraps a repository product lookup in a cold flow: it emits a loading state, then the repository
 * result mapped to a UI state, and traces the flow under the label GetProductUseCase.invoke.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GetProductUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {
    /**
     * Unless callers pass fields, the request asks for ProductVariant.fields over getFieldsWO;
     * pickingId may be null.
     */
    operator fun invoke(
        pickingId: ErpId?, productId: ErpId, fields: Set<String> = ProductVariant.fields(ProductVariant.getFieldsWO())
    ): Flow<UiState<ProductVariant>> {
        return flow {
            emit(UiState.Loading(R.string.progress_loading_product))
            emit(warehouseTransferRepository.getProduct(pickingId, productId, fields).toUiState())
        }.withTraceUiState("GetProductUseCase.invoke")
    }
}
