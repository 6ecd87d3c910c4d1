/*
 * Creates a batch of new lot records carrying serial numbers for one product and reports the work
 * as a flow of UI states. invoke emits Loading, requests one default serial name per wanted lot in
 * parallel, and then creates a lot from each name in parallel. It emits Success with the lots,
 * each now holding its new id, or Error when the combined result is an error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GenerateSerialNumberUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    /**
     * count sets how many serial names are requested: 3 starts three concurrent
     * getDefaultSerialName calls. coroutineScope makes those async calls children of this flow and
     * waits for them before continuing.
     */
    operator fun invoke(count: Int, productId: ErpId, pickingId: ErpId?, companyId: ErpId?): Flow<UiState<List<StockProductionLot>>> = flow {
        coroutineScope {
            emit(UiState.Loading(R.string.progress_recompute_pack_ops))
            // When a picking id is given, every createLot call gets it as active_picking_id in its
            // context; without one, the context is null.
            val activeContext = pickingId?.let { mapOf("active_picking_id" to it) }
            // Fetch the default serial names in parallel, then create a lot for each of them
            val result = (0 until count).map {
                async { warehouseTransferRepository.getDefaultSerialName() }
            }
                .awaitAll().unzip()
                .flatMap { serialNumbers ->
                    serialNumbers.map { serialNumber ->
                        val lot = StockProductionLot(ErpRecord()).apply {
                            put("name", serialNumber)
                            put("product_id", productId)
                            if (companyId != null) {
                                // On Odoo 18 and higher the company is not set on the lot
                                val companyIdForLot =
                                    if (!ErpService.getInstance().isV18andHigher) companyId else null
                                if (companyIdForLot != null) {
                                    put("company_id", companyIdForLot)
                                }
                            }
                        }
                        // The id returned by createLot is written into the same lot object, so the
                        // emitted list holds these records with their ids set.
                        async { warehouseTransferRepository.createLot(lot, activeContext).map { lotId -> lot.apply { id = lotId } } }
                    }.awaitAll().unzip()
                }

            emit(
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.Error()
                }
            )
        }
    }.withTraceUiState("GenerateSerialNumberUseCase.invoke")
}
