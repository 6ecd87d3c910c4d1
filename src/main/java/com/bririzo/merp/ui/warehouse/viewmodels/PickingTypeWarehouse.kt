/*
 * Extends a loaded wave and its picking type with the type's warehouse. The result is a flow of
 * triples of wave, type and warehouse, or the non-success state that stopped the chain.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

suspend fun pickingTypeWarehouse(
    viewModel: PickingWaveDetailsViewModel,
    picking: StockPickingWave,
    pickingType: UiState<StockPickingType>
): Flow<UiState<*>> {
    if (pickingType !is UiState.Success) {
        return flowOf(pickingType)
    }

    val typeValue = pickingType.value
    // A type with no warehouse key skips the lookup and gives the triple with a null warehouse.
    return if (typeValue.warehouse.key == null) {
        flowOf(
            UiState.Success(
                Triple(
                    first = picking,
                    second = typeValue,
                    third = null
                )
            )
        )
    } else {
        viewModel.getWarehouseUseCase(typeValue.warehouse.key)
            .map { warehouse ->
                if (warehouse is UiState.Success) {
                    UiState.Success(
                        Triple(
                            first = picking,
                            second = typeValue,
                            third = warehouse.value
                        )
                    )
                } else {
                    // Loading and error states from the warehouse lookup pass through unchanged,
                    // which is why the result type is UiState<*>.
                    warehouse
                }
            }
    }
}
