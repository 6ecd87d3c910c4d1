/*
 * Adapts a collector of wave, picking type and warehouse triples so that it can receive warehouse
 * states. Each loaded warehouse is paired with the fixed wave and picking type.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class StockPickingWaveCollector(
    private val collector: FlowCollector<UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>>,
    private val wave: StockPickingWave,
    private val pickingType: StockPickingType
) : FlowCollector<UiState<Warehouse>> {
    /**
     * Success values are wrapped into a triple, and every other state is cast to the triple type
     * and forwarded unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: UiState<Warehouse>) {
        collector.emit(
            when (value) {
                is UiState.Success ->
                    UiState.Success(Triple(wave, pickingType, value.value))

                else -> value as UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>
            }
        )
    }
}
