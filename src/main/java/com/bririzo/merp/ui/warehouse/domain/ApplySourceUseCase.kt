/*
 * Decides, as a flow of UI states, whether a scanned record becomes the source location of a
 * transfer line. When no stock check is needed, it compares the record with the line, package or
 * new-item location, then either keeps the record without a quantity or clears the source.
 * Otherwise it emits a loading state, queries stock quants for that location and product, and
 * succeeds only if free quantity is positive or moving unavailable stock is allowed. The whole
 * flow is wrapped by withTraceUiState for tracing.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ApplySourceUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    operator fun invoke(
        record: ErpRecord,
        packOperation: PackOperation?,
        sourceLocation: ErpRecord?,
        productData: ErpRecord?,
        packageLevel: StockPackageLevel?,
        isAddNewItem: Boolean,
        isChangeSourceLocation: Boolean,
        isAllowMoveUnavailableQuantity: Boolean

    ): Flow<UiState<ApplySourceResult>> = flow {
        // The line's own location takes priority over the separately selected source location.
        val currentSourceLocation = packOperation?.location?.key ?: sourceLocation?.id

        // The stock query is skipped when the line has no location outside add mode, when changing
        // the source is not requested, or when the scan equals the current source.
        if ((packOperation?.location == null && isAddNewItem.not()) ||
            isChangeSourceLocation.not() || record.id == currentSourceLocation
        ) {
            val sourceLoc = packOperation?.location?.key ?: packageLevel?.location?.key
            ?: if (isAddNewItem) sourceLocation?.id else null

            // A record matching the resolved location is kept with no quantity; any mismatch
            // clears the source rather than reporting an error.
            if (ValueHelper.eq(record, sourceLoc)) {
                emit(UiState.Success(ApplySourceResult.UpdateSourceLocation(record, null)))
            } else {
                emit(UiState.Success(ApplySourceResult.NullifySourceLocation))
            }
        } else {
            emit(UiState.Loading(R.string.progress_search_scan_results))

            // The line's product is used first; otherwise the selected product data is wrapped as
            // an id pair.
            val product = packOperation?.product ?: productData?.let { ErpIdPair(it) }
            val stockResponse = warehouseTransferRepository.getStockQuantity(
                listOf(
                    OEDomain.eq("location_id", record.id),
                    OEDomain.eq("product_id", product?.key),
                    DefaultWarehouseConfig.getLocationTypeForSearchQuants()
                )
            )
            // Free quantity is summed over all returned quants as quantity minus reserved, so
            // quants 5/2 and 3/3 give 3, and an empty list gives 0.
            val qty = stockResponse.getOrEmpty().sumOf { (it.quantity - it.reservedQuantity).toDouble() }
            // The on-hand total ignores reservations, so the same two quants give 8.
            val qtyOnHandInLocation =
                stockResponse.getOrEmpty().sumOf { it.quantity.toDouble() }

            // With unavailable moves allowed, a location with zero or negative free stock is still
            // accepted.
            val result = if (qty > 0 || isAllowMoveUnavailableQuantity) {
                UiState.Success(
                    ApplySourceResult.UpdateSourceLocation(
                        record,
                        qtyOnHandInLocation.toFloat()
                    )
                )
            } else {
                UiState.Error(
                    R.string.snack_there_are_not_enough_items_of_product,
                    listOf(product?.value ?: "", record.displayName)
                )
            }

            emit(result)
        }
    }.withTraceUiState("ApplySourceUseCase.invoke", mapOf())
}
