/*
 * Merges a picking with two separately loaded UiState results into a single UiState of
 * StockPickingData.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.util.UiState

/**
 * The result is Success only when both inputs are Success. The items state is checked first, so
 * items Loading with sku Error returns the Loading state. The casts pass the non-Success instance
 * through as it is.
 */
@Suppress("UNCHECKED_CAST")
internal fun combineStockPickingData(
    it: StockPicking,
    skuAndItemsData: UiState<SkuAndItemsData>,
    stockPickingItemsData: UiState<StockPickingListItems>
): UiState<StockPickingData> = if (stockPickingItemsData is UiState.Success) {
    if (skuAndItemsData is UiState.Success) {
        UiState.Success(
            StockPickingData(
                it,
                skuAndItemsData.value,
                stockPickingItemsData.value
            )
        )
    } else {
        skuAndItemsData as UiState<StockPickingData>
    }
} else {
    stockPickingItemsData as UiState<StockPickingData>
}
