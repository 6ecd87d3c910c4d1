/*
 * Sits between an upstream flow and a downstream collector, passing each value on in order. A
 * success is rebuilt so its payload is a copy of the known wave with the received wave's entries
 * applied on top, and anything else is forwarded unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class WaveStateMapCollector(
    private val collector: FlowCollector<Any?>,
    private val wave: StockPickingWave
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Successful results are merged on top of a copy of the known wave
        var staticState = when(value) {
            is UiState.Success<*> -> {
                UiState.Success(
                    StockPickingWave(wave).apply {
                        // The cast throws for any success whose value is not a StockPickingWave.
                        // Because putAll runs after the copy is made, received entries override
                        // the known wave's entries.
                        this.putAll(value.value as StockPickingWave)
                    }
                )
            }
            else -> value
        }
        collector.emit(staticState)
    }

}
