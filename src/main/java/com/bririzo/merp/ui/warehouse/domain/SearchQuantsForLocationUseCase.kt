/*
 * Checks whether a product can be taken from a scanned source location and, if so, emits that
 * location with its on-hand quantity. One quant query result is used twice: once for the
 * unfiltered on-hand total, and once for a free-quantity check. That check decides between Success
 * and an Error that names the product and the location.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.UiState.Error
import com.bririzo.merp.util.UiState.Loading
import com.bririzo.merp.util.UiState.Success
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SearchQuantsForLocationUseCase(private val warehouseTransferRepository: WarehouseTransferRepository) {

    operator fun invoke(productId: ErpIdPair,
                        location: ErpRecord,
                        isAllowMoveUnavailableQuantity: Boolean
    ): Flow<UiState<ApplySourceResult.UpdateSourceLocation>> {
        return flow {
            emit(Loading(R.string.progress_search_scan_results))

            // These three conditions limit the quants to this location, this product and the
            // configured location type.
            val commonDomain = listOf(
                OEDomain.eq("location_id", location.id),
                OEDomain.eq("product_id", productId.key),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
            )
            val quantsResult = warehouseTransferRepository.getStockQuantity(commonDomain)
            // The on-hand total sums every quant, including non-positive and reserved ones. A
            // failed query gives 0 here, though the later fold then emits Error anyway.
            val availableQuantity = quantsResult
                .map { quants -> quants.fold(0f) { sum, quant -> sum + quant.quantity } }
                .getOrDefault(0f)

            // Free quantity uses only positive quants, unless moving unavailable stock is allowed,
            // and subtracts reservations. Example: with quants 5 (2 reserved) and -1, and moving
            // not allowed, the -1 is dropped and free is 3. The result is then Success carrying an
            // on-hand quantity of 4.
            quantsResult
                .map { quants ->
                    quants.filter { q ->
                        isAllowMoveUnavailableQuantity || q.quantity > 0

                    }
                }
                .map { quants ->
                    quants.fold(0f) { sum, quant -> sum + quant.quantity - quant.reservedQuantity }
                }
                .fold(
                    onError = {
                        Error()
                    },
                    onSuccess = { count ->
                        if (count > 0 || isAllowMoveUnavailableQuantity) {
                            Success(
                                ApplySourceResult.UpdateSourceLocation(
                                    location = location,
                                    qtyOnHandInLocation = availableQuantity
                                )
                            )
                        }
                        else {
                            // There is nothing free to move, so the error message names the
                            // product's display value and the location.
                            Error(
                                R.string.snack_there_are_not_enough_items_of_product,
                                listOf(productId.value, location.displayName)
                            )
                        }
                    }
                ).let {
                    emit(it)
                }
        }.withTraceUiState("SearchQuantsForLocationUseCase.invoke")
    }
}
